package uts.sdk.modules.dhRecorder

import io.dcloud.uts.UTSObject

/**
 * 录音配置接口
 */
open class RecorderOptions (
  /** 录音采样率 */
  open var sampleRate: Number? = null,
  /** 录音通道数 */
  open var numberOfChannels: Number? = null,
  /** 音频位深度 */
  open var bitsPerSample: Number? = null,
  /** 每个缓冲区包含的样本帧数 */
  open var frameSize: Number? = null,
  /** 录音格式 */
  open var format: String? = null,
  /** 是否显示通知 */
  open var showNotification: Boolean? = null,
  /** 通知标题 */
  open var notificationName: String? = null,
  /** 通知内容文本 */
  open var notificationText: String? = null,
  /** Android 录音输出音频的作用范围 */
  open var androidOutputScope: String? = null,
  /** 是否隔离扬声器 */
  open var isolateSpeaker: Boolean? = null,
  /** 是否与其他声音混合 */
  open var mixWithOthers: Boolean? = null
) : UTSObject() {}
