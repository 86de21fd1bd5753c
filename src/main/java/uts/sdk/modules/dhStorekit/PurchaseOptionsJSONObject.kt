/*
 * JS-side purchase options that purchaseByJs reads. It copies productId and appAccountToken as
 * they are and wraps each UTSCallback field.
 */
package uts.sdk.modules.dhStorekit

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class PurchaseOptionsJSONObject: UTSJSONObject {
  constructor(): super() {
      appAccountToken = null
      success = null
      fail = null
      complete = null
  }
  /**
   * The no-argument constructor never sets this field, so reading it before it has been filled
   * throws UninitializedPropertyAccessException.
   */
  open lateinit var productId: String
  open var appAccountToken: String? = null
  open var success: UTSCallback? = null
  open var fail: UTSCallback? = null
  open var complete: UTSCallback? = null
}
