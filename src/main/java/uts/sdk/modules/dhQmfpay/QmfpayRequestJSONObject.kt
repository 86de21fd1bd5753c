/*
 * JSON-object form of a payment request, holding the callback as an untyped UTSCallback.
 */
package uts.sdk.modules.dhQmfpay

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class QmfpayRequestJSONObject() : UTSJSONObject() {
    lateinit open var payChannel: String
    lateinit open var payData: String
    lateinit open var callback: UTSCallback
}
