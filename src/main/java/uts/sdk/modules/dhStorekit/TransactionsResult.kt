package uts.sdk.modules.dhStorekit

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/** List of transactions. */
open class TransactionsResult(
    @JsonNotNull
    open var transactions: UTSArray<SK2Transaction>
) : UTSObject()
