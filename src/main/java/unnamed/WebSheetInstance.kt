package unnamed

import android.app.Dialog
import android.webkit.WebView

// ── 打开的 WebSheet 实例 ──────────────────────────────────────────────────
class WebSheetInstance(
    val dialog: Dialog,
    val webView: WebView,
    val firedRef: BooleanArray,
    val onClose: (label: String, status: String, message: String) -> Unit,
    // 生命周期
    val onLoadStart: ((url: String) -> Unit)?,
    val onLoadEnd: ((url: String) -> Unit)?,
    val onLoadError: ((code: String, message: String) -> Unit)?,
    val onProgress: ((progress: Int) -> Unit)?,
    val onNavigate: ((url: String) -> Unit)?,
    // JSSDK 消息透传
    val onMessage: ((rawMsg: String) -> Unit)?,
)
