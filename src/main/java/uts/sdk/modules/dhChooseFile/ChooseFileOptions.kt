/*
 * Typed choose-file request: the selection limits (count, fileTypes, extensions) plus success,
 * fail and complete callbacks, every one nullable and defaulting to null.
 */
package uts.sdk.modules.dhChooseFile

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class ChooseFileOptions(
    /**
     * 最大选择数量
     */
    count: Number? = null,
    /**
     * 文件类型
     */
    fileTypes: UTSArray<String>? = null,
    /**
     * 文件扩展名（从预置的媒体文件类型里派生）
     */
    extensions: UTSArray<String>? = null,
    /**
     * 接口调用成功的回调函数
     */
    success: ((result: ChooseFileSuccess) -> Unit)? = null,
    /**
     * 接口调用失败的回调函数
     */
    fail: ((err: ChooseFileFail) -> Unit)? = null,
    /**
     * 接口调用结束的回调函数
     */
    complete: (() -> Unit)? = null
) : UTSObject() {
    /**
     * Each property is seeded from the constructor argument of the same name, so anything the
     * caller omits stays null.
     */
    open var count: Number? = count;
    open var fileTypes: UTSArray<String>? = fileTypes;
    open var extensions: UTSArray<String>? = extensions;
    open var success: ((result: ChooseFileSuccess) -> Unit)? = success;
    open var fail: ((err: ChooseFileFail) -> Unit)? = fail;
    open var complete: (() -> Unit)? = complete;
}
