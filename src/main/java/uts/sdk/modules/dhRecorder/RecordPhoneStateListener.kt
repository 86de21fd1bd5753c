/*
 * Stops an active recording when a phone call rings or is answered, reporting error 8010006 first.
 */
package uts.sdk.modules.dhRecorder

import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

open class RecordPhoneStateListener : PhoneStateListener() {
	override fun onCallStateChanged(state: Int, incomingNumber: String?): Unit {
        if (isRecording) {
            // Only ringing and off-hook states act; idle is ignored, so the end of a call does
            // nothing here.
            if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
                notifyError(8010006, "录音被电话中断")
                recorderManagerInstance?.saveInterruptedAndStop()
                // Passes false for both release flags.
                releaseRecordResources(isAudioFocusAbandoned = false, isPhoneListenerUnregistered = false)
            }
        }
	}
}
