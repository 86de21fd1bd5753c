/*
 * JS-side options shared by the three transaction-query ByJs functions. It holds callbacks only,
 * and each one is null until assigned.
 */
package uts.sdk.modules.dhStorekit

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class QueryTransactionsOptionsJSONObject: UTSJSONObject {
  constructor(): super() {
      success = null
      fail = null
      complete = null
  }
  open var success: UTSCallback? = null
  open var fail: UTSCallback? = null
  open var complete: UTSCallback? = null
}
