package uts.sdk.modules.dhStorekit

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/** Subscription period. */
open class SK2SubscriptionPeriod(
    @JsonNotNull
    open var unit: String,
    @JsonNotNull
    open var value: Number
) : UTSObject()
