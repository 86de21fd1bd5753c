package uts.sdk.modules.dhStorekit

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/** Purchase result with an optional transaction. */
open class SK2PurchaseResult(
    @JsonNotNull
    open var state: String,
    open var transaction: SK2Transaction? = null
) : UTSObject()
