/*
 * JSON-object form of the same five registration settings; each lateinit field throws if it is
 * read before being assigned.
 */
package uts.sdk.modules.dhQmfpay

import io.dcloud.uts.UTSJSONObject

open class QmfpayRegisterWxOptionsJSONObject() : UTSJSONObject() {
    lateinit open var appId: String
    lateinit open var universalLink: String
    lateinit open var cloudUrlScheme: String
    lateinit open var aliMiniUrlScheme: String
    lateinit open var aliSafeUrlScheme: String
}
