/*
 * Builds a recorder error from a code, taking its message from recorderErrors, or an empty message
 * when the code has no entry.
 */
package uts.sdk.modules.dhRecorder

import io.dcloud.uniapp.UniError

open class RecorderFailImpl : UniError, RecorderFail {
	override lateinit var errCode: Number
	constructor(errCode: Number) : super() {
        this.setErrSubject(uniErrorSubject)
        this.errCode = errCode
        this.setErrMsg(recorderErrors[errCode] ?: "")
    }
}
