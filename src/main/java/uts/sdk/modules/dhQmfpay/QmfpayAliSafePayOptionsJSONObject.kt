/*
 * JSON-object form of QmfpayAliSafePayOptions; aliSafePayByJs reads both fields, so both must be
 * set.
 */
package uts.sdk.modules.dhQmfpay

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class QmfpayAliSafePayOptionsJSONObject : UTSJSONObject() {
    /**
     * 卡通 SDK 返回的 payData
     */
    open lateinit var payData: String;
    /**
     * 支付结果回调
     */
    open lateinit var callback: UTSCallback;
}
