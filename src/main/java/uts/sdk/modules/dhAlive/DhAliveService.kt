/*
 * Runs as a foreground service with a low-importance ongoing notification and holds a partial wake
 * lock while it lives. Each onStartCommand reads the settings from the intent extras, creates the
 * notification channel, builds the notification and promotes the service to foreground with a type
 * chosen by API level. It then acquires the wake lock, which onDestroy releases. The wake lock
 * field is the only state shared between start and destroy.
 */
package uts.sdk.modules.dhAlive

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import io.dcloud.uts.console

/**
 * 后台保活的 Android 前台服务
 */
class DhAliveService : Service() {

    // WakeLock：只负责让 CPU 不休眠
    private var wakeLock: PowerManager.WakeLock? = null

    // ── 服务生命周期 ────────────────────────────────────────────────────────

    override fun onCreate() {
        super.onCreate()
        console.log("DhAlive", "Service.onCreate ▶ SDK=${Build.VERSION.SDK_INT} ${Build.MANUFACTURER}/${Build.MODEL}")
    }

    /**
     * 返回 START_STICKY：进程被 kill 后系统会尝试重启服务，
     * 此时 intent 可能为 null，各参数回落到默认值。
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        console.log("DhAlive", "Service.onStartCommand ▶ flags=$flags startId=$startId")

        // These fallbacks match the defaults used by openAliveService, so a sticky restart shows
        // the same notification as a start without options.
        val channelId   = intent?.getStringExtra("channelId")   ?: "dh_alive_channel"
        val channelName = intent?.getStringExtra("channelName") ?: "后台服务"
        val title       = intent?.getStringExtra("title")       ?: "后台运行中"
        val content     = intent?.getStringExtra("content")     ?: "服务运行中"
        val serviceId   = intent?.getIntExtra("serviceId", 10001) ?: 10001

        // startForegroundService 启动后须尽快调用 startForeground
        try {
            // The channel must exist before a notification posted under its ID can show on API
            // 26+.
            createNotificationChannel(channelId, channelName)
            // If this fails, the method still takes the wake lock and returns START_STICKY.
            startForegroundWithType(serviceId, buildNotification(channelId, title, content))
        } catch (e: Exception) {
            // 异常不抛出，服务继续运行
            console.log("DhAlive", "Service.onStartCommand startForeground ERROR: $e")
        }

        // Runs on every start command; repeated starts keep one lock while it is held.
        acquireWakeLock()

        console.log("DhAlive", "Service running ✓ serviceId=$serviceId channelId=$channelId")
        return Service.START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the lock here so it does not outlive the service until its timeout.
        releaseWakeLock()
        console.log("DhAlive", "Service.onDestroy ▶")
    }

    override fun onBind(intent: Intent?): IBinder? = null

    // ── startForeground（带 serviceType）────────────────────────

    private fun startForegroundWithType(serviceId: Int, notification: Notification) {
        if (Build.VERSION.SDK_INT >= 30) {
            // On API 30+ both type bits are OR-ed into one mask; the microphone type constant is
            // only available from API 30.
            startForeground(
                serviceId,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE or ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
            )
            console.log("DhAlive", "startForeground(type=microphone|mediaPlayback) API=${Build.VERSION.SDK_INT} ✓")
        } else if (Build.VERSION.SDK_INT >= 29) {
            // API 29 gets the media playback type only.
            startForeground(serviceId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
            console.log("DhAlive", "startForeground(type=mediaPlayback) API=${Build.VERSION.SDK_INT} ✓")
        } else {
            startForeground(serviceId, notification)
            console.log("DhAlive", "startForeground(no type) API=${Build.VERSION.SDK_INT} ✓")
        }
    }

    // ── 通知 ─────────────────────────────────────────────────────────────────

    private fun createNotificationChannel(channelId: String, channelName: String) {
        if (Build.VERSION.SDK_INT >= 26) {
            val channel = NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_LOW   // 常驻低优先级，不弹窗
            ).apply {
                setShowBadge(false)       // 常驻通知不显示角标
                enableLights(false)       // 不亮灯
                enableVibration(false)    // 不震动
            }
            val nm = getSystemService(NotificationManager::class.java)
            // Calling this again with an existing ID does not create a second channel.
            nm.createNotificationChannel(channel)
            console.log("DhAlive", "NotificationChannel created: $channelId")
        }
    }

    private fun buildNotification(channelId: String, title: String, content: String): Notification {
        // The app's own icon serves as the required small icon.
        val appIcon = applicationInfo.icon
        console.log("DhAlive", "buildNotification channelId=$channelId appIcon=$appIcon")

        return if (Build.VERSION.SDK_INT >= 26) {
            Notification.Builder(this, channelId)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(appIcon)
                .setOngoing(true)   // 常驻通知
                .build()
        } else {
            // Below API 26 there are no channels, so the builder takes no channel ID.
            @Suppress("DEPRECATION")
            Notification.Builder(this)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(appIcon)
                .setOngoing(true)
                .build()
        }
    }

    // ── WakeLock ───────────────────────────────

    /**
     * 申请 PARTIAL WakeLock，已持有时跳过。
     * 最长持锁 30 分钟，到期自动释放。
     */
    private fun acquireWakeLock() {
        // A lock that reached its timeout reports isHeld false, so the next start creates and
        // acquires a fresh one.
        if (wakeLock?.isHeld == true) {
            console.log("DhAlive", "WakeLock already held, skip")
            return
        }
        try {
            val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
            val wl = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "DhAlive::WakeLock"
            )
            // Stored before acquiring so releaseWakeLock can reach it even if acquire throws.
            wakeLock = wl
            // 30 × 60 × 1000 = 1,800,000 ms.
            wl?.acquire(30 * 60 * 1000L)  // 30 分钟到期自动释放
            console.log("DhAlive", "WakeLock acquired ✓")
        } catch (e: Exception) {
            console.log("DhAlive", "WakeLock acquire failed: $e")
        }
    }

    private fun releaseWakeLock() {
        try {
            val wl = wakeLock
            // The isHeld check skips a lock already released by its timeout.
            if (wl != null && wl.isHeld) {
                wl.release()
            }
            // Cleared so a later start builds a new lock.
            wakeLock = null
            console.log("DhAlive", "WakeLock released ✓")
        } catch (e: Exception) {
            console.log("DhAlive", "WakeLock release failed: $e")
        }
    }
}
