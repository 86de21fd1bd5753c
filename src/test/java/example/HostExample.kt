/*
 * Runs every module once inside one Robolectric test and prints each callback as a line, so the
 * output shows what JS would receive. The runtime's context and activity are set first because the
 * modules read them through UTSAndroid. For each module the test then plays whatever the system or
 * user would do: building the service from its queued start intent, delivering a picker result,
 * feeding the microphone, firing WebView client callbacks, or reading the intent started for
 * sharing. Sections share the activity and its queues, and each takes the next queued intent right
 * after its own call.
 */
package example

import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import com.alibaba.fastjson.JSONObject
import com.sylelix.uni.alive.AliveModule
import com.sylelix.uni.alive.library.service.AliveForegroundService
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts._uA
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.dhAlive.AliveOptionsJSONObject
import uts.sdk.modules.dhAlive.DhAliveService
import uts.sdk.modules.dhAlive.closeAliveServiceByJs
import uts.sdk.modules.dhAlive.isAliveRunningByJs
import uts.sdk.modules.dhAlive.openAliveServiceByJs
import uts.sdk.modules.dhChooseFile.ChooseFileOptionsJSONObject
import uts.sdk.modules.dhChooseFile.ChooseFileSuccess
import uts.sdk.modules.dhChooseFile.chooseFileByJs
import uts.sdk.modules.dhQmfpay.QmfpayRequestJSONObject
import uts.sdk.modules.dhQmfpay.sendPayRequestByJs
import uts.sdk.modules.dhStorekit.GetProductsOptionsJSONObject
import uts.sdk.modules.dhStorekit.getProductsByJs
import uts.sdk.modules.dhRecorder.RecorderOptionsJSONObject
import uts.sdk.modules.dhRecorder.StopRecordResult
import uts.sdk.modules.dhRecorder.getRecorderManagerByJs
import org.robolectric.shadows.ShadowAudioRecord
import uts.sdk.modules.dhWebviewSheet.WebViewSheetOptionsJSONObject
import uts.sdk.modules.dhWebviewSheet.WebViewSheetResult
import uts.sdk.modules.dhWebviewSheet.closeWebSheetByJs
import uts.sdk.modules.dhWebviewSheet.evaluateJSByJs
import uts.sdk.modules.dhWebviewSheet.openWebSheetByJs
import uts.sdk.modules.dhWebviewSheet.postMessageToWebByJs
import org.robolectric.shadows.ShadowDialog
import uts.sdk.modules.dhShare.ShareUrlOptionsJSONObject
import uts.sdk.modules.dhShare.shareUrlByJs
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer

/** A document provider with one text file and one mp3, as a file manager would hand them over. */
class ExampleFiles : ContentProvider() {
    /**
     * Each query returns one row holding only the display name, taken from the URI's last segment;
     * writes are no-ops.
     */
    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
    /**
     * Type is decided by suffix alone: .mp3 is audio/mpeg, anything else text/plain.
     */
    override fun getType(uri: Uri) = if (uri.toString().endsWith(".mp3")) "audio/mpeg" else "text/plain"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
}

/**
 * Plays the hybrid-app runtime under Robolectric: hands the modules the app and an activity,
 * calls their JS entries as JS would, delivers activity results, and prints what comes back.
 * Start it with: mvn -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    private fun js(name: String) = object : UTSCallback() {
        override fun invoke(vararg args: Any?): Any? {
            // joinToString puts ", " between arguments, so several arguments fit on one line.
            println("$name <- " + args.joinToString { describe(it) })
            return null
        }
    }

    private fun native(name: String) = object : UniJSCallback {
        override fun invoke(data: Any?) = println("$name <- $data")
        override fun invokeAndKeepAlive(data: Any?) = println("$name <- $data")
    }

    /**
     * Spells out the result types this run meets, field by field; any other value falls back to
     * toString.
     */
    private fun describe(value: Any?): String = when (value) {
        is UniError -> "{errSubject: ${value.errSubject}, errMsg: ${value.errMsg}}"
        is WebViewSheetResult -> "{label: ${value.label}, status: ${value.status}, message: ${value.message}}"
        is StopRecordResult -> "{success: ${value.success}, tempFilePath: ${value.tempFilePath}, duration: ${value.duration}, fileSize: ${value.fileSize}, interrupted: ${value.interrupted}}"
        is ChooseFileSuccess -> value.files.joinToString(prefix = "[", postfix = "]") {
            "{name: ${it.name}, size: ${it.size}, mimeType: ${it.mimeType}, extension: ${it.extension}, duration: ${it.duration}, path: ${it.path}}"
        }
        else -> value.toString()
    }

    @Test
    fun run() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = controller.get()
        // Both must be set before any module call; shareUrlByJs, for one, fails with 8030002 when
        // getUniActivity gives null.
        UTSAndroid.setAppContext(activity.application)
        UTSAndroid.setUniActivity(activity)

        // AliveModule: the system runs the service that openAliveService asks for
        val module = AliveModule().apply { setContext(activity) }
        module.openAliveService(JSONObject(mapOf("title" to "Example", "description" to "Kept alive")), native("openAliveService"))
        // Takes the start intent openAliveService queued and runs the service from it, as the
        // system would.
        val aliveService = Robolectric.buildService(AliveForegroundService::class.java, shadowOf(activity.application).nextStartedService).create().startCommand(0, 1)
        module.changeNotification(JSONObject(mapOf("title" to "Example", "description" to "Still alive")), native("changeNotification"))
        // Lets the posted notification change run before the overlay check and the stop.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        module.checkOverlay(native("checkOverlay"))
        module.stopAliveService(native("stopAliveService"))
        // stopAliveService only asks for the stop; destroy is the system's part.
        aliveService.destroy()

        // dhAlive
        openAliveServiceByJs(AliveOptionsJSONObject().also { it.title = "Example"; it.content = "Kept alive" })
        // Start intent for DhAliveService, queued by openAliveServiceByJs.
        val started = shadowOf(activity.application).nextStartedService
        val service = Robolectric.buildService(DhAliveService::class.java, started).create().startCommand(0, 1)
        val notification = shadowOf(service.get()).lastForegroundNotification
        // android.title and android.text are the keys behind Notification.EXTRA_TITLE and
        // EXTRA_TEXT.
        println("dhAlive: running=${isAliveRunningByJs()}, notification=${notification.extras.getString("android.title")} / ${notification.extras.getString("android.text")}")
        closeAliveServiceByJs()
        // closeAliveServiceByJs asks for the stop; destroying here ends the service before running
        // is printed again.
        service.destroy()
        println("dhAlive: after close running=${isAliveRunningByJs()}")

        // dhChooseFile: the user picks two files
        chooseFileByJs(ChooseFileOptionsJSONObject().also { it.count = 2; it.success = js("chooseFile success"); it.fail = js("chooseFile fail") })
        // The provider and streams are set up after the picker opens but before the result
        // arrives, which is when the module reads them.
        Robolectric.setupContentProvider(ExampleFiles::class.java, "example.files")
        val text = Uri.parse("content://example.files/readme.txt")
        val song = Uri.parse("content://example.files/song.mp3")
        shadowOf(activity.contentResolver).registerInputStream(text, ByteArrayInputStream("hello".toByteArray()))
        shadowOf(activity.contentResolver).registerInputStream(song, ByteArrayInputStream(ByteArray(2048)))
        // The two picked files travel as clip data: the raw URI item plus one added item.
        val picked = Intent().apply { clipData = ClipData.newRawUri("", text).also { it.addItem(ClipData.Item(song)) } }
        // The request code is read from the picker the module started rather than written out
        // here.
        UTSAndroid.dispatchActivityResult(shadowOf(activity).nextStartedActivityForResult.requestCode, Activity.RESULT_OK, picked)

        // dhQmfpay
        sendPayRequestByJs(QmfpayRequestJSONObject().also { it.payChannel = "01"; it.payData = "{}"; it.callback = js("sendPayRequest") })

        // dhRecorder: the microphone hears a 440 Hz tone for a tenth of a second
        shadowOf(activity.application).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        // 1600 little-endian 16-bit samples take 3200 bytes; at 16000 Hz that is 1600 / 16000 =
        // 0.1 s.
        val tone = ByteBuffer.allocate(3200).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        // Sample i = 8000 · sin(2π · 440 · i / 16000), so one tone period spans 16000 / 440 ≈ 36
        // samples.
        for (i in 0 until 1600) tone.putShort((8000 * kotlin.math.sin(2 * kotlin.math.PI * 440 * i / 16000)).toInt().toShort())
        // Read offset into the tone; atomic because reads happen on the recorder's thread while
        // this test thread polls it below.
        val heard = java.util.concurrent.atomic.AtomicInteger()
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInDirectBuffer(buffer: ByteBuffer, sizeInBytes: Int, isBlocking: Boolean): Int {
                // Serves at most what remains, so once 3200 bytes are out every read returns 0.
                val n = minOf(sizeInBytes, 3200 - heard.get())
                // getAndAdd claims the next n bytes and moves the offset in one step.
                buffer.put(tone.array(), heard.getAndAdd(n), n)
                return n
            }
        })
        val recorder = getRecorderManagerByJs()
        recorder.onStopByJs(js("recorder onStop"))
        recorder.onErrorByJs(js("recorder onError"))
        // sampleRate matches the 16000 the tone was built for.
        recorder.startByJs(RecorderOptionsJSONObject().also { it.sampleRate = 16000; it.frameSize = 320 })
        // Waits until every byte has been read, then a little longer so the last frame is handled
        // before stop.
        while (heard.get() < 3200) Thread.sleep(10)
        Thread.sleep(50)
        recorder.stopByJs()

        // dhWebviewSheet: Robolectric's WebView stands for the browser engine
        val sheet = openWebSheetByJs(WebViewSheetOptionsJSONObject().also {
            // The page's script sets document.title to any message it receives.
            it.url = "data:text/html,<h1>Hello</h1><script>window.addEventListener('message', e => document.title = e.data)</script>"
            it.title = "Hello"
            it.onLoadStart = js("sheet onLoadStart"); it.onLoadEnd = js("sheet onLoadEnd"); it.onProgress = js("sheet onProgress")
            it.onClose = js("sheet onClose")
        })
        // Shows the sheet's dialog, which is posted to the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The WebView is the third child of the first view group in the dialog's content view, so
        // a change to the sheet's layout moves it.
        val webView = (ShadowDialog.getLatestDialog().findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as android.view.ViewGroup).getChildAt(2) as android.webkit.WebView
        val engine = shadowOf(webView)
        // Robolectric's WebView loads nothing itself, so the test fires page start, full progress
        // and page finish by hand, in the order a real load would.
        engine.webViewClient.onPageStarted(webView, engine.lastLoadedUrl, null)
        engine.webChromeClient.onProgressChanged(webView, 100)
        engine.webViewClient.onPageFinished(webView, engine.lastLoadedUrl)
        evaluateJSByJs(sheet, "document.querySelector('h1').textContent", js("sheet evaluateJS"))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Answers the pending evaluateJavascript call; the value is JSON-encoded, hence the quotes
        // inside the string.
        engine.lastEvaluatedJavascriptCallback.onReceiveValue("\"Hello\"")
        postMessageToWebByJs(sheet, "from the app")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The last evaluated script shows how the sheet handed the posted message to the page.
        println("sheet page ran: " + engine.lastEvaluatedJavascript)
        // Closing also goes through the main looper, hence the idle.
        closeWebSheetByJs(sheet)
        shadowOf(android.os.Looper.getMainLooper()).idle()

        // dhShare
        shareUrlByJs(ShareUrlOptionsJSONObject().also {
            // text is set, so the shared text is "Have a look", a line break, then the URL;
            // chooserTitle applies because no targetPackage is given.
            it.url = "https://example.com/"; it.text = "Have a look"; it.chooserTitle = "Share with"
            it.success = js("share success"); it.fail = js("share fail"); it.complete = js("share complete")
        })
        // With no targetPackage the started activity is the chooser, and the send intent sits in
        // its EXTRA_INTENT.
        val shared = shadowOf(activity).nextStartedActivity
        println("share started: ${shared.action} of ${shared.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)?.getStringExtra(Intent.EXTRA_TEXT)}")

        // dhStorekit
        getProductsByJs(GetProductsOptionsJSONObject().also { it.productIds = _uA("pro.monthly"); it.fail = js("getProducts fail") })
    }
}
