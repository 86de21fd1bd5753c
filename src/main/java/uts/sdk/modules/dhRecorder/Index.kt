/*
 * Shared state and helpers for an audio recorder. The current recording's AudioRecord, thread,
 * output file, phone listener, audio-focus request, settings and callbacks live in top-level
 * variables, so there is one recording at a time, driven through the single manager that
 * getRecorderManager hands out. notifyError reports at most one error per recording, and
 * releaseRecordResources takes apart in a fixed order what a recording acquired. The remaining
 * helpers compute loudness, map settings to AudioFormat constants, pick the output folder, and
 * show or cancel the recording notification.
 */
package uts.sdk.modules.dhRecorder

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFocusRequest
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.Uint8Array
import io.dcloud.uts._uA
import java.io.File
import java.io.FileOutputStream

// ─── 错误码与错误 Subject ─────────────────────────────────────────────────────

val uniErrorSubject: String = "dh-recorder"

/**
 * Codes 8010001 to 8010007, each paired with its default message.
 */
val recorderErrors: Map<Number, String> = Map<Number, String>(
	_uA(
		_uA(8010001, "录音权限被拒绝"),
		_uA(8010002, "录音器初始化失败"),
		_uA(8010003, "开始录音失败"),
		_uA(8010004, "停止录音失败"),
		_uA(8010005, "录音被中断"),
		_uA(8010006, "录音被电话中断"),
		_uA(8010007, "音频数据处理异常"),
	)
)

// ─── 模块级录音状态（录音线程、看门狗与电话监听共用） ──────────────────────────────

@Volatile var isRecording: Boolean = false
@Volatile var isPaused: Boolean = false
var audioRecord: AudioRecord? = null
var recordFrameSize: Number = 640
var totalSize: Number = 0
var pcmFile: File? = null
var fileOutputStream: FileOutputStream? = null
var startTime: Number = 0
var recordingThread: Thread? = null
var recorderManagerInstance: RecorderManager? = null

var startCallback: (() -> Unit)? = null
var stopCallback: ((res: StopRecordResult) -> Unit)? = null
var frameCallback: ((res: RecorderFrameData) -> Unit)? = null
var errorCallback: ((res: RecorderFail) -> Unit)? = null
var pauseCallback: (() -> Unit)? = null
var resumeCallback: (() -> Unit)? = null

var sampleRateValue: Number = 16000
var channelsValue: Number = 1
var bitsPerSampleValue: Number = 16
var recordFormat: String = "wav"
var notificationNameValue: String = ""
var notificationTextValue: String = ""
var androidOutputScopeValue: String = "external"
var isolateSpeakerEnabled: Boolean = false
var androidMixWithOthersEnabled: Boolean = true
var showNotificationEnabled: Boolean = false

// 首帧与断流检测
@Volatile var firstFrameArrived: Boolean = false
@Volatile var lastFrameTime: Number = 0
@Volatile var recordSessionId: Number = 0
// 本次录音已上报终态错误后不再上报，下次 start 时重置
@Volatile var terminalErrorReported: Boolean = false
val FIRST_FRAME_TIMEOUT_MS: Number = 3000

var phoneStateListener: PhoneStateListener? = null
var audioFocusRequest: AudioFocusRequest? = null

val RECORD_NOTIFICATION_ID: Int = 8010
val RECORD_CHANNEL_ID: String = "dh_recorder"

// ─── 工具函数 ──────────────────────────────────────────────────────────────────

fun checkPermission(): Boolean {
	val context = UTSAndroid.getAppContext() ?: return false
	return context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
}

/**
 * Reports an error to onError, with the registered message unless a more specific one is given.
 * Every recorder error ends the recording, so only the first one of a recording is reported.
 */
fun notifyError(code: Number, message: String? = null) {
	if (terminalErrorReported) return
	// Set before calling back, so an error raised from inside errorCallback is not reported a
	// second time.
	terminalErrorReported = true
	val err = RecorderFailImpl(code)
	if (message != null) err.setErrMsg(message)
	errorCallback?.invoke(err)
}

/**
 * Stops and releases everything a recording holds. discardRecording deletes the recording file;
 * the other two flags skip a step that the caller has already done.
 */
fun releaseRecordResources(discardRecording: Boolean = false, isAudioFocusAbandoned: Boolean = false, isPhoneListenerUnregistered: Boolean = false) {
	// Can run from the caller or from the recording thread. On the recording thread the join is
	// skipped, since a thread cannot wait for itself; otherwise the wait is capped at one second.
	isRecording = false
	isPaused = false
	// 录音线程随 isRecording 退出，等它读完当前一帧再释放录音器
	recordingThread?.takeIf { it !== Thread.currentThread() }?.join(1000)
	recordingThread = null
	audioRecord?.let {
		// stop throws when the recorder never started. That is ignored so that release still runs.
		try { it.stop() } catch (_: Throwable) {}
		it.release()
	}
	audioRecord = null
	try { fileOutputStream?.close() } catch (_: Throwable) {}
	fileOutputStream = null
	// Only a discarded recording loses its file; otherwise the file stays and only the reference
	// is cleared.
	if (discardRecording) pcmFile?.delete()
	pcmFile = null
	val context = UTSAndroid.getAppContext()
	val listener = phoneStateListener
	// LISTEN_NONE removes the phone-state listener; skipped when the caller has already done so.
	if (!isPhoneListenerUnregistered && listener != null && context != null) {
		(context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).listen(listener, PhoneStateListener.LISTEN_NONE)
	}
	phoneStateListener = null
	val focus = audioFocusRequest
	if (!isAudioFocusAbandoned && focus != null && context != null) {
		(context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).abandonAudioFocusRequest(focus)
	}
	audioFocusRequest = null
	cancelRecordNotification()
}

/**
 * Loudness of 16-bit little-endian PCM: 20·log10 of the samples' RMS, 0 for silence, about 90 at
 * full scale.
 */
fun calculateDecibel(buffer: ArrayBuffer): Number {
	val bytes = Uint8Array(buffer)
	val samples = bytes.length.toInt() / 2
	if (samples == 0) return 0
	var sum = 0.0
	for (i in 0 until samples) {
		// Two bytes make one sample, low byte first, and toShort restores the sign: bytes 0x00,
		// 0x80 give 32768, which becomes -32768. A trailing odd byte is ignored.
		val sample = (bytes[i * 2].toInt() or (bytes[i * 2 + 1].toInt() shl 8)).toShort().toDouble()
		sum += sample * sample
	}
	val rms = kotlin.math.sqrt(sum / samples)
	// Below RMS 1 it returns 0, which also keeps log10 away from 0. A steady amplitude of 1000
	// gives 20·log10(1000) = 60.
	return if (rms < 1) 0 else 20 * kotlin.math.log10(rms)
}

fun getChannelConfig(channels: Number): Number {
	// Any channel count but 2 records mono.
	return if (channels.toInt() == 2) AudioFormat.CHANNEL_IN_STEREO else AudioFormat.CHANNEL_IN_MONO
}

fun getEncoding(bitsPerSample: Number): Number {
	// Any sample size but 8 records 16-bit.
	return if (bitsPerSample.toInt() == 8) AudioFormat.ENCODING_PCM_8BIT else AudioFormat.ENCODING_PCM_16BIT
}

/** The app's internal or external files folder, as androidOutputScope says. */
fun resolveOutputDir(context: Context): File {
	if (androidOutputScopeValue == "internal") return context.filesDir
	// getExternalFilesDir returns null when shared storage is unavailable, and the internal folder
	// is used then.
	return context.getExternalFilesDir(null) ?: context.filesDir
}

fun resolveAppName(context: Context): String {
	return context.applicationInfo.loadLabel(context.packageManager).toString()
}

fun checkNotificationPermissionInternal(context: Context): Boolean {
	// From API 33 posting needs the POST_NOTIFICATIONS runtime permission. Earlier there is no
	// such permission, and the user's per-app switch decides.
	if (Build.VERSION.SDK_INT >= 33) {
		return context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
	}
	return (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).areNotificationsEnabled()
}

fun showRecordNotification(title: String, text: String) {
	val context = UTSAndroid.getAppContext() ?: return
	val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
	val builder = if (Build.VERSION.SDK_INT >= 26) {
		// The channel is named after the notification's title. It is created on every call, which
		// adds no second channel for the same id.
		nm.createNotificationChannel(NotificationChannel(RECORD_CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW))
		Notification.Builder(context, RECORD_CHANNEL_ID)
	} else {
		@Suppress("DEPRECATION")
		Notification.Builder(context)
	}
	// The fixed id means each call replaces the shown notification, and cancelRecordNotification
	// removes it by the same id.
	nm.notify(RECORD_NOTIFICATION_ID, builder
		.setContentTitle(title)
		.setContentText(text)
		.setSmallIcon(context.applicationInfo.icon)
		.setOngoing(true)
		.build())
}

fun cancelRecordNotification() {
	val context = UTSAndroid.getAppContext() ?: return
	(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(RECORD_NOTIFICATION_ID)
}

// ─── 入口 ────────────────────────────────────────────────────────────────────

/**
 * 获取全局唯一的录音管理器
 */
fun getRecorderManager(): IRecorderManager {
	val manager = recorderManagerInstance ?: RecorderManager()
	recorderManagerInstance = manager
	return manager
}

fun getRecorderManagerByJs(): IRecorderManagerByJsProxy {
	// Each call makes a new proxy, all wrapping the same manager.
	return IRecorderManagerByJsProxy(getRecorderManager())
}
