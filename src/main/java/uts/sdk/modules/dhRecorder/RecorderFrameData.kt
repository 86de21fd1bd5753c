package uts.sdk.modules.dhRecorder

import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/** 音频帧数据结构 */
open class RecorderFrameData (
  open var frameBuffer: ArrayBuffer ? = null,
  open var base64: String? = null,
  @JsonNotNull
  open var isLastFrame: Boolean = false,
  @JsonNotNull
  open var decibel: Number
) : UTSObject() {}
