package uts.sdk.modules.dhQmfpay

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * tn and mode go unchanged to UPPayAssistEx.startPay. callback fires when the launch returns
 * non-zero, or else with the payment app's result.
 */
open class QmfpayCloudPayOptions(
    /**
     * 银联云闪付返回的 TN
     */
    tn: String,
    /**
     * 启动模式
     */
    mode: String,
    /**
     * 支付结果回调
     */
    callback: (resultCode: String, resultInfo: String) -> Unit
) : UTSObject() {
    @JsonNotNull
    open lateinit var tn: String;
    @JsonNotNull
    open lateinit var mode: String;
    open lateinit var callback: (resultCode: String, resultInfo: String) -> Unit;
    init {
        this.tn = tn;
        this.mode = mode;
        this.callback = callback;
    }
}
