/*
 * Typed callbacks for showManageSubscriptions. Neither success nor complete takes an argument,
 * fail receives a StoreKitFail, and all three default to null.
 */
package uts.sdk.modules.dhStorekit

import io.dcloud.uts.UTSObject

open class ManageSubscriptionsOptions: UTSObject {

  constructor(success: (() -> Unit)? = null, fail: ((fail: StoreKitFail) -> Unit)? = null, complete: (() -> Unit)? = null) {
    this.success = success
    this.fail = fail
    this.complete = complete
  }
  open var success: (() -> Unit)? = null
  open var fail: ((fail: StoreKitFail) -> Unit)? = null
  open var complete: (() -> Unit)? = null
}
