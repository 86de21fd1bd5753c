/*
 * Exposes keep-alive start, stop and status, plus battery-optimization checks, as top-level
 * functions that each take the application context from UTSAndroid. openAliveService merges caller
 * options over defaults and hands them to CactusWrapper. The ByJs functions forward to the plain
 * versions, converting the JSON options object first.
 */
package uts.sdk.modules.dhAlive

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console

/**
 * 启动后台保活服务
 */
fun openAliveService(options: AliveOptions?) {
    val context = UTSAndroid.getAppContext() as Context
    console.log("openAliveService")
    
    // Defaults used for any option that is null or absent; they equal DhAliveService's own
    // fallbacks.
    var channelId = "dh_alive_channel"
    var channelName = "后台服务"
    var title = "后台运行中"
    var content = "服务运行中"
    var serviceId: Number = 10001
    
    options?.let {
        it.channelId?.let { channelId = it }
        it.channelName?.let { channelName = it }
        it.title?.let { title = it }
        it.content?.let { content = it }
        it.notificationId?.let { serviceId = it }
    }
    
    // notificationId is a Number and is narrowed with toInt here, becoming both the service ID and
    // the notification ID.
    CactusWrapper.openAlive(context, channelId, channelName, title, content, serviceId.toInt())
}

/**
 * 停止后台保活服务
 */
fun closeAliveService() {
    val context = UTSAndroid.getAppContext() as Context
    CactusWrapper.closeAlive(context)
}

/**
 * 检查保活服务是否运行中
 */
fun isAliveRunning(): Boolean {
    val context = UTSAndroid.getAppContext() as Context
    return CactusWrapper.isRunning(context)
}

// ── 电池优化 ─────────────────────────────

/**
 * 检查应用是否已加入电池优化白名单（不受 Doze 限制）
 */
fun isIgnoringBatteryOptimizations(): Boolean {
    val context = UTSAndroid.getAppContext() as Context
    val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
    return powerManager.isIgnoringBatteryOptimizations(context.packageName)
}

/**
 * 弹出系统电池优化设置页面，引导用户将本应用加入白名单
 */
fun requestIgnoreBatteryOptimizations() {
    val context = UTSAndroid.getAppContext() as Context
    try {
        // Asks for the exemption for this package directly; if the intent cannot start, the catch
        // opens the general list instead.
        val intent = Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
            data = Uri.parse("package:${context.packageName}")
            // Needed because the application context has no activity task to join.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    } catch (e: Throwable) {
        // 直接跳转失败时，降级到电池优化列表
        try {
            val intent = Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        } catch (_: Throwable) {}
    }
}

// ── JS 导出 ─────────────────────────────────────────────

fun openAliveServiceByJs(options: AliveOptionsJSONObject?) {
    // Null options stay null, so every default in openAliveService applies.
    openAliveService(options?.let { AliveOptions(it.channelId, it.channelName, it.title, it.content, it.notificationId) })
}

fun closeAliveServiceByJs() {
    closeAliveService()
}

fun isAliveRunningByJs(): Boolean {
    return isAliveRunning()
}

fun isIgnoringBatteryOptimizationsByJs(): Boolean {
    return isIgnoringBatteryOptimizations()
}

fun requestIgnoreBatteryOptimizationsByJs() {
    requestIgnoreBatteryOptimizations()
}
