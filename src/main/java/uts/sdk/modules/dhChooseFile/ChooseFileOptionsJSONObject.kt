/*
 * JSON-object form of the same request, with plain UTSCallback fields in place of the typed
 * lambdas used by ChooseFileOptions.
 */
package uts.sdk.modules.dhChooseFile

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * Every field starts as null, so keys absent from the JSON remain null.
 */
open class ChooseFileOptionsJSONObject : UTSJSONObject() {
    /**
     * 最大选择数量
     */
    open var count: Number? = null;
    /**
     * 文件类型
     */
    open var fileTypes: UTSArray<String>? = null;
    /**
     * 文件扩展名（从预置的媒体文件类型里派生）
     */
    open var extensions: UTSArray<String>? = null;
    /**
     * 接口调用成功的回调函数
     */
    open var success: UTSCallback? = null;
    /**
     * 接口调用失败的回调函数
     */
    open var fail: UTSCallback? = null;
    /**
     * 接口调用结束的回调函数
     */
    open var complete: UTSCallback? = null;
}
