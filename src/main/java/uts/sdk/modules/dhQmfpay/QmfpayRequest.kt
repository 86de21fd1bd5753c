/*
 * One payment request: channel and payload strings, plus a callback that receives an error code
 * and message.
 */
package uts.sdk.modules.dhQmfpay

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class QmfpayRequest (
    @JsonNotNull
    open var payChannel: String,
    @JsonNotNull
    open var payData: String,
    open var callback: (errCode: String, errMsg: String) -> Unit
) : UTSObject()
