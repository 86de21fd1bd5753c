/*
 * Opens the web sheet dialog through openWebSheetByJs and inspects it with Robolectric shadows:
 * ShadowDialog for the latest dialog, and the WebView's shadow for its clients, loaded URL and
 * evaluated scripts. open wires every event callback to JsCalls, so each test compares one ordered
 * list of "name(args)" strings. It also idles the main looper, because the sheet is built and its
 * callbacks delivered through posted work. The id that open returns addresses the sheet in later
 * postMessage, evaluateJS and close calls.
 */
package uts.sdk.modules.dhWebviewSheet

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.JsCalls

/**
 * A fixed main-frame GET request with a gesture and no redirect, so tests can call the
 * WebViewClient methods that take a WebResourceRequest.
 */
class MainFrameRequest(private val target: String) : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(target)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

@RunWith(RobolectricTestRunner::class)
class WebSheetTest {
    private lateinit var activity: Activity
    private val calls = JsCalls { if (it is WebViewSheetResult) "${it.label}|${it.status}|${it.message}" else it.toString() }
    private fun js(name: String) = calls.fn(name)

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.setUniActivity(activity)
    }

    /**
     * Runs all queued main-looper work, so anything the sheet posts has happened before the
     * asserts.
     */
    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    private fun open(configure: (WebViewSheetOptionsJSONObject) -> Unit = {}): String {
        val options = WebViewSheetOptionsJSONObject().also {
            it.url = "https://example.com/"
            it.onClose = js("close"); it.onLoadStart = js("start"); it.onLoadEnd = js("end")
            it.onLoadError = js("error"); it.onProgress = js("progress"); it.onNavigate = js("navigate")
            it.onMessage = js("message")
            configure(it)
        }
        val id = openWebSheetByJs(options)
        idle()
        return id
    }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Depth-first, root first and then each child subtree in child order, so the list follows
     * layout order, for example the title before the close button.
     */
    private fun <T : View> views(cls: Class<T>, root: View = dialog().window!!.decorView): List<T> =
        (if (cls.isInstance(root)) listOf(cls.cast(root)) else emptyList()) +
            ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(cls, group.getChildAt(it)) } } ?: emptyList())

    private fun webView() = views(WebView::class.java).single()

    @Test
    fun opensThePageInASheetAsConfigured() {
        open {
            it.title = "Pay"; it.titleColor = "#FF0000"; it.closeButtonColor = "#00FF00"; it.position = "center"
            // heightRatio 0.5 is expected to give half the screen height, and widthRatio 1 the
            // full width.
            it.heightRatio = 0.5; it.widthRatio = 1; it.dimAmount = 0.3; it.cancelable = true
            it.userAgent = "SheetAgent"; it.javaScriptEnabled = false
        }
        assertTrue(dialog().isShowing)
        val web = shadowOf(webView())
        assertEquals("https://example.com/", web.lastLoadedUrl)
        assertEquals("SheetAgent", webView().settings.userAgentString)
        assertFalse(webView().settings.javaScriptEnabled)
        val texts = views(TextView::class.java)
        assertEquals(listOf("Pay", "✕"), texts.map { it.text.toString() })
        assertEquals(listOf(Color.RED, Color.GREEN), texts.map { it.currentTextColor })

        val window = dialog().window!!.attributes
        val screen = activity.resources.displayMetrics
        assertEquals(Gravity.CENTER, window.gravity)
        assertEquals(screen.widthPixels, window.width)
        assertEquals(screen.heightPixels / 2, window.height)
        assertEquals(0.3f, window.dimAmount)
        assertTrue(shadowOf(dialog()).isCancelableOnTouchOutside)

        val progress = views(ProgressBar::class.java).single()
        // Progress below 100 shows the bar; 100 hides it.
        web.webChromeClient.onProgressChanged(webView(), 40)
        assertEquals(View.VISIBLE, progress.visibility)
        web.webChromeClient.onProgressChanged(webView(), 100)
        assertEquals(View.GONE, progress.visibility)
        web.webViewClient.onPageStarted(webView(), "https://example.com/", null)
        web.webViewClient.onPageFinished(webView(), "https://example.com/")
        web.webViewClient.onReceivedError(webView(), MainFrameRequest("https://example.com/"), object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "no host"
        })
        // With no intercept rules the navigation is reported and false is returned, leaving the
        // WebView to load it.
        assertFalse(web.webViewClient.shouldOverrideUrlLoading(webView(), MainFrameRequest("https://example.com/next")))
        assertEquals(listOf("progress(40)", "progress(100)", "start(https://example.com/)", "end(https://example.com/)",
            "error(-2,no host)", "navigate(https://example.com/next)"), calls)
    }

    @Test
    fun hiddenPartsStayOut() {
        // With close and grabber hidden, the only TextView left is the empty title. With
        // showProgress off the bar stays GONE on progress. The defaults are not cancelable and
        // bottom-centred.
        open { it.showClose = false; it.showGrabber = false; it.showProgress = false }
        assertEquals(listOf(""), views(TextView::class.java).map { it.text.toString() })
        val progress = views(ProgressBar::class.java).single()
        shadowOf(webView()).webChromeClient.onProgressChanged(webView(), 40)
        assertEquals(View.GONE, progress.visibility)
        assertFalse(shadowOf(dialog()).isCancelable)
        assertEquals(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, dialog().window!!.attributes.gravity)
    }

    @Test
    fun interceptRuleStopsTheNavigationAndCloses() {
        open {
            it.interceptRules = _uA(
                WebViewInterceptRule("pay/done", "paid", "close", "success", "thanks"),
                WebViewInterceptRule("^weixin://", "wechat", "open"),
            )
        }
        val client = shadowOf(webView()).webViewClient
        assertTrue(client.shouldOverrideUrlLoading(webView(), MainFrameRequest("weixin://pay?id=1")))
        assertEquals("weixin://pay?id=1", shadowOf(activity).nextStartedActivity.dataString)
        assertEquals(listOf("navigate(weixin://pay?id=1)", "close(wechat|cancel|)"), calls)
        assertTrue(shadowOf(dialog()).hasBeenDismissed())

        calls.clear()
        open { it.interceptRules = _uA(WebViewInterceptRule("pay/done", "paid", "close", "success", "thanks")) }
        // "pay/done" matches inside the URL, so the rule fires here. Its close,
        // "paid|success|thanks", is only seen after idling.
        shadowOf(webView()).webViewClient.shouldOverrideUrlLoading(webView(), MainFrameRequest("https://shop.example/pay/done?o=9"))
        idle()
        assertEquals(listOf("navigate(https://shop.example/pay/done?o=9)", "close(paid|success|thanks)"), calls)
    }

    @Test
    fun messagesGoBothWays() {
        val id = open()
        val bridge = shadowOf(webView()).getJavascriptInterface("DhWebSheet")
        // The bridge object is registered as "DhWebSheet", and its postMessage is called
        // reflectively the way page script would; the message reaches onMessage only after idling.
        bridge.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }.invoke(bridge, "{\"a\":1}")
        idle()
        assertEquals(listOf("message({\"a\":1})"), calls)

        postMessageToWebByJs(id, "it's \"quoted\"")
        idle()
        // The text is passed as a JSON string literal, with inner quotes escaped, inside a
        // dispatched MessageEvent.
        assertEquals("window.dispatchEvent(new MessageEvent('message', {data: \"it's \\\"quoted\\\"\"}))",
            shadowOf(webView()).lastEvaluatedJavascript)

        evaluateJSByJs(id, "1 + 1", js("result"))
        idle()
        assertEquals("1 + 1", shadowOf(webView()).lastEvaluatedJavascript)
        // Completing the evaluate callback with "2" forwards that value to the result callback.
        shadowOf(webView()).lastEvaluatedJavascriptCallback.onReceiveValue("2")
        assertEquals("result(2)", calls.last())
    }

    @Test
    fun onCloseFiresOnceAndTheSheetIsForgotten() {
        val id = open { it.cancelable = true }
        val web = webView()
        // Cancelling the dialog reports close as "cancel|cancel|". The later closeWebSheetByJs
        // adds nothing, the WebView is destroyed, and afterwards the old id reaches no WebView.
        dialog().cancel()
        idle()
        closeWebSheetByJs(id)
        idle()
        assertEquals(listOf("close(cancel|cancel|)"), calls)
        assertTrue(shadowOf(web).wasDestroyCalled())

        evaluateJSByJs(id, "later()", js("result"))
        postMessageToWebByJs(id, "later")
        idle()
        assertEquals(null, shadowOf(web).lastEvaluatedJavascript)

        calls.clear()
        val second = open()
        // Tapping the close glyph reports the label "close", and the closeWebSheetByJs that
        // follows adds no second close.
        views(TextView::class.java).single { it.text == "✕" }.performClick()
        closeWebSheetByJs(second)
        idle()
        assertEquals(listOf("close(close|cancel|)"), calls)
    }
}
