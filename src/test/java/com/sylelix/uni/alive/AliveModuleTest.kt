/*
 * Drives AliveModule under Robolectric the way the JS side and the system would: each test gives
 * it a real activity, calls its JS methods with fastjson options, and plays the system's part by
 * building the foreground service from the start intent the module queued. Two callback recorders
 * split the replies: events collects the kept-alive stream of service statuses, and answer
 * collects the one-shot replies whose error or data the asserts read. Posted work only runs when a
 * test idles the main looper. The AliveTools alive flag is reset after each test, so every test
 * starts with it false.
 */
package com.sylelix.uni.alive

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import com.alibaba.fastjson.JSONObject
import com.sylelix.uni.alive.library.service.AliveForegroundService
import com.sylelix.uni.alive.tools.AliveTools
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAppTask
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSettings
import java.time.Duration

/**
 * Records callback calls by kind: invoke lands in once, invokeAndKeepAlive in kept. Any payload
 * that is not a JSONObject throws ClassCastException.
 */
class Answers : UniJSCallback {
    val once = ArrayList<JSONObject>()
    val kept = ArrayList<JSONObject>()
    override fun invoke(data: Any?) { once.add(data as JSONObject) }
    override fun invokeAndKeepAlive(data: Any?) { kept.add(data as JSONObject) }
    /**
     * Status of every kept event in arrival order, read from data.status.
     */
    fun statuses() = kept.map { it.getJSONObject("data").getString("status") }
    /**
     * Message of the last one-shot reply's error object, or null when that reply has none; throws
     * NoSuchElementException if nothing has arrived yet.
     */
    fun error(): String? = once.last().getJSONObject("error")?.getString("message")
}

@RunWith(RobolectricTestRunner::class)
class AliveModuleTest {
    private lateinit var controller: ActivityController<Activity>
    private lateinit var activity: Activity
    private lateinit var app: Application
    /**
     * One module per test instance, because JUnit makes a new instance for each test; state that
     * outlives a test sits only in shared objects such as AliveTools.
     */
    private val module = AliveModule()
    private val events = Answers()
    private val answer = Answers()
    /**
     * Null until a test starts the service, so tearDown destroys only what was created.
     */
    private var service: ServiceController<AliveForegroundService>? = null

    @Before
    fun setUp() {
        controller = Robolectric.buildActivity(Activity::class.java).setup()
        activity = controller.get()
        app = activity.application
        module.setContext(activity)
    }

    @After
    fun tearDown() {
        service?.destroy()
    }

    /**
     * On a repeated key the later pair wins, since mapOf keeps the last value.
     */
    private fun json(vararg pairs: Pair<String, Any>) = JSONObject(mapOf(*pairs))

    /** JS opens the service, and the system then runs the service it asked for. */
    private fun open(vararg options: Pair<String, Any>) {
        module.openAliveService(json("title" to "Alive", "description" to "Running", *options), events)
        // nextStartedService pops the queued intent, so each call of open consumes exactly one
        // start request.
        val started = shadowOf(app).nextStartedService
        assertEquals(AliveForegroundService::class.java.name, started.component!!.className)
        // create then startCommand(0, 1) runs onCreate and onStartCommand with no flags and start
        // id 1, standing in for the system.
        service = Robolectric.buildService(AliveForegroundService::class.java, started).create().startCommand(0, 1)
    }

    /**
     * Runs main-looper tasks due within millis of the paused clock; the default 0 runs only what
     * is already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Throws if no service was started, because of the !!.
     */
    private fun notification(): Notification = shadowOf(service!!.get()).lastForegroundNotification

    @Test
    fun openRunsTheServiceAndReportsItsLife() {
        // With screenOnStatusTime 1000 and isScreenOnSendStatus on, the 2000 ms idle below is
        // expected to add exactly two onWorking events.
        open("isScreenOnSendStatus" to true, "screenOnStatusTime" to 1000)
        assertEquals("Alive", notification().extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Running", notification().extras.getString(Notification.EXTRA_TEXT))
        // startWorking and workingConnected arrive during open, before any idling.
        assertEquals(listOf("startWorking", "workingConnected"), events.statuses())
        idle(2000)
        // drop(2) skips the two start events, leaving 2000 / 1000 = 2 ticks.
        assertEquals(listOf("onWorking", "onWorking"), events.statuses().drop(2))

        // Screen broadcasts go through the application; idling in between lets each receiver run
        // before the next broadcast.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idle(3000)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        idle()
        // These are events 5 and 6 of the stream, after the four earlier ones.
        assertEquals(listOf("screenOff", "screenOn"), events.statuses().drop(4))

        // Sending the notification's content intent, then pausing, stopping and restarting the
        // activity, must report a click, a move to the back and a return to the foreground, in
        // that order.
        notification().contentIntent.send()
        idle()
        controller.pause().stop()
        controller.start()
        assertEquals(listOf("notificationClick", "back", "foreground"), events.statuses().drop(6))
    }

    @Test
    fun serviceErrorReachesOnError() {
        module.openAliveService(json("title" to "Alive", "description" to "Running"), events)
        // The service is built by hand here so the throw can be armed between create and
        // startCommand.
        val controller = Robolectric.buildService(AliveForegroundService::class.java, shadowOf(app).nextStartedService).create()
        // Makes startForeground throw, so the failure surfaces through onStartCommand.
        shadowOf(controller.get()).setThrowInStartForeground(IllegalStateException("not allowed"))
        controller.startCommand(0, 1)
        // Stored so tearDown destroys it.
        service = controller
        val error = events.kept.last().getJSONObject("data")
        assertEquals("onError", error.getString("status"))
        // Failures from the service carry code -1 and the exception's own message.
        assertEquals(-1, error.getIntValue("code"))
        assertEquals("not allowed", error.getString("message"))
    }

    @Test
    fun badOrRepeatedOpenIsRefused() {
        // An empty title is refused before the description is looked at.
        module.openAliveService(json("title" to "", "description" to "Running"), answer)
        assertEquals("前台通知标题不能为空", answer.error())
        // A missing description key is refused as well.
        module.openAliveService(json("title" to "Alive"), answer)
        assertEquals("前台通知描述不能为空", answer.error())
        assertEquals(-1, answer.once.last().getJSONObject("error").getIntValue("code"))
        // Neither refused call queued a start.
        assertNull(shadowOf(app).nextStartedService)

        open()
        // A second open while the first service runs is refused with its own message.
        module.openAliveService(json("title" to "Alive", "description" to "Running"), answer)
        assertEquals("服务已成功激活，请不要重复激活", answer.error())
    }

    @Test
    fun changeNotificationShowsTheNewText() {
        open()
        // The new text is applied through posted work, hence the idle before reading the
        // notification manager.
        module.changeNotification(json("title" to "New title", "description" to "New text"), answer)
        idle()
        assertNull(answer.error())
        // single() also proves the change replaced the notification rather than adding another.
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("New title", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("New text", shown.extras.getString(Notification.EXTRA_TEXT))
        // The change is also reported on the event stream, carrying the new title.
        val changed = events.kept.last().getJSONObject("data")
        assertEquals("notificationChanged", changed.getString("status"))
        assertEquals("New title", changed.getString("title"))
    }

    @Test
    fun stopEndsTheServiceAndAllowsANewStart() {
        open()
        // stopAliveService answers without error and queues a stop; the destroy below plays the
        // system's part and triggers onStop.
        module.stopAliveService(answer)
        assertNull(answer.error())
        assertEquals(AliveForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service!!.destroy()
        // Cleared so tearDown does not destroy it twice.
        service = null
        assertEquals("onStop", events.statuses().last())
        // After a stop, a fresh open is accepted again and connects.
        open()
        assertEquals("workingConnected", events.statuses().last())
    }

    @Test
    fun hiddenNotificationAndTask() {
        val task = ShadowAppTask.newInstance()
        // The task must be registered before open so the module finds it when hideMultitask asks
        // to leave recents.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setAppTasks(listOf(task))
        open("hideNotification" to true, "hideMultitask" to true)
        // With hideNotification no foreground notification is recorded, yet the service still
        // connects.
        assertNull(shadowOf(service!!.get()).lastForegroundNotification)
        assertTrue(shadowOf(task).isExcludedFromRecents)
        assertEquals("workingConnected", events.statuses().last())
    }

    @Test
    fun backgroundRunShowsTheHomeScreen() {
        // backgroundRun starts a home-category intent from the activity and answers without error.
        module.backgroundRun(answer)
        assertTrue(shadowOf(activity).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        assertNull(answer.error())
    }

    /**
     * Boolean data.status of the last one-shot reply.
     */
    private fun status() = answer.once.last().getJSONObject("data").getBoolean("status")

    @Test
    fun overlayIsAskedForAndChecked() {
        // With overlay off, requestOverlay opens the system page with request code 100 for this
        // package.
        ShadowSettings.setCanDrawOverlays(false)
        module.requestOverlay(answer)
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(100, asked.requestCode)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.action)
        assertEquals("package:" + activity.packageName, asked.intent.dataString)
        // A cancelled result with overlay still off ends in the overlay error.
        module.onActivityResult(100, Activity.RESULT_CANCELED, null)
        assertEquals("未开启悬浮窗", answer.error())

        // Second request; the permission turns on before the result comes back, so the reply has
        // no error.
        module.requestOverlay(answer)
        ShadowSettings.setCanDrawOverlays(true)
        module.onActivityResult(100, Activity.RESULT_OK, null)
        assertNull(answer.error())
        // With overlay already on, requestOverlay answers at once, giving the third one-shot
        // reply.
        module.requestOverlay(answer)
        assertEquals(3, answer.once.size)

        // overlaySettings uses request code 103 and replies with data.status rather than an error.
        module.overlaySettings(answer)
        assertEquals(103, shadowOf(activity).nextStartedActivityForResult.requestCode)
        module.onActivityResult(103, Activity.RESULT_OK, null)
        assertTrue(status())
        // checkOverlay reads the current permission directly.
        ShadowSettings.setCanDrawOverlays(false)
        module.checkOverlay(answer)
        assertEquals(false, status())
        // each settings callback answers once
        module.onActivityResult(103, Activity.RESULT_OK, null)
        // 3 earlier replies, plus 1 for the first 103 result and 1 for checkOverlay, gives 5; the
        // second 103 result adds none.
        assertEquals(5, answer.once.size)
    }

    @Test
    fun batteryOptimisationIsAskedForAndChecked() {
        val power = shadowOf(app.getSystemService(PowerManager::class.java))
        // Robolectric reports no battery exemption by default, so ignoreBattery opens the request
        // dialog with code 101.
        module.ignoreBattery(answer)
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(101, asked.requestCode)
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, asked.intent.action)
        // RESULT_OK alone is not enough: with the exemption still off, the reply is an error.
        module.onActivityResult(101, Activity.RESULT_OK, null)
        assertEquals("未开启电池优化", answer.error())

        // batterySettings uses code 102 and the general settings list, then replies with
        // data.status.
        module.batterySettings(answer)
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(102, settings.requestCode)
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, settings.intent.action)
        power.setIgnoringBatteryOptimizations(activity.packageName, true)
        module.onActivityResult(102, Activity.RESULT_OK, null)
        assertTrue(status())
        module.checkIgnoreBattery(answer)
        assertTrue(status())
        // Once exempt, ignoreBattery replies without error and opens no activity.
        module.ignoreBattery(answer)
        assertNull(answer.error())
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun autoStartOpensTheMakersPage() {
        // The manufacturer decides which vendor page autoStartSettings opens; for Xiaomi it is the
        // component below, and nothing is answered to JS.
        ShadowBuild.setManufacturer("Xiaomi")
        module.autoStartSettings(answer)
        assertEquals("com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity",
            shadowOf(activity).nextStartedActivity.component!!.flattenToString())
        assertTrue(answer.once.isEmpty())
    }

    @Test
    fun hookLogsTheActivityLifecycle() {
        // Registering the hook on the app makes the next activity's creation log under tag
        // AliveHook.
        AliveHook().onCreate(app)
        Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(ShadowLog.getLogsForTag("AliveHook").any { it.msg == "onActivityCreated: " })
    }

    @After
    fun resetAliveState() {
        // AliveTools is a shared instance, so its alive flag is cleared for the next test.
        AliveTools.getInstance().setAliveSuccess(false)
    }
}
