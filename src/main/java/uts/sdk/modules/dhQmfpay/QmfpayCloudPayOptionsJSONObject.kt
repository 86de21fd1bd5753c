/*
 * JSON-object form of the cloud quick pay options; startCloudQuickPayByJs copies tn and mode and
 * forwards callback results.
 */
package uts.sdk.modules.dhQmfpay

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class QmfpayCloudPayOptionsJSONObject : UTSJSONObject() {
    /**
     * 银联云闪付返回的 TN
     */
    open lateinit var tn: String;
    /**
     * 启动模式
     */
    open lateinit var mode: String;
    /**
     * 支付结果回调
     */
    open lateinit var callback: UTSCallback;
}
