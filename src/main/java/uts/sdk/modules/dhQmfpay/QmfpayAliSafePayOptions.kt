/*
 * Typed options for aliSafePay: the payData string, which becomes the request's payData, and a
 * two-string result callback, both assigned in init.
 */
package uts.sdk.modules.dhQmfpay

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class QmfpayAliSafePayOptions(
    /**
     * 卡通 SDK 返回的 payData
     */
    payData: String,
    /**
     * 支付结果回调
     */
    callback: (resultCode: String, resultInfo: String) -> Unit
) : UTSObject() {
    @JsonNotNull
    open lateinit var payData: String;
    open lateinit var callback: (resultCode: String, resultInfo: String) -> Unit;
    init {
        this.payData = payData;
        this.callback = callback;
    }
}
