/*
 * Typed options for purchase. productId is required and marked JsonNotNull, while appAccountToken
 * and all three callbacks default to null, so a caller may pass any subset of them.
 */
package uts.sdk.modules.dhStorekit

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class PurchaseOptions: UTSObject {

  constructor(@JsonNotNull productId: String, appAccountToken: String? = null, success: ((result: SK2PurchaseResult) -> Unit)? = null, fail: ((fail: StoreKitFail) -> Unit)? = null, complete: (() -> Unit)? = null) {
    this.productId = productId
    this.appAccountToken = appAccountToken
    this.success = success
    this.fail = fail
    this.complete = complete
  }
  /**
   * This field is lateinit with no default, but the constructor assigns it before anything else,
   * so it is initialised on every construction path.
   */
  @JsonNotNull
  open lateinit var productId: String
  open var appAccountToken: String? = null
  open var success: ((result: SK2PurchaseResult) -> Unit)? = null
  open var fail: ((fail: StoreKitFail) -> Unit)? = null
  open var complete: (() -> Unit)? = null
}
