package uts.sdk.modules.dhStorekit

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/** Subscription renewal status info. */
open class SK2SubscriptionStatus(
    @JsonNotNull
    open var productId: String,
    @JsonNotNull
    open var state: String,
    @JsonNotNull
    open var willAutoRenew: Boolean = false,
    open var autoRenewProductId: String? = null,
    @JsonNotNull
    open var jws: String
) : UTSObject()
