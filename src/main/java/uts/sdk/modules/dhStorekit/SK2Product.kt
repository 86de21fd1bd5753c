package uts.sdk.modules.dhStorekit

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/** Serializable product info. */
open class SK2Product(
    @JsonNotNull
    open var id: String,
    @JsonNotNull
    open var type: String,
    @JsonNotNull
    open var displayName: String,
    @JsonNotNull
    open var desc: String,
    @JsonNotNull
    open var displayPrice: String,
    @JsonNotNull
    open var price: String,
    @JsonNotNull
    open var currencyCode: String,
    open var subscriptionGroupId: String? = null,
    open var subscriptionPeriod: SK2SubscriptionPeriod? = null
) : UTSObject()
