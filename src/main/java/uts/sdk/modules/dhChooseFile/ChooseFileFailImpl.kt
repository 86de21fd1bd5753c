/*
 * Builds a ChooseFileFail from a code; errMsg comes from ChooseFileErrors, or stays empty for an
 * unknown code.
 */
package uts.sdk.modules.dhChooseFile

import io.dcloud.uniapp.UniError

open class ChooseFileFailImpl(errCode: Number) : UniError(), ChooseFileFail {
    override lateinit var errCode: Number
    init {
        this.errSubject = UniErrorSubject;
        this.errCode = errCode;
        this.errMsg = ChooseFileErrors[errCode] ?: "";
    }
}
