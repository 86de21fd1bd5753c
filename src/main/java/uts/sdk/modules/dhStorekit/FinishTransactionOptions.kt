/*
 * Typed options for finishing one transaction: transactionId is required and marked @JsonNotNull,
 * and each callback defaults to null.
 */
package uts.sdk.modules.dhStorekit

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class FinishTransactionOptions(
    @JsonNotNull open var transactionId: String,
    open var success: (() -> Unit)? = null,
    open var fail: ((err: StoreKitFail) -> Unit)? = null,
    open var complete: (() -> Unit)? = null
) : UTSObject()
