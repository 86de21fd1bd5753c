/*
 * JSON-object form of GetLatestOptions, where reading productId before it is set throws and each
 * callback may stay null.
 */
package uts.sdk.modules.dhStorekit

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class GetLatestOptionsJSONObject : UTSJSONObject() {
    open lateinit var productId: String
    
    open var success: UTSCallback? = null
    
    open var fail: UTSCallback? = null
    
    open var complete: UTSCallback? = null
}
