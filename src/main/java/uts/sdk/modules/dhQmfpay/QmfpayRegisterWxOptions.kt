/*
 * Carries five required string settings for registering the pay module; JsonNotNull marks each one
 * as non-null when mapped from JSON.
 */
package uts.sdk.modules.dhQmfpay

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class QmfpayRegisterWxOptions (
  @JsonNotNull
  open var appId: String,
  @JsonNotNull
  open var universalLink: String,
  @JsonNotNull
  open var cloudUrlScheme: String,
  @JsonNotNull
  open var aliMiniUrlScheme: String,
  @JsonNotNull
  open var aliSafeUrlScheme: String
) : UTSObject()
