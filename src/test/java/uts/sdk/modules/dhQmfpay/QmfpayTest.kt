/*
 * Exercises the JS-facing pay entry points under Robolectric by recording the arguments of every
 * callback call in results, so tests can check the code at index 0 and the text at index 1. setUp
 * installs an application context and a started Activity before each test. Individual tests then
 * clear one of them to reach the error branches. UPPayAssistEx.startResult is set through the
 * class, so it is shared across tests, and the test that changes it restores it in finally.
 */
package uts.sdk.modules.dhQmfpay

import android.app.Activity
import android.content.Intent
import com.unionpay.UPPayAssistEx
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class QmfpayTest {
    /**
     * One entry per callback call, holding that call's arguments in order.
     */
    private val results = ArrayList<List<Any?>>()
    private val callback = object : UTSCallback() {
        override fun invoke(vararg args: Any?): Any? = results.add(args.toList())
    }

    @Before
    fun setUp() {
        UTSAndroid.setAppContext(RuntimeEnvironment.getApplication())
        UTSAndroid.setUniActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
    }

    @Test
    fun unpaidAnswerReachesThePayCallback() {
        sendPayRequestByJs(QmfpayRequestJSONObject().also { it.payChannel = CHANNEL_WEIXIN; it.payData = "{}"; it.callback = callback })
        aliSafePayByJs(QmfpayAliSafePayOptionsJSONObject().also { it.payData = "{}"; it.callback = callback })
        assertEquals(listOf(ERR_PAY_FAIL, ERR_PAY_FAIL), results.map { it[0] })
        // UnifyPayPlugin.sendPayRequest answers with code "2003" and puts the request's payChannel
        // into its info text. So the second answer naming CHANNEL_ALIPAY shows that aliSafePayByJs
        // sends on that channel without being given one.
        assertTrue((results[1][1] as String).contains(CHANNEL_ALIPAY))
    }

    @Test
    fun cloudQuickPayThatCannotStartFails() {
        // With the default startResult the payment app cannot start, and the test expects
        // ERR_PAY_FAIL; once the activity is cleared the same call is expected to fail with
        // ERR_COMM instead.
        startCloudQuickPayByJs(QmfpayCloudPayOptionsJSONObject().also { it.tn = "tn"; it.mode = "00"; it.callback = callback })
        assertEquals(ERR_PAY_FAIL, results.single()[0])
        UTSAndroid.setUniActivity(null)
        startCloudQuickPayByJs(QmfpayCloudPayOptionsJSONObject().also { it.tn = "tn"; it.mode = "00"; it.callback = callback })
        assertEquals(ERR_COMM, results[1][0])
    }

    @Test
    fun cloudQuickPayAnswersWithThePaymentAppsResult() {
        // A start result of 0 lets the launch go through, so no answer is given until an activity
        // result arrives.
        UPPayAssistEx.startResult = 0
        try {
            startCloudQuickPayByJs(QmfpayCloudPayOptionsJSONObject().also { it.tn = "tn"; it.mode = "00"; it.callback = callback })
            assertTrue(results.isEmpty())
            // The answer comes from request code 10 and the "pay_result" extra: "cancel" must map
            // to ERR_USER_CANCEL, with the raw value passed on as the second argument.
            UTSAndroid.dispatchActivityResult(10, Activity.RESULT_OK, Intent().putExtra("pay_result", "cancel"))
            assertEquals(listOf(ERR_USER_CANCEL, "cancel"), results.single())
        } finally {
            UPPayAssistEx.startResult = -1
        }
    }

    @Test
    fun noContextAnswersTheCommonError() {
        // Without an application context the request is expected to stop with ERR_COMM and a
        // single callback.
        UTSAndroid.setAppContext(null)
        sendPayRequestByJs(QmfpayRequestJSONObject().also { it.payChannel = CHANNEL_WEIXIN; it.payData = "{}"; it.callback = callback })
        assertEquals(ERR_COMM, results.single()[0])
    }
}
