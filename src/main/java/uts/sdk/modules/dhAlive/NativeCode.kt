package uts.sdk.modules.dhAlive

// ── 日志 tag ──────────────────────────────────
private const val LOG_TAG = "DhAlive"

// ── ServiceInfo 前台服务类型常量 ──
// ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK = 2  （API 29+）
// ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE     = 128（API 30+）
private const val FS_TYPE_MEDIA_PLAYBACK = 2
/**
 * These mirror the ServiceInfo values. OR-ing them gives 2 | 128 = 130.
 */
private const val FS_TYPE_MICROPHONE     = 128
