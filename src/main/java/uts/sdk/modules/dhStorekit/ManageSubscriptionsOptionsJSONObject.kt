/*
 * JS-side counterpart of ManageSubscriptionsOptions. showManageSubscriptionsByJs wraps each raw
 * UTSCallback field here in a typed lambda.
 */
package uts.sdk.modules.dhStorekit

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class ManageSubscriptionsOptionsJSONObject: UTSJSONObject {
  constructor(): super() {
      success = null
      fail = null
      complete = null
  }
  open var success: UTSCallback? = null
  open var fail: UTSCallback? = null
  open var complete: UTSCallback? = null
}
