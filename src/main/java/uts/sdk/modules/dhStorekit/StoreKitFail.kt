package uts.sdk.modules.dhStorekit

import io.dcloud.uniapp.IUniError

/** StoreKit error with a numeric error code. */
interface StoreKitFail : IUniError {
    /**
     * Implementations must supply a numeric code, which StoreKitFailImpl uses to look up errMsg.
     */
    override var errCode: Number
}
