/*
 * Typed options for requesting products by a required productIds array; success receives a
 * GetProductsResult, fail receives a StoreKitFail, and complete takes no arguments.
 */
package uts.sdk.modules.dhStorekit

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class GetProductsOptions(
    @JsonNotNull open var productIds: UTSArray<String>,
    open var success: ((data: GetProductsResult) -> Unit)? = null,
    open var fail: ((err: StoreKitFail) -> Unit)? = null,
    open var complete: (() -> Unit)? = null
) : UTSObject()
