/*
 * Checks the dhAlive JS entries under Robolectric, with the application set as the app context.
 * Open queues a start intent, which the test turns into a running DhAliveService, and close queues
 * the stop. The battery calls read PowerManager and open the exemption page. Each test reads the
 * queued intent right after its own call.
 */
package uts.sdk.modules.dhAlive

import android.app.Application
import android.app.Notification
import android.content.Intent
import android.provider.Settings
import io.dcloud.uts.UTSAndroid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager

@RunWith(RobolectricTestRunner::class)
class DhAliveTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // The dhAlive entries take their context from UTSAndroid, so it must be set before any
        // call.
        UTSAndroid.setAppContext(app)
    }

    @Test
    fun openRunsTheServiceInTheForegroundUntilClosed() {
        openAliveServiceByJs(AliveOptionsJSONObject().also { it.title = "Sync"; it.content = "Keeping up"; it.notificationId = 7 })
        // running turns true at open, before the service is even created.
        assertTrue(isAliveRunningByJs())
        val started = shadowOf(app).nextStartedService
        assertEquals(DhAliveService::class.java.name, started.component!!.className)

        // the system creates the service from that intent
        val service = Robolectric.buildService(DhAliveService::class.java, started).create().startCommand(0, 1)
        val shadow = shadowOf(service.get())
        // notificationId 7 becomes the foreground notification id.
        assertEquals(7, shadow.lastForegroundNotificationId)
        val extras = shadow.lastForegroundNotification.extras
        assertEquals("Sync", extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Keeping up", extras.getString(Notification.EXTRA_TEXT))
        // The service holds a wake lock while it runs.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)

        closeAliveServiceByJs()
        // Close clears running at once, while the service itself ends only at destroy.
        assertFalse(isAliveRunningByJs())
        assertEquals(DhAliveService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.destroy()
        // Destroy releases the wake lock.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
    }

    @Test
    fun defaultsFillWhatTheOptionsLeaveOut() {
        // Null options take every default, and the defaults reach the service as intent extras.
        openAliveServiceByJs(null)
        val started = shadowOf(app).nextStartedService
        assertEquals("dh_alive_channel", started.getStringExtra("channelId"))
        assertEquals("后台运行中", started.getStringExtra("title"))
        // getIntExtra's fallback of 0 would show if serviceId were missing.
        assertEquals(10001, started.getIntExtra("serviceId", 0))
    }

    @Test
    fun batteryOptimisationIsReadAndItsDialogOpened() {
        // Robolectric reports no exemption until the test grants one.
        assertFalse(isIgnoringBatteryOptimizationsByJs())
        shadowOf(app.getSystemService(android.os.PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        assertTrue(isIgnoringBatteryOptimizationsByJs())

        requestIgnoreBatteryOptimizationsByJs()
        val opened: Intent = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, opened.action)
        // The exemption request is scoped to this package through a package: URI.
        assertEquals("package:" + app.packageName, opened.dataString)
    }
}
