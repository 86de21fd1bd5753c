/*
 * Holds the options for sharing a URL as a JSON-backed object: a required url, optional text
 * fields, an optional target package, excluded activity types and three optional callbacks.
 */
package uts.sdk.modules.dhShare

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class ShareUrlOptionsJSONObject : UTSJSONObject() {
    /**
     * This is lateinit, so reading url before it is assigned throws instead of returning null.
     */
    open lateinit var url: String
    
    open var title: String? = null
    
    open var text: String? = null
    
    open var subject: String? = null
    
    open var chooserTitle: String? = null
    
    open var targetPackage: String? = null

    open var success: UTSCallback? = null

    open var fail: UTSCallback? = null

    open var complete: UTSCallback? = null

    open var excludedActivityTypes: UTSArray<String>? = null
}
