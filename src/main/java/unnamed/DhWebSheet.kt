/*
 * Opens web pages in dialog sheets over the uni-app activity and routes page events back through
 * callbacks. open builds the views, registers the sheet under its id, shows it and loads the URL.
 * Navigations matching a rule are blocked and close the sheet with that rule's result. Every way a
 * sheet ends goes through finish, which removes the id; close, evaluateJS and postMessageToWeb
 * look the sheet up by that id. The page talks back through a JavaScript bridge whose messages are
 * moved onto the main thread.
 */
package unnamed

import android.app.Dialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import io.dcloud.uts.UTSAndroid
import org.json.JSONObject

/**
 * Web pages in sheets: a dialog over the current activity with a header above a WebView. Each open
 * sheet is kept by its id until it closes; every call runs on the main thread.
 */
object DhWebSheet {

	// 页面通过 window.DhWebSheet.postMessage(msg) 向原生发消息
	private const val BRIDGE_NAME = "DhWebSheet"

	/**
	 * Holds only open sheets: open adds, finish removes, so a lookup by id misses once a sheet has
	 * closed.
	 */
	private val instances = HashMap<String, WebSheetInstance>()

	fun open(
		instanceId: String,
		url: String,
		position: String,
		heightRatio: Double,
		widthRatio: Double,
		cornerRadius: Double,
		backgroundColor: String,
		dimAmount: Double,
		showGrabber: Boolean,
		animated: Boolean,
		cancelable: Boolean,
		title: String,
		titleColor: String,
		showClose: Boolean,
		closeButtonColor: String,
		headerBackground: String,
		showProgress: Boolean,
		progressColor: String,
		userAgent: String,
		javaScriptEnabled: Boolean,
		rulePatterns: Array<String>,
		ruleLabels: Array<String>,
		ruleActions: Array<String>,
		ruleStatuses: Array<String>,
		ruleMessages: Array<String>,
		onClose: (label: String, status: String, message: String) -> Unit,
		onLoadStart: ((url: String) -> Unit)?,
		onLoadEnd: ((url: String) -> Unit)?,
		onLoadError: ((code: String, message: String) -> Unit)?,
		onProgress: ((progress: Int) -> Unit)?,
		onNavigate: ((url: String) -> Unit)?,
		onMessage: ((rawMsg: String) -> Unit)?,
	) {
		// Without a current activity nothing opens, and no callback, not even onClose, is called.
		val activity = UTSAndroid.getUniActivity() ?: return
		val metrics = activity.resources.displayMetrics
		fun dp(value: Double) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), metrics)

		val dialog = Dialog(activity)
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
		val webView = WebView(activity)
		// The one-element array is a flag shared with the Bridge. finish sets it, so messages
		// already queued from the page are dropped after close.
		val instance = WebSheetInstance(dialog, webView, BooleanArray(1), onClose, onLoadStart, onLoadEnd, onLoadError, onProgress, onNavigate, onMessage)
		// A reused id replaces the earlier entry, so close and evaluateJS then reach only the
		// newest sheet.
		instances[instanceId] = instance

		// ── 头部：拖动条、标题、关闭按钮 ──
		val header = LinearLayout(activity)
		header.orientation = LinearLayout.VERTICAL
		// Color strings go through Color.parseColor, which takes forms such as #RRGGBB or
		// #AARRGGBB and throws on anything else.
		header.setBackgroundColor(Color.parseColor(headerBackground))
		if (showGrabber) {
			val grabber = View(activity)
			grabber.background = GradientDrawable().apply { setColor(Color.LTGRAY); setCornerRadius(dp(2.0)) }
			header.addView(grabber, LinearLayout.LayoutParams(dp(36.0).toInt(), dp(4.0).toInt()).apply {
				gravity = Gravity.CENTER_HORIZONTAL
				topMargin = dp(8.0).toInt()
			})
		}
		val bar = FrameLayout(activity)
		val titleView = TextView(activity)
		titleView.text = title
		titleView.setTextColor(Color.parseColor(titleColor))
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
		bar.addView(titleView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
		if (showClose) {
			val closeView = TextView(activity)
			closeView.text = "✕"
			closeView.setTextColor(Color.parseColor(closeButtonColor))
			closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
			closeView.setPadding(dp(16.0).toInt(), 0, dp(16.0).toInt(), 0)
			closeView.setOnClickListener { close(instanceId) }
			bar.addView(closeView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END))
		}
		header.addView(bar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48.0).toInt()))

		val progressBar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
		progressBar.max = 100
		progressBar.progressTintList = ColorStateList.valueOf(Color.parseColor(progressColor))
		progressBar.visibility = View.GONE

		// ── WebView ──
		webView.settings.javaScriptEnabled = javaScriptEnabled
		if (userAgent.isNotEmpty()) {
			webView.settings.userAgentString = userAgent
		}
		// Bridge methods marked @JavascriptInterface become callable from the page, and only when
		// javaScriptEnabled is true.
		webView.addJavascriptInterface(Bridge(instance), BRIDGE_NAME)
		webView.webViewClient = object : WebViewClient() {
			// Called for navigations the page starts, not for the first loadUrl, so the initial
			// URL is never checked against the rules.
			override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
				val target = request.url.toString()
				onNavigate?.invoke(target)
				// 命中拦截规则：阻止跳转，按规则的 action 处理后关闭并回传规则结果
				val rule = rulePatterns.indexOfFirst { Regex(it).containsMatchIn(target) }
				if (rule < 0) return false
				// Only action open hands the URL to another app. If no app can take it, the error
				// is swallowed and the sheet still closes.
				if (ruleActions[rule] == "open") {
					try {
						activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(target)))
					} catch (_: Throwable) {}
				}
				finish(instanceId, ruleLabels[rule], ruleStatuses[rule], ruleMessages[rule])
				return true
			}

			override fun onPageStarted(view: WebView, pageUrl: String, favicon: Bitmap?) {
				onLoadStart?.invoke(pageUrl)
			}

			override fun onPageFinished(view: WebView, pageUrl: String) {
				onLoadEnd?.invoke(pageUrl)
			}

			override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
				if (request.isForMainFrame) {
					onLoadError?.invoke(error.errorCode.toString(), error.description.toString())
				}
			}
		}
		webView.webChromeClient = object : WebChromeClient() {
			override fun onProgressChanged(view: WebView, newProgress: Int) {
				progressBar.progress = newProgress
				progressBar.visibility = if (showProgress && newProgress < 100) View.VISIBLE else View.GONE
				onProgress?.invoke(newProgress)
			}
		}

		// ── 面板：圆角背景，头部、进度条、WebView 自上而下 ──
		val radius = dp(cornerRadius)
		// Corners against the screen edge stay square. A bottom sheet rounds its top corners and
		// keeps its bottom ones flat, a top sheet does the reverse, and any other position, center
		// included, rounds all four.
		val top = if (position == "top") 0f else radius
		val bottom = if (position == "bottom") 0f else radius
		val panel = LinearLayout(activity)
		panel.orientation = LinearLayout.VERTICAL
		panel.background = GradientDrawable().apply {
			setColor(Color.parseColor(backgroundColor))
			cornerRadii = floatArrayOf(top, top, top, top, bottom, bottom, bottom, bottom)
		}
		panel.clipToOutline = true
		panel.addView(header, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
		panel.addView(progressBar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(2.0).toInt()))
		panel.addView(webView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
		dialog.setContentView(panel)

		dialog.setCancelable(cancelable)
		dialog.setCanceledOnTouchOutside(cancelable)
		// Back or a tap outside cancels the dialog. The cancel listener runs first and reports
		// cancel; the dialog then dismisses, and the dismiss listener's close finds the id already
		// removed, so onClose fires once.
		dialog.setOnCancelListener { finish(instanceId, "cancel", "cancel", "") }
		dialog.setOnDismissListener { close(instanceId) }

		val window = dialog.window!!
		window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		window.setGravity(when (position) {
			"top" -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
			"center" -> Gravity.CENTER
			else -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
		})
		window.setLayout((metrics.widthPixels * widthRatio).toInt(), (metrics.heightPixels * heightRatio).toInt())
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
		window.setDimAmount(dimAmount.toFloat())
		window.setWindowAnimations(if (animated) android.R.style.Animation_Dialog else 0)

		dialog.show()
		webView.loadUrl(url)
	}

	fun close(instanceId: String) {
		finish(instanceId, "close", "cancel", "")
	}

	fun evaluateJS(instanceId: String, script: String, callback: ((result: String) -> Unit)?) {
		// The callback gets the result as a JSON-encoded string, "null" when the script returns
		// nothing. An unknown id runs nothing and never calls back.
		instances[instanceId]?.webView?.evaluateJavascript(script) { result -> callback?.invoke(result) }
	}

	/** The page receives data as a message event on window. */
	fun postMessageToWeb(instanceId: String, data: String) {
		// JSONObject.quote turns data into a quoted, escaped string literal, so event.data is
		// always a string: a"b is sent as "a\"b".
		val script = "window.dispatchEvent(new MessageEvent('message', {data: ${JSONObject.quote(data)}}))"
		instances[instanceId]?.webView?.evaluateJavascript(script, null)
	}

	/** Closes the sheet and reports onClose, once: the close button, back, a tap outside, close or an intercept rule. */
	private fun finish(instanceId: String, label: String, status: String, message: String) {
		// 实例只在未关闭时登记，移除即保证 onClose 只触发一次
		val instance = instances.remove(instanceId) ?: return
		// The flag is set before the WebView goes, so Bridge posts still waiting on the main
		// thread see it and skip onMessage.
		instance.firedRef[0] = true
		instance.dialog.dismiss()
		instance.webView.destroy()
		instance.onClose(label, status, message)
	}

	/** What the page calls; its messages reach onMessage on the main thread. */
	private class Bridge(private val instance: WebSheetInstance) {
		private val main = Handler(Looper.getMainLooper())

		@JavascriptInterface
		fun postMessage(message: String) {
			main.post { if (!instance.firedRef[0]) instance.onMessage?.invoke(message) }
		}
	}
}
