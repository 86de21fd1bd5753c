/*
 * Exposes a StoreKit-style purchase API that, on this platform, always reports itself as
 * unsupported. Each operation takes an options object with optional success, fail and complete
 * callbacks. Here every operation calls fail with code 9020001 and then complete, so success never
 * runs. The ByJs functions are the JS entry points: they copy fields from a JSON options object
 * and wrap its UTSCallback fields in typed lambdas before delegating. isSupported returns false,
 * and the observing and code-redemption calls do nothing.
 */
package uts.sdk.modules.dhStorekit

import io.dcloud.uts.Map
import io.dcloud.uts.UTSCallback
import io.dcloud.uts._uA

// 错误主题 + 错误码表
val UniErrorSubject = "dh-storekit"

/**
 * Maps each numeric error code to its message, with one entry per code from 9020001 through
 * 9020010. Every operation here fails with 9020001, which the table pairs with the not-supported
 * message.
 */
val StoreKitErrors: Map<Number, String> = Map(_uA(
  _uA(9020001, "当前平台或系统不支持（需 iOS 15+）"),
  _uA(9020002, "商品查询失败"),
  _uA(9020003, "商品不存在"),
  _uA(9020004, "用户取消"),
  _uA(9020005, "购买待处理（等待外部审批/验证）"),
  _uA(9020006, "交易验签失败"),
  _uA(9020007, "购买失败"),
  _uA(9020008, "完成交易失败"),
  _uA(9020009, "恢复购买失败"),
  _uA(9020010, "系统页展示失败"),
))

/**
 * The order is fail first, then complete, and both run synchronously before the function returns.
 * Because of the safe calls, a caller that leaves either callback null simply gets nothing for it.
 * The other operations below follow the same pattern.
 */
fun getProducts(options: GetProductsOptions) {
  options.fail?.invoke(StoreKitFailImpl(9020001))
  options.complete?.invoke()
}

fun purchase(options: PurchaseOptions) {
  options.fail?.invoke(StoreKitFailImpl(9020001))
  options.complete?.invoke()
}

fun finishTransaction(options: FinishTransactionOptions) {
  options.fail?.invoke(StoreKitFailImpl(9020001))
  options.complete?.invoke()
}

fun getCurrentEntitlements(options: QueryTransactionsOptions) {
  options.fail?.invoke(StoreKitFailImpl(9020001))
  options.complete?.invoke()
}

fun getLatestTransaction(options: GetLatestOptions) {
  options.fail?.invoke(StoreKitFailImpl(9020001))
  options.complete?.invoke()
}

fun getSubscriptionStatus(options: GetSubStatusOptions) {
  options.fail?.invoke(StoreKitFailImpl(9020001))
  options.complete?.invoke()
}

fun getUnfinishedTransactions(options: QueryTransactionsOptions) {
  options.fail?.invoke(StoreKitFailImpl(9020001))
  options.complete?.invoke()
}

fun restorePurchases(options: QueryTransactionsOptions) {
  options.fail?.invoke(StoreKitFailImpl(9020001))
  options.complete?.invoke()
}

/** 管理订阅（iOS 15+ 系统订阅管理页） */
fun showManageSubscriptions(options: ManageSubscriptionsOptions) {
  // Like the other operations, this reports unsupported instead of opening any system page.
  options.fail?.invoke(StoreKitFailImpl(9020001))
  options.complete?.invoke()
}

// ====== JS 调用入口 ======

fun isSupportedByJs(): Boolean {
  // This delegates to isSupported, which is hard-wired to false, so JS callers always see false.
  return isSupported()
}

fun startObservingByJs(_onUpdate: UTSCallback) {
  // 复用已绑定的 JS 函数，没有则包装一次
  val fnJS = if (_onUpdate.fnJS != null) {
    _onUpdate.fnJS
  } else {
    // The wrapper forwards each transaction to the JS callback through invoke. It is stored on the
    // callback itself, so a later call with the same UTSCallback reuses this exact function
    // instead of creating a new one.
    _onUpdate.fnJS = fun(transaction: SK2Transaction) {
      _onUpdate.invoke(transaction)
    }
    _onUpdate.fnJS
  }
  // fnJS is loosely typed, so it is cast to the listener shape that startObserving expects.
  // startObserving currently ignores the listener.
  startObserving(fnJS as (tx: SK2Transaction) -> Unit)
}

fun stopObservingByJs() {
  stopObserving()
}

/**
 * The adapters only forward calls, so JS sees exactly what getProducts emits: fail with code
 * 9020001, then complete.
 */
fun getProductsByJs(options: GetProductsOptionsJSONObject) {
  getProducts(GetProductsOptions(productIds = options.productIds, success = fun(result: GetProductsResult){
    options.success?.invoke(result)
  }, fail = fun(fail: StoreKitFail){
    options.fail?.invoke(fail)
  }, complete = fun(){
    options.complete?.invoke()
  }))
}

fun purchaseByJs(options: PurchaseOptionsJSONObject) {
  // appAccountToken is passed through unchanged, including null.
  purchase(PurchaseOptions(productId = options.productId, appAccountToken = options.appAccountToken, success = fun(result: SK2PurchaseResult){
    options.success?.invoke(result)
  }, fail = fun(fail: StoreKitFail){
    options.fail?.invoke(fail)
  }, complete = fun(){
    options.complete?.invoke()
  }))
}

// success 回调无入参
fun finishTransactionByJs(options: FinishTransactionOptionsJSONObject) {
  finishTransaction(FinishTransactionOptions(transactionId = options.transactionId, success = fun(){
    options.success?.invoke()
  }, fail = fun(fail: StoreKitFail){
    options.fail?.invoke(fail)
  }, complete = fun(){
    options.complete?.invoke()
  }))
}

fun getCurrentEntitlementsByJs(options: QueryTransactionsOptionsJSONObject) {
  getCurrentEntitlements(QueryTransactionsOptions(success = fun(result: TransactionsResult){
    options.success?.invoke(result)
  }, fail = fun(fail: StoreKitFail){
    options.fail?.invoke(fail)
  }, complete = fun(){
    options.complete?.invoke()
  }))
}

fun getLatestTransactionByJs(options: GetLatestOptionsJSONObject) {
  // success takes a nullable transaction and passes null through to JS unchanged.
  getLatestTransaction(GetLatestOptions(productId = options.productId, success = fun(transaction: SK2Transaction?){
    options.success?.invoke(transaction)
  }, fail = fun(fail: StoreKitFail){
    options.fail?.invoke(fail)
  }, complete = fun(){
    options.complete?.invoke()
  }))
}

fun getSubscriptionStatusByJs(options: GetSubStatusOptionsJSONObject) {
  getSubscriptionStatus(GetSubStatusOptions(productId = options.productId, success = fun(result: SubStatusResult?){
    options.success?.invoke(result)
  }, fail = fun(fail: StoreKitFail){
    options.fail?.invoke(fail)
  }, complete = fun(){
    options.complete?.invoke()
  }))
}

fun getUnfinishedTransactionsByJs(options: QueryTransactionsOptionsJSONObject) {
  getUnfinishedTransactions(QueryTransactionsOptions(success = fun(result: TransactionsResult){
    options.success?.invoke(result)
  }, fail = fun(fail: StoreKitFail){
    options.fail?.invoke(fail)
  }, complete = fun(){
    options.complete?.invoke()
  }))
}

fun restorePurchasesByJs(options: QueryTransactionsOptionsJSONObject) {
  restorePurchases(QueryTransactionsOptions(success = fun(result: TransactionsResult){
    options.success?.invoke(result)
  }, fail = fun(fail: StoreKitFail){
    options.fail?.invoke(fail)
  }, complete = fun(){
    options.complete?.invoke()
  }))
}

// success 回调无入参
fun showManageSubscriptionsByJs(options: ManageSubscriptionsOptionsJSONObject) {
  showManageSubscriptions(ManageSubscriptionsOptions(success = fun(){
    options.success?.invoke()
  }, fail = fun(fail: StoreKitFail){
    options.fail?.invoke(fail)
  }, complete = fun(){
    options.complete?.invoke()
  }))
}

/**
 * This delegates to presentCodeRedemptionSheet, whose body is empty, so the call returns without
 * showing anything.
 */
fun presentCodeRedemptionSheetByJs() {
  presentCodeRedemptionSheet()
}

/** 当前是否支持（当前平台始终为 false） */
fun isSupported(): Boolean { return false }

/** 展示兑换码页面（当前平台无操作） */
fun presentCodeRedemptionSheet() {
}

/** 开始监听交易更新 */
fun startObserving(_onUpdate: (tx: SK2Transaction) -> Unit) {
}

/** 停止监听交易更新 */
fun stopObserving() {
}
