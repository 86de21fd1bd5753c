/*
 * Typed options for fetching the latest transaction of one productId; success receives an
 * SK2Transaction and fail receives a StoreKitFail.
 */
package uts.sdk.modules.dhStorekit

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class GetLatestOptions(
    @JsonNotNull open var productId: String,
    open var success: ((SK2Transaction) -> Unit)? = null,
    open var fail: ((err: StoreKitFail) -> Unit)? = null,
    open var complete: (() -> Unit)? = null
) : UTSObject()
