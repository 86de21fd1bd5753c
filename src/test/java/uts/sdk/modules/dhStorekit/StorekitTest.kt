/*
 * Confirms that on this platform every StoreKit call fails with 9020001 and the registered "not
 * supported" message. Each call reports to fail, and then to complete where one is supplied, and
 * isSupportedByJs returns false. The second test checks that StoreKitFailImpl builds errMsg from
 * the text registered for its code plus any detail, and that code 1 yields an empty message.
 */
package uts.sdk.modules.dhStorekit

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSCallback
import io.dcloud.uts._uA
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class StorekitTest {
    private val events = ArrayList<String>()
    private val fail = object : UTSCallback() {
        override fun invoke(vararg args: Any?): Any? {
            val err = args[0] as StoreKitFailImpl
            return events.add("fail ${err.errCode} ${err.errSubject} ${err.errMsg}")
        }
    }
    private val complete = object : UTSCallback() {
        override fun invoke(vararg args: Any?): Any? = events.add("complete")
    }

    @Test
    fun everyCallReportsNotSupported() {
        getProductsByJs(GetProductsOptionsJSONObject().also { it.productIds = _uA("pro"); it.fail = fail; it.complete = complete })
        getSubscriptionStatusByJs(GetSubStatusOptionsJSONObject().also { it.productId = "pro"; it.fail = fail })
        restorePurchasesByJs(QueryTransactionsOptionsJSONObject().also { it.fail = fail })
        val notSupported = "fail 9020001 dh-storekit 当前平台或系统不支持（需 iOS 15+）"
        // Only the first call supplies complete, so "complete" appears once, right after the first
        // failure.
        assertEquals(listOf(notSupported, "complete", notSupported, notSupported), events)
        assertFalse(isSupportedByJs())
    }

    @Test
    fun detailFollowsTheRegisteredMessage() {
        // The detail is appended after the registered text for 9020003.
        assertEquals("商品不存在: pro", StoreKitFailImpl(9020003, "pro").errMsg)
        assertEquals("", (StoreKitFailImpl(1) as UniError).errMsg)
    }
}
