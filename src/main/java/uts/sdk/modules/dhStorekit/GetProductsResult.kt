/*
 * The value handed to GetProductsOptions.success, carrying a required array of SK2Product entries
 * that is marked @JsonNotNull.
 */
package uts.sdk.modules.dhStorekit

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class GetProductsResult(
    @JsonNotNull open var products: UTSArray<SK2Product>
) : UTSObject()
