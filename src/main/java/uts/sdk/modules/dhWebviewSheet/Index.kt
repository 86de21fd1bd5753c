/*
 * Opens, closes, scripts and messages native web sheets by posting calls to DhWebSheet on the main
 * dispatcher. openWebSheet fills defaults for unset options and flattens intercept rules into
 * parallel string arrays. It wraps onClose into a three-string callback, then returns a generated
 * instance id that the other functions take to address the sheet. The ByJs variants turn
 * JSON-object options and UTSCallback into the typed forms and delegate to the typed functions.
 */
package uts.sdk.modules.dhWebviewSheet

import io.dcloud.uts.Date
import io.dcloud.uts.Math
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.times
import io.dcloud.uts.toString
import unnamed.DhWebSheet

/**
 * 打开 WebView Sheet
 */
public fun openWebSheet(options: WebViewSheetOptions): String {
	// The id is the current time in milliseconds in base 10, an underscore, then a floored random
	// integer from 0 to 999999, for example "1234_56789".
	val instanceId = Date.now().toString(10) + "_" + (Math.floor(Math.random() * 1000000)).toString(10)

	val url: String = options.url
	val position: String = options.position ?: "bottom"
	val heightRatio: Number = options.heightRatio ?: 0.85
	val widthRatio: Number = options.widthRatio ?: 0.9
	val cornerRadius: Number = options.cornerRadius ?: 20
	val backgroundColor: String = options.backgroundColor ?: "#FFFFFF"
	val dimAmount: Number = options.dimAmount ?: 0.5
	val showGrabber: Boolean = options.showGrabber ?: true
	val animated: Boolean = options.animated ?: true
	val cancelable: Boolean = options.cancelable ?: false
	val title: String = options.title ?: ""
	val titleColor: String = options.titleColor ?: "#1A1A1A"
	val showClose: Boolean = options.showClose ?: true
	val closeButtonColor: String = options.closeButtonColor ?: "#888888"
	// This defaults to the resolved backgroundColor, so a custom background also colors the header
	// unless headerBackground is set.
	val headerBackground: String = options.headerBackground ?: backgroundColor
	val showProgress: Boolean = options.showProgress ?: true
	val progressColor: String = options.progressColor ?: "#635BFF"
	val userAgent: String = options.userAgent ?: ""
	val javaScriptEnabled: Boolean = options.javaScriptEnabled ?: true

	// 拦截规则转并行数组
	val interceptRules = options.interceptRules ?: UTSArray()
	val rulePatterns = UTSArray<String>()
	val ruleLabels = UTSArray<String>()
	val ruleActions = UTSArray<String>()
	val ruleStatuses = UTSArray<String>()
	val ruleMessages = UTSArray<String>()
	// Each rule pushes exactly one element to all five arrays, so index i in every array describes
	// rule i and the arrays stay the same length. A missing status becomes "cancel" and a missing
	// message becomes an empty string. An empty rule list yields five empty arrays.
	for (rule in interceptRules) {
		rulePatterns.push(rule.pattern)
		ruleLabels.push(rule.label)
		ruleActions.push(rule.action)
		ruleStatuses.push(rule.status ?: "cancel")
		ruleMessages.push(rule.message ?: "")
	}

	// 核心回调：委托给 WebViewSheetOptions.onClose
	val onClose = options.onClose
	// The native side reports a close as three strings, and this packs them into a
	// WebViewSheetResult. When onClose is null, the close is silently ignored.
	val closeCallback: (label: String, status: String, message: String) -> Unit = fun(label: String, status: String, message: String) {
		onClose?.invoke(WebViewSheetResult(label, status, message))
	}

	val loadStartCallback: ((url: String) -> Unit)? = options.onLoadStart
	val loadEndCallback: ((url: String) -> Unit)? = options.onLoadEnd
	val loadErrorCallback: ((code: String, msg: String) -> Unit)? = options.onLoadError
	val onProgress = options.onProgress
	// The Number-typed onProgress is wrapped into an Int-typed function for the native call. When
	// onProgress is absent, null is passed instead of a no-op lambda.
	val progressCallback: ((progress: Int) -> Unit)? = if (onProgress != null) {
		{ progress: Int -> onProgress(progress) }
	} else {
		null
	}
	val navigateCallback: ((url: String) -> Unit)? = options.onNavigate
	val messageCallback: ((data: String) -> Unit)? = options.onMessage

	// The native open is queued to run later on the main dispatcher. Nothing here waits for it, so
	// the sheet may not exist yet when the id is returned.
	UTSAndroid.getDispatcher("main").async {
		DhWebSheet.open(
			instanceId,
			url,
			position,
			heightRatio.toDouble(),
			widthRatio.toDouble(),
			cornerRadius.toDouble(),
			backgroundColor,
			dimAmount.toDouble(),
			showGrabber,
			animated,
			cancelable,
			title,
			titleColor,
			showClose,
			closeButtonColor,
			headerBackground,
			showProgress,
			progressColor,
			userAgent,
			javaScriptEnabled,
			rulePatterns.toTypedArray(),
			ruleLabels.toTypedArray(),
			ruleActions.toTypedArray(),
			ruleStatuses.toTypedArray(),
			ruleMessages.toTypedArray(),
			closeCallback,
			loadStartCallback,
			loadEndCallback,
			loadErrorCallback,
			progressCallback,
			navigateCallback,
			messageCallback
		)
	}
	return instanceId
}

/**
 * 关闭 WebView Sheet
 */
public fun closeWebSheet(instanceId: String) {
	// Closing is also queued on the main dispatcher, with the id from openWebSheet.
	UTSAndroid.getDispatcher("main").async {
		DhWebSheet.close(instanceId)
	}
}

/**
 * 在 WebView 中执行 JS
 */
public fun evaluateJS(instanceId: String, script: String, callback: ((result: String) -> Unit)?) {
	// The callback may be null, in which case the script's result has no receiver here.
	UTSAndroid.getDispatcher("main").async {
		DhWebSheet.evaluateJS(instanceId, script, callback)
	}
}

/**
 * 向 WebView 发消息
 */
public fun postMessageToWeb(instanceId: String, data: String) {
	UTSAndroid.getDispatcher("main").async {
		DhWebSheet.postMessageToWeb(instanceId, data)
	}
}

// ──────── JS 调用版本 ────────

/**
 * 打开 WebView Sheet（JSONObject 参数）
 */
public fun openWebSheetByJs(options: WebViewSheetOptionsJSONObject): String {
	// Every callback is a non-null lambda that invokes the JSON option's callback only if it is
	// present. As a result, the native side always gets listeners, including onProgress, even when
	// JS supplied none.
	val sheetOptions = WebViewSheetOptions(
		url = options.url,
		position = options.position,
		heightRatio = options.heightRatio,
		widthRatio = options.widthRatio,
		cornerRadius = options.cornerRadius,
		backgroundColor = options.backgroundColor,
		dimAmount = options.dimAmount,
		showGrabber = options.showGrabber,
		animated = options.animated,
		cancelable = options.cancelable,
		title = options.title,
		titleColor = options.titleColor,
		showClose = options.showClose,
		closeButtonColor = options.closeButtonColor,
		headerBackground = options.headerBackground,
		showProgress = options.showProgress,
		progressColor = options.progressColor,
		userAgent = options.userAgent,
		javaScriptEnabled = options.javaScriptEnabled,
		interceptRules = options.interceptRules,
		onClose = { result: WebViewSheetResult -> options.onClose?.invoke(result) },
		onLoadStart = { url: String -> options.onLoadStart?.invoke(url) },
		onLoadEnd = { url: String -> options.onLoadEnd?.invoke(url) },
		onLoadError = { code: String, msg: String -> options.onLoadError?.invoke(code, msg) },
		onProgress = { progress: Number -> options.onProgress?.invoke(progress) },
		onNavigate = { url: String -> options.onNavigate?.invoke(url) },
		onMessage = { data: String -> options.onMessage?.invoke(data) }
	)
	return openWebSheet(sheetOptions)
}

/**
 * 关闭 WebView Sheet（JS 版本）
 */
public fun closeWebSheetByJs(instanceId: String) {
	closeWebSheet(instanceId)
}

/**
 * 在 WebView 中执行 JS（UTSCallback 版本）
 */
public fun evaluateJSByJs(instanceId: String, script: String, callback: UTSCallback?) {
	evaluateJS(instanceId, script, if (callback != null) {
		// 复用回调上缓存的函数包装
		if (callback.fnJS == null) {
			callback.fnJS = fun(result: String) { callback.invoke(result) }
		}
		@Suppress("UNCHECKED_CAST")
		(callback.fnJS as (result: String) -> Unit)
	} else {
		null
	})
}

/**
 * 向 WebView 发消息（JS 版本）
 */
public fun postMessageToWebByJs(instanceId: String, data: String) {
	// This delegates to postMessageToWeb, which does the main-dispatcher posting.
	postMessageToWeb(instanceId, data)
}
