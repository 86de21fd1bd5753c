/*
 * One callback bundle serves getCurrentEntitlements, getUnfinishedTransactions and
 * restorePurchases. success receives a TransactionsResult, and the type carries no query input.
 */
package uts.sdk.modules.dhStorekit

import io.dcloud.uts.UTSObject

open class QueryTransactionsOptions: UTSObject {

  constructor(success: ((result: TransactionsResult) -> Unit)? = null, fail: ((fail: StoreKitFail) -> Unit)? = null, complete: (() -> Unit)? = null) {
    this.success = success
    this.fail = fail
    this.complete = complete
  }
  open var success: ((result: TransactionsResult) -> Unit)? = null
  open var fail: ((fail: StoreKitFail) -> Unit)? = null
  open var complete: (() -> Unit)? = null
}
