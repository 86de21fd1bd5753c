/*
 * Bridges Android apps to two payment paths: the unified pay plugin (sendPayRequest, and
 * aliSafePay on the Alipay channel) and the cloud quick pay assistant (startCloudQuickPay). Both
 * paths report through the request's callback as a code string plus an info string. The plugin
 * path answers from its listener, and the cloud path answers from the app's activity result. The
 * ByJs functions rebuild typed options from JSON objects and wrap each UTSCallback in a lambda, so
 * both entry styles share one implementation. Environment setup and WeChat registration do nothing
 * on Android.
 */
package uts.sdk.modules.dhQmfpay

import android.content.Intent

import com.chinaums.pppay.unify.UnifyPayPlugin
import com.chinaums.pppay.unify.UnifyPayRequest
import com.unionpay.UPPayAssistEx

import io.dcloud.uts.UTSAndroid

val CHANNEL_WEIXIN = "01"

val CHANNEL_ALIPAY = "02"

val CHANNEL_ALIPAY_MINI_PROGRAM = "03"

val CHANNEL_WEIXIN_MINI = "05"

val CHANNEL_ALI_SDK = "06"

/**
 * Result codes are strings handed to callbacks. This file itself only produces ERR_COMM,
 * ERR_PAY_FAIL, and for cloud quick pay's result ERR_OK and ERR_USER_CANCEL.
 */
val ERR_OK = "0000"

val ERR_USER_CANCEL = "1000"

val ERR_PARARM = "1001"

val ERR_SENT_FAILED = "1002"

val ERR_CLIENT_UNINSTALL = "1003"

val ERR_AUTH_DENIED = "005"

val ERR_UNSUPPORT = "006"

val ERR_BAN = "007"

val ERR_ORDER_PROCESS = "2001"

val ERR_ORDER_DUPLICATE = "2002"

val ERR_PAY_FAIL = "2003"

val ERR_COMM = "9999"

fun setPayEnviroment(env: Number) {
    // Android 端为空实现
}
/**
 * Always returns true; the options are never read here.
 */
fun registerWx(_options: QmfpayRegisterWxOptions): Boolean = true
fun sendPayRequest(request: QmfpayRequest) {
    val context = UTSAndroid.getAppContext()
        ?: return request.callback(ERR_COMM, "Android Context 获取失败")
    val listener = QmfpayListenerImpl(request.callback)
    val plugin = UnifyPayPlugin.getInstance(context)
    // The listener is attached before the request is sent, so the plugin already holds this
    // request's callback when a result arrives.
    plugin.setListener(listener)
    val sdkRequest = UnifyPayRequest()
    // payChannel and payData pass through unchanged, e.g. aliSafePay sends channel "02".
    sdkRequest.payChannel = request.payChannel
    sdkRequest.payData = request.payData
    plugin.sendPayRequest(sdkRequest)
}
fun startCloudQuickPay(options: QmfpayCloudPayOptions) {
    val activity = UTSAndroid.getUniActivity()
        ?: return options.callback(ERR_COMM, "Android Activity 获取失败")
    val response = UPPayAssistEx.startPay(activity, null, null, options.tn, options.mode)
    // A non-zero return means the launch failed. On zero, the payment app's activity result
    // carries pay_result (success, fail or cancel), and that answers the callback.
    if (response != 0) {
        options.callback(ERR_PAY_FAIL, "UPPayAssistEx.startPay 启动失败 code=$response")
    } else {
        UTSAndroid.onAppActivityResult(fun (requestCode: Any, resultCode: Any, resultIntent: Any?) {
            // Results with no pay_result extra return early and leave the handler registered, so a
            // later result can still answer the callback.
            val payResult = (resultIntent as Intent?)?.getStringExtra("pay_result") ?: return
            // The handler is removed before mapping, so later activity results no longer reach
            // this callback.
            UTSAndroid.offAppActivityResult()
            // For example, "fail" or any other unknown text maps to ERR_PAY_FAIL, while the raw
            // text is still passed as resultInfo.
            val payResultCode = when (payResult) {
                "success" -> ERR_OK
                "cancel" -> ERR_USER_CANCEL
                else -> ERR_PAY_FAIL
            }
            options.callback(payResultCode, payResult)
        })
    }
}
/**
 * Wraps the payData in a request on CHANNEL_ALIPAY and reuses the unified plugin path, including
 * its ERR_COMM case.
 */
fun aliSafePay(options: QmfpayAliSafePayOptions) {
    sendPayRequest(
        QmfpayRequest(CHANNEL_ALIPAY, options.payData, options.callback)
    )
}
fun setPayEnviromentByJs(env: Number) = setPayEnviroment(env)
/**
 * Copies the five JSON fields into typed options and returns registerWx's result, which is true.
 */
fun registerWxByJs(_options: QmfpayRegisterWxOptionsJSONObject): Boolean {
    val options = QmfpayRegisterWxOptions(
        appId = _options.appId,
        universalLink = _options.universalLink,
        cloudUrlScheme = _options.cloudUrlScheme,
        aliMiniUrlScheme = _options.aliMiniUrlScheme,
        aliSafeUrlScheme = _options.aliSafeUrlScheme
    )
    return registerWx(options)
}
fun sendPayRequestByJs(request: QmfpayRequestJSONObject) {
    // The lambda forwards both strings to the JSON object's UTSCallback, so results from either
    // the listener or an error reach the JS caller.
    sendPayRequest(
        QmfpayRequest(request.payChannel, request.payData) { resultCode: String, resultInfo: String ->
            request.callback(resultCode, resultInfo)
        }
    )
}
fun startCloudQuickPayByJs(options: QmfpayCloudPayOptionsJSONObject) {
    startCloudQuickPay(
        QmfpayCloudPayOptions(options.tn, options.mode) { resultCode: String, resultInfo: String ->
            options.callback(resultCode, resultInfo)
        }
    )
}
fun aliSafePayByJs(options: QmfpayAliSafePayOptionsJSONObject) {
    aliSafePay(
        QmfpayAliSafePayOptions(options.payData) { resultCode: String, resultInfo: String ->
            options.callback(resultCode, resultInfo)
        }
    )
}
