package uts.sdk.modules.dhStorekit

import io.dcloud.uniapp.UniError

/**
 * StoreKit error. errMsg is the base message registered for the error code,
 * followed by ": <detail>" when a detail is given.
 */
open class StoreKitFailImpl(
    errCode: Number,
    detail: String = ""
) : UniError(), StoreKitFail {
    override lateinit var errCode: Number
    init {
        this.errSubject = UniErrorSubject
        this.errCode = errCode
        // An unregistered code gives an empty base, so errMsg becomes ": <detail>", or empty when
        // there is no detail.
        val base = StoreKitErrors[errCode] ?: "";
        this.errMsg = if (detail.length > 0) {
            "${base}: ${detail}"
        } else {
            base
        }
    }
}
