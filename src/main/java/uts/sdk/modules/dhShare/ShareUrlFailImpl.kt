/*
 * Builds the share failure value: subject from UniErrorSubject, the given code, and its
 * ShareUrlErrors message, or empty text when the code is unmapped.
 */
package uts.sdk.modules.dhShare

import io.dcloud.uniapp.IUniError
import io.dcloud.uniapp.UniError

open class ShareUrlFailImpl(errCode: Number) : UniError(), IUniError {
    override lateinit var errCode: Number
    init {
        this.errSubject = UniErrorSubject
        this.errCode = errCode
        this.errMsg = ShareUrlErrors[errCode] ?: ""
    }
}
