/*
 * Holds one chosen file's path, name, size, MIME type, extension and duration, and is delivered to
 * callers inside ChooseFileSuccess.
 */
package uts.sdk.modules.dhChooseFile

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ChooseFileItem(
    /**
     * 文件路径
     */
    path: String,
    /**
     * 文件名
     */
    name: String,
    /**
     * 文件大小
     */
    size: Number,
    /**
     * 文件类型
     */
    mimeType: String,
    /**
     * 文件扩展名
     */
    extension: String,
    /**
     * 媒体会提供这属性
     */
    duration: Number
) : UTSObject() {
    /**
     * Every field is lateinit and assigned once in init from the constructor argument of the same
     * name, so all six are set before use and are marked non-null for JSON.
     */
    @JsonNotNull
    open lateinit var path: String;
    @JsonNotNull
    open lateinit var name: String;
    @JsonNotNull
    open lateinit var size: Number;
    @JsonNotNull
    open lateinit var mimeType: String;
    @JsonNotNull
    open lateinit var extension: String;
    @JsonNotNull
    open lateinit var duration: Number;
    init {
        this.path = path;
        this.name = name;
        this.size = size;
        this.mimeType = mimeType;
        this.extension = extension;
        this.duration = duration;
    }
}
