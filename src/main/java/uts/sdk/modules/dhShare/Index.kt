package uts.sdk.modules.dhShare

import android.content.ActivityNotFoundException
import android.content.Intent
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA

// ─── 错误码与错误 Subject ─────────────────────────────────────────────────────

val UniErrorSubject: String = "dh-share"

val ShareUrlErrors: Map<Number, String> = Map<Number, String>(
	_uA(
		_uA(8030001, "分享链接不能为空"),
		_uA(8030002, "Activity 获取失败"),
		_uA(8030003, "没有可以接收分享的应用"),
	)
)

// ─── JS 调用入口 ──────────────────────────────────────────────────────────────

/**
 * Shares url as plain text (after text, when given): straight to targetPackage, or through a
 * chooser titled chooserTitle. success and complete run once the share screen is started.
 */
fun shareUrlByJs(options: ShareUrlOptionsJSONObject) {
	val fail = fun(errCode: Number) {
		options.fail?.invoke(ShareUrlFailImpl(errCode))
		options.complete?.invoke()
	}
	if (options.url.isEmpty()) return fail(8030001)
	val activity = UTSAndroid.getUniActivity() ?: return fail(8030002)

	val send = Intent(Intent.ACTION_SEND)
	send.setType("text/plain")
	send.putExtra(Intent.EXTRA_TEXT, if (options.text.isNullOrEmpty()) options.url else options.text + "\n" + options.url)
	options.subject?.let { send.putExtra(Intent.EXTRA_SUBJECT, it) }
	options.title?.let { send.putExtra(Intent.EXTRA_TITLE, it) }
	val targetPackage = options.targetPackage
	val intent = if (targetPackage.isNullOrEmpty()) Intent.createChooser(send, options.chooserTitle) else send.setPackage(targetPackage)
	try {
		activity.startActivity(intent)
	} catch (e: ActivityNotFoundException) {
		return fail(8030003)
	}
	options.success?.invoke()
	options.complete?.invoke()
}
