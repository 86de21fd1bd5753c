/*
 * Adapts a two-string Kotlin callback to UnifyPayListener, forwarding each onResult call
 * unchanged; sendPayRequest installs it.
 */
package uts.sdk.modules.dhQmfpay

import com.chinaums.pppay.unify.UnifyPayListener

open class QmfpayListenerImpl(cb: (resultCode: String, resultInfo: String) -> Unit) : UnifyPayListener {
    private var callback: (resultCode: String, resultInfo: String) -> Unit = cb
    override fun onResult(resultCode: String, resultInfo: String) {
        callback(resultCode, resultInfo)
    }
}
