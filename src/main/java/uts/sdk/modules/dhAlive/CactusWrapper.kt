/*
 * Starts and stops DhAliveService by intent and keeps an in-memory running flag for it. openAlive
 * packs the notification settings into intent extras and picks startForegroundService on API 26+
 * or startService below. closeAlive stops the service, and isRunning reads back the flag.
 */
package uts.sdk.modules.dhAlive

import android.content.Context
import android.content.Intent
import android.os.Build
import io.dcloud.uts.console

/**
 * 保活服务管理器
 */
object CactusWrapper {

    // ── 运行状态（内存级，进程存活间保持）──────────────────────────────
    private var running = false

    /**
     * 启动或重启后台服务
     *
     * @param channelId   通知渠道 ID（Android 8+ 使用）
     * @param channelName 渠道名称（显示在系统通知设置中）
     * @param title       通知标题栏文字
     * @param content     通知内容文字
     * @param serviceId   服务 ID（通知 ID 也是这个值）
     */
    fun openAlive(
        context: Context,
        channelId: String,
        channelName: String,
        title: String,
        content: String,
        serviceId: Int
    ) {
        console.log("DhAlive", "openAlive ▶ SDK=${Build.VERSION.SDK_INT} ${Build.MANUFACTURER}/${Build.MODEL}")
        // Set before the start call so isRunning reports true at once; the catch below resets it
        // if the system refuses the start.
        running = true

        val intent = Intent(context, DhAliveService::class.java).apply {
            putExtra("channelId",   channelId)
            putExtra("channelName", channelName)
            putExtra("title",       title)
            putExtra("content",     content)
            putExtra("serviceId",   serviceId)
        }

        try {
            if (Build.VERSION.SDK_INT >= 26) {
                // On API 26+ the service must call startForeground soon after this, which
                // DhAliveService does in onStartCommand.
                context.startForegroundService(intent)
                console.log("DhAlive", "startForegroundService sent ✓")
            } else {
                context.startService(intent)
                console.log("DhAlive", "startService sent ✓")
            }
        } catch (e: Exception) {
            console.log("DhAlive", "openAlive ERROR: $e")
            running = false
            return
        }
    }

    /** 停止后台服务 */
    fun closeAlive(context: Context) {
        console.log("DhAlive", "closeAlive ▶")
        running = false
        context.stopService(Intent(context, DhAliveService::class.java))
    }

    /** 查询服务是否在运行 */
    fun isRunning(context: Context): Boolean {
        console.log("DhAlive", "isRunning=$running")
        // Only the flag is returned and the context is unused; after the process dies the flag
        // starts out false again.
        return running
    }
}
