/*
 * JSON-object form of FinishTransactionOptions, where transactionId is lateinit and the callbacks
 * are nullable, untyped UTSCallback values.
 */
package uts.sdk.modules.dhStorekit

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class FinishTransactionOptionsJSONObject : UTSJSONObject() {
    open lateinit var transactionId: String
    
    open var success: UTSCallback? = null
    
    open var fail: UTSCallback? = null
    
    open var complete: UTSCallback? = null
}
