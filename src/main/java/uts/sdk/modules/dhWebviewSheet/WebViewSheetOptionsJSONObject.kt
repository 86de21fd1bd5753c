/*
 * Holds the same sheet settings as the typed options class, as open mutable properties on a
 * UTSJSONObject. Every field except url starts as null. The seven event handlers are stored as
 * untyped UTSCallback values instead of Kotlin function types, so their arguments are not checked
 * at compile time.
 */
package uts.sdk.modules.dhWebviewSheet

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class WebViewSheetOptionsJSONObject: UTSJSONObject() {
    /**
     * Because url is lateinit with no default, reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    open lateinit var url: String

    open var position: String? = null

    open var heightRatio: Number? = null

    open var widthRatio: Number? = null

    open var cornerRadius: Number? = null

    open var backgroundColor: String? = null

    open var dimAmount: Number? = null

    open var showGrabber: Boolean? = null

    open var animated: Boolean? = null

    open var cancelable: Boolean? = null

    open var title: String? = null

    open var titleColor: String? = null

    open var showClose: Boolean? = null

    open var closeButtonColor: String? = null

    open var headerBackground: String? = null

    open var showProgress: Boolean? = null

    open var progressColor: String? = null

    open var userAgent: String? = null

    open var javaScriptEnabled: Boolean? = null

    open var interceptRules: UTSArray<WebViewInterceptRule>? = null

    open var onClose: UTSCallback? = null

    open var onLoadStart: UTSCallback? = null

    open var onLoadEnd: UTSCallback? = null

    open var onLoadError: UTSCallback? = null

    open var onProgress: UTSCallback? = null

    open var onNavigate: UTSCallback? = null

    open var onMessage: UTSCallback? = null
}
