/*
 * Typed options for a status query on one productId; success receives a SubStatusResult and fail
 * receives a StoreKitFail.
 */
package uts.sdk.modules.dhStorekit

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class GetSubStatusOptions(
    @JsonNotNull open var productId: String,
    open var success: ((data: SubStatusResult) -> Unit)? = null,
    open var fail: ((err: StoreKitFail) -> Unit)? = null,
    open var complete: (() -> Unit)? = null
) : UTSObject()
