/*
 * JSON-object form of GetSubStatusOptions, where productId must be assigned before it is read and
 * the callbacks default to null.
 */
package uts.sdk.modules.dhStorekit

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class GetSubStatusOptionsJSONObject : UTSJSONObject() {
    open lateinit var productId: String
    
    open var success: UTSCallback? = null
    
    open var fail: UTSCallback? = null
    
    open var complete: UTSCallback? = null
}
