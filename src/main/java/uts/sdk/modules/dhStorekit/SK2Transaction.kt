package uts.sdk.modules.dhStorekit

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/** Serializable transaction. */
open class SK2Transaction(
    @JsonNotNull
    open var transactionId: String,
    @JsonNotNull
    open var originalTransactionId: String,
    @JsonNotNull
    open var productId: String,
    @JsonNotNull
    open var productType: String,
    @JsonNotNull
    open var purchaseDate: Number,
    @JsonNotNull
    open var originalPurchaseDate: Number,
    open var expirationDate: Number? = null,
    @JsonNotNull
    open var quantity: Number,
    @JsonNotNull
    open var ownershipType: String,
    @JsonNotNull
    open var environment: String,
    open var appAccountToken: String? = null,
    @JsonNotNull
    open var isUpgraded: Boolean = false,
    open var revocationDate: Number? = null,
    @JsonNotNull
    open var jws: String
) : UTSObject()
