/*
 * Checks shareUrlByJs against a started Robolectric Activity, reading the launched intents through
 * the shadow's nextStartedActivity. JsCalls records each success, fail and complete call as a
 * string, showing a ShareUrlFailImpl as its subject, code and message. One list comparison
 * therefore checks both the order and the content of the callbacks. share fills in a default URL
 * and all three callbacks, then lets each test override fields.
 */
package uts.sdk.modules.dhShare

import android.app.Activity
import android.content.Intent
import io.dcloud.uts.UTSAndroid
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.JsCalls

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private lateinit var activity: Activity
    private val calls = JsCalls { if (it is ShareUrlFailImpl) "${it.errSubject} ${it.errCode} ${it.errMsg}" else it.toString() }
    private fun js(name: String) = calls.fn(name)

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.setUniActivity(activity)
    }

    private fun share(configure: (ShareUrlOptionsJSONObject) -> Unit) = shareUrlByJs(ShareUrlOptionsJSONObject().also {
        it.url = "https://example.com/a"
        it.success = js("success"); it.fail = js("fail"); it.complete = js("complete")
        configure(it)
    })

    @Test
    fun sharesTheUrlThroughAChooserOrToOneApp() {
        // Without targetPackage the SEND intent is wrapped in a chooser titled with chooserTitle,
        // and the text and URL are joined by a newline.
        share { it.text = "Look"; it.subject = "Subject"; it.title = "Title"; it.chooserTitle = "Share with" }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Share with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals("Look\nhttps://example.com/a", send.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Title", send.getStringExtra(Intent.EXTRA_TITLE))

        // With targetPackage the intent is started directly for that package, and with no text
        // given it carries only the URL.
        share { it.targetPackage = "com.example.chat" }
        val direct = shadowOf(activity).nextStartedActivity
        assertEquals("com.example.chat", direct.`package`)
        assertEquals("https://example.com/a", direct.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(listOf("success()", "complete()", "success()", "complete()"), calls)
    }

    @Test
    fun emptyUrlOrNoActivityFails() {
        // An empty URL fails with 8030001; with no activity the call fails with 8030002. Each fail
        // is followed by complete.
        share { it.url = "" }
        UTSAndroid.setUniActivity(null)
        share {}
        assertEquals(listOf("fail(dh-share 8030001 分享链接不能为空)", "complete()", "fail(dh-share 8030002 Activity 获取失败)", "complete()"), calls)
    }
}
