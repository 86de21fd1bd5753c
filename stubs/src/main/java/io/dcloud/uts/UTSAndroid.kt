// Stand-in for the hybrid-app runtime's Android bridge (the host that loads these plug-ins). The
// host gives it the application context and the current activity, and hands it each activity
// result, which goes to the listener registered with onAppActivityResult until
// offAppActivityResult.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

object UTSAndroid {
    private var appContext: Context? = null
    private var activity: Activity? = null
    private var activityResultListener: ((requestCode: Int, resultCode: Int, data: Intent?) -> Unit)? = null

    /** Called by the host when the app starts. */
    fun setAppContext(context: Context?) {
        appContext = context
    }

    /** Called by the host whenever its current activity changes. */
    fun setUniActivity(activity: Activity?) {
        this.activity = activity
    }

    /** Called by the host with each result its activity receives. */
    fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activityResultListener?.invoke(requestCode, resultCode, data)
    }

    fun getAppContext(): Context? = appContext

    fun getUniActivity(): Activity? = activity

    fun onAppActivityResult(listener: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) {
        activityResultListener = listener
    }

    fun offAppActivityResult() {
        activityResultListener = null
    }

    /** The modules ask only for "main": its blocks run on the main looper. */
    fun getDispatcher(name: String): Dispatcher = Dispatcher()

    class Dispatcher {
        private val handler = Handler(Looper.getMainLooper())

        fun async(block: () -> Unit) {
            handler.post(block)
        }
    }
}
