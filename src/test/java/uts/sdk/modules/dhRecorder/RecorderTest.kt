/*
 * Drives the recorder manager end to end on Robolectric. QueuedPcm feeds the shadow AudioRecord
 * with chunks the test queues. The manager's start, pause, resume, stop, error and frame listeners
 * append to thread-safe lists, because the recording loop runs on another thread while the test
 * thread reads them. feed waits until the loop has taken a chunk, then a little longer, so later
 * assertions see the write. Tests read the file back through tempFilePath and check module-level
 * state such as isRecording, audioRecord and fileOutputStream to confirm release. tearDown cancels
 * so that no recording carries into the next test.
 */
package uts.sdk.modules.dhRecorder

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.media.AudioManager
import android.telephony.TelephonyManager
import android.util.Base64
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URI
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList

/** The microphone: hands out the PCM chunks the test queues, nothing while the queue is empty. */
class QueuedPcm : ShadowAudioRecord.AudioRecordSource {
    /**
     * The test thread adds chunks while the recording thread polls them, hence a concurrent queue.
     */
    val chunks = ConcurrentLinkedQueue<ByteArray>()
    override fun readInDirectBuffer(buffer: ByteBuffer, sizeInBytes: Int, isBlocking: Boolean): Int {
        // An empty queue yields a read of 0 bytes rather than blocking, so the loop keeps reading
        // until the test queues more.
        val chunk = chunks.poll() ?: return 0
        // The whole chunk is written in one put, so each chunk the tests queue must fit in the
        // buffer the recorder reads into.
        buffer.put(chunk)
        return chunk.size
    }
}

@RunWith(RobolectricTestRunner::class)
class RecorderTest {
    private lateinit var app: Application
    private val mic = QueuedPcm()
    /**
     * Copy-on-write lists let listener calls from the recording thread and reads from the test
     * thread overlap.
     */
    private val events = CopyOnWriteArrayList<String>()
    private val frames = CopyOnWriteArrayList<RecorderFrameData>()
    private val stops = CopyOnWriteArrayList<StopRecordResult>()
    private val errors = CopyOnWriteArrayList<RecorderFail>()
    private lateinit var manager: IRecorderManager

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        UTSAndroid.setAppContext(app)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE)
        ShadowAudioRecord.setSource(mic)
        manager = getRecorderManager()
        manager.onStart { events.add("start") }
        manager.onPause { events.add("pause") }
        manager.onResume { events.add("resume") }
        manager.onStop { stops.add(it) }
        manager.onError { errors.add(it) }
        manager.onFrameRecorded { frames.add(it) }
    }

    @After
    fun tearDown() = manager.cancel()

    /** 16-bit samples alternating +amplitude and -amplitude. */
    private fun pcm(bytes: Int, amplitude: Int = 1000): ByteArray {
        val buffer = ByteBuffer.allocate(bytes).order(ByteOrder.LITTLE_ENDIAN)
        // Each peak has the same magnitude, so a chunk's level follows directly from amplitude:
        // for example, pcm(4) holds the shorts +1000 and -1000.
        for (i in 0 until bytes / 2) buffer.putShort((if (i % 2 == 0) amplitude else -amplitude).toShort())
        return buffer.array()
    }

    private fun feed(chunk: ByteArray) {
        mic.chunks.add(chunk)
        // Waits up to 3 s for the recording thread to take the chunk. The extra 100 ms gives it
        // time to write the chunk and dispatch its frame.
        val deadline = System.currentTimeMillis() + 3000
        while (mic.chunks.isNotEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(5)
        Thread.sleep(100)
    }

    private fun record(options: RecorderOptions, vararg chunks: ByteArray): StopRecordResult {
        manager.start(options)
        chunks.forEach { feed(it) }
        manager.stop()
        // Taking stops.last() right after stop() requires onStop to have fired before stop
        // returns.
        return stops.last()
    }

    private fun fileOf(result: StopRecordResult) = File(URI(result.tempFilePath))

    private fun le(bytes: ByteArray, at: Int, size: Int) =
        (0 until size).sumOf { (bytes[at + it].toInt() and 0xFF) shl (8 * it) }

    @Test
    fun recordsAWavWithItsHeaderAndFrames() {
        val first = pcm(640)
        val second = pcm(640, 2000)
        // Two 640-byte chunks; the assertions below expect one frame per chunk.
        val result = record(RecorderOptions(sampleRate = 8000, numberOfChannels = 2, bitsPerSample = 16, frameSize = 320), first, second)

        assertEquals("start", events.first())
        assertTrue(result.success)
        assertFalse(result.interrupted)
        val wav = fileOf(result).readBytes()
        assertTrue(result.tempFilePath.endsWith(".wav"))
        assertEquals(wav.size, result.fileSize.toInt())
        assertEquals("RIFF", String(wav, 0, 4))
        // The RIFF size is 36 plus the data length: 36 + 1280 = 1316.
        assertEquals(36 + 1280, le(wav, 4, 4))
        assertEquals("WAVEfmt ", String(wav, 8, 8))
        assertEquals(2, le(wav, 22, 2))
        assertEquals(8000, le(wav, 24, 4))
        // Byte rate = sample rate × channels × bytes per sample = 8000 × 2 × 2 = 32000, and block
        // align = 2 × 2 = 4.
        assertEquals(8000 * 2 * 2, le(wav, 28, 4))
        assertEquals(4, le(wav, 32, 2))
        assertEquals(16, le(wav, 34, 2))
        assertEquals("data", String(wav, 36, 4))
        assertEquals(1280, le(wav, 40, 4))
        // The data begins right after the 44-byte header and holds the chunks unchanged, in order.
        assertArrayEquals(first + second, wav.copyOfRange(44, wav.size))

        assertEquals(listOf(first, second).map { Base64.encodeToString(it, Base64.NO_WRAP) }, frames.map { it.base64 })
        // Decibels are expected as 20·log10(peak): 1000 gives 60, and 2000 gives about 66.02.
        assertEquals(listOf(60.0, 20 * kotlin.math.log10(2000.0)), frames.map { it.decibel.toDouble() })
    }

    @Test
    fun pcmFormatKeepsTheRawFileInTheChosenFolder() {
        val data = pcm(320)
        // With "internal" the file goes to filesDir, and any other value, here "elsewhere", goes
        // to getExternalFilesDir(null). The pcm format writes no header, so the file is exactly
        // the 320 bytes fed.
        val internal = record(RecorderOptions(format = "pcm", androidOutputScope = "internal"), data)
        assertEquals(app.filesDir, fileOf(internal).parentFile)
        assertArrayEquals(data, fileOf(internal).readBytes())
        assertEquals(320, internal.fileSize.toInt())
        val external = record(RecorderOptions(format = "pcm", androidOutputScope = "elsewhere"), data)
        assertEquals(app.getExternalFilesDir(null), fileOf(external).parentFile)
    }

    @Test
    fun audioReadWhilePausedIsNotWritten() {
        val kept = pcm(320)
        manager.start(RecorderOptions(format = "pcm"))
        feed(kept)
        manager.pause()
        // The sleeps let the recording thread see the pause before the loud 5000-amplitude chunk
        // arrives; that chunk is read but must not reach the file.
        Thread.sleep(100)
        feed(pcm(320, 5000))
        manager.resume()
        Thread.sleep(100)
        feed(kept)
        manager.stop()
        assertEquals(listOf("start", "pause", "resume"), events)
        assertArrayEquals(kept + kept, fileOf(stops.single()).readBytes())
    }

    @Test
    fun cancelLeavesNoFileAndNoStop() {
        manager.start(RecorderOptions(androidOutputScope = "internal"))
        feed(pcm(320))
        manager.cancel()
        assertTrue(stops.isEmpty())
        // Cancel must delete the file with the dh_record_ prefix, fire no onStop and release the
        // AudioRecord.
        assertTrue(app.filesDir.listFiles()!!.none { it.name.startsWith("dh_record_") })
        assertNull(audioRecord)
    }

    @Test
    fun errorsAreReportedOncePerRecording() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        manager.start(RecorderOptions())
        // The test expects this later error to be dropped, since only the permission failure
        // 8010001 is reported for this recording.
        notifyError(8010007)
        assertEquals(listOf(8010001), errors.map { it.errCode })
        assertEquals("录音权限被拒绝", (errors.single() as RecorderFailImpl).errMsg)
        assertEquals("dh-recorder", (errors.single() as RecorderFailImpl).errSubject)

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // With permission restored, 8-bit samples are rejected with 8010002 and recording never
        // begins.
        manager.start(RecorderOptions(bitsPerSample = 8))
        assertEquals(listOf(8010001, 8010002), errors.map { it.errCode })
        assertFalse(isRecording)
    }

    @Test
    fun aCallSavesWhatWasRecordedAndReleasesEverything() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val data = pcm(640)
        // With showNotification and no name or text given, the notification is expected to carry
        // the app label and the default text.
        manager.start(RecorderOptions(mixWithOthers = false, showNotification = true))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val shown = notifications.allNotifications.single().extras
        assertEquals(app.applicationInfo.loadLabel(app.packageManager).toString(), shown.getString(Notification.EXTRA_TITLE))
        assertEquals("正在录音中,不要关闭应用", shown.getString(Notification.EXTRA_TEXT))
        feed(data)

        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        assertTrue(telephony.listener is RecordPhoneStateListener)
        // A ringing call is expected to report 8010006 and produce an interrupted stop result
        // whose WAV data, after the 44-byte header, is the audio fed so far.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, null)
        assertEquals(8010006, errors.single().errCode)
        val saved = stops.single()
        assertTrue(saved.interrupted)
        assertArrayEquals(data, fileOf(saved).readBytes().copyOfRange(44, 44 + 640))

        assertFalse(isRecording)
        assertNull(audioRecord)
        assertNull(fileOutputStream)
        // Event flags of 0 mean the phone-state listener has been unregistered.
        assertEquals(0, telephony.eventFlags)
        assertTrue(shadowOf(app.getSystemService(AudioManager::class.java)).lastAbandonedAudioFocusRequest != null)
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun stopCancelsTheNotificationAndReleasesTheCallWatchAndFocus() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        manager.start(RecorderOptions(mixWithOthers = false, showNotification = true, notificationName = "Memo", notificationText = "Listening"))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertEquals("Memo", notifications.allNotifications.single().extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Listening", notifications.allNotifications.single().extras.getString(Notification.EXTRA_TEXT))
        manager.stop()
        assertTrue(notifications.allNotifications.isEmpty())
        assertEquals(0, shadowOf(app.getSystemService(TelephonyManager::class.java)).eventFlags)
        assertTrue(shadowOf(app.getSystemService(AudioManager::class.java)).lastAbandonedAudioFocusRequest != null)
    }

    @Test
    fun aLongPauseIsNotTakenForAStall() {
        manager.start(RecorderOptions(format = "pcm"))
        feed(pcm(320))
        manager.pause()
        // A 3.5 s pause, then 1.2 s of running with no audio queued, must produce no error and
        // leave the recording active.
        Thread.sleep(3500)
        manager.resume()
        Thread.sleep(1200)
        assertTrue(errors.isEmpty())
        assertTrue(isRecording)
    }

    @Test
    fun aRecordingStartedFromOnStopKeepsRunning() {
        // Starting a new recording inside the onStop callback must leave it running after the
        // outer stop returns; the test expects two stop results in total.
        manager.onStop { stops.add(it); if (stops.size == 1) manager.start(RecorderOptions(format = "pcm")) }
        record(RecorderOptions(format = "pcm"), pcm(320))
        assertTrue(isRecording)
        feed(pcm(320))
        manager.stop()
        assertEquals(2, stops.size)
    }

    @Test
    fun jsProxyOffRemovesTheFunctionOnRegistered() {
        val proxy = getRecorderManagerByJs()
        val calls = ArrayList<String>()
        fun js(name: String) = object : UTSCallback() {
            override fun invoke(vararg args: Any?): Any? = calls.add(name)
        }
        val first = js("first")
        val other = js("other")
        proxy.onStartByJs(first)
        // Removing a callback that was never registered leaves first in place, so only the first
        // start is heard. After first is removed, the second start reaches no JS callback.
        proxy.offStartByJs(other)
        manager.start(RecorderOptions())
        proxy.offStartByJs(first)
        manager.start(RecorderOptions())
        assertEquals(listOf("first"), calls)
        proxy.onStopByJs(js("stop"))
        // The stop callback registered through the proxy receives the proxy's own stop.
        proxy.stopByJs()
        assertEquals(listOf("first", "stop"), calls)
    }
}
