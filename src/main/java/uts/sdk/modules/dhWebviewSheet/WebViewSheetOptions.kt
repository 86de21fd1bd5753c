/*
 * Holds the settings for one web view sheet as a typed object. It has a required url, optional
 * layout, header, progress, web view and interception settings, and Kotlin function callbacks for
 * close, load, progress, navigation and message events.
 */
package uts.sdk.modules.dhWebviewSheet

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class WebViewSheetOptions(
    @JsonNotNull
    var url: String,
    var position: String? = null,
    var heightRatio: Number? = null,
    var widthRatio: Number? = null,
    var cornerRadius: Number? = null,
    var backgroundColor: String? = null,
    var dimAmount: Number? = null,
    var showGrabber: Boolean? = null,
    var animated: Boolean? = null,
    var cancelable: Boolean? = null,
    var title: String? = null,
    var titleColor: String? = null,
    var showClose: Boolean? = null,
    var closeButtonColor: String? = null,
    var headerBackground: String? = null,
    var showProgress: Boolean? = null,
    var progressColor: String? = null,
    var userAgent: String? = null,
    var javaScriptEnabled: Boolean? = null,
    var interceptRules: UTSArray<WebViewInterceptRule>? = null,
    var onClose: ((result: WebViewSheetResult) -> Unit)? = null,
    var onLoadStart: ((url: String) -> Unit)? = null,
    var onLoadEnd: ((url: String) -> Unit)? = null,
    var onLoadError: ((code: String, message: String) -> Unit)? = null,
    var onProgress: ((progress: Number) -> Unit)? = null,
    var onNavigate: ((url: String) -> Unit)? = null,
    var onMessage: ((data: String) -> Unit)? = null
) : UTSObject()
