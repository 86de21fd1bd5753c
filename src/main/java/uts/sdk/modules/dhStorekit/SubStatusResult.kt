package uts.sdk.modules.dhStorekit

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/** Subscription status result. */
open class SubStatusResult(
    @JsonNotNull
    open var statuses: UTSArray<SK2SubscriptionStatus>
) : UTSObject()
