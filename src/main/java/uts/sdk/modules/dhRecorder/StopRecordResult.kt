package uts.sdk.modules.dhRecorder

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 停止录音返回结果
 */
open class StopRecordResult (
  @JsonNotNull
  open var success: Boolean = false,
  /** 临时文件路径 */
  @JsonNotNull
  open var tempFilePath: String,
  /** 总时长 */
  @JsonNotNull
  open var duration: Number,
  /** 总文件大小 */
  @JsonNotNull
  open var fileSize: Number,
  /** 是否被打断 */
  @JsonNotNull
  open var interrupted: Boolean = false
) : UTSObject() {}
