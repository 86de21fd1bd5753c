/*
 * JSON-object form of GetProductsOptions, where productIds is lateinit and throws if read unset,
 * while the three callbacks may remain null.
 */
package uts.sdk.modules.dhStorekit

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class GetProductsOptionsJSONObject : UTSJSONObject() {
    open lateinit var productIds: UTSArray<String>
    
    open var success: UTSCallback? = null
    
    open var fail: UTSCallback? = null
    
    open var complete: UTSCallback? = null
}
