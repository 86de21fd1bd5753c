/*
 * Error type handed to the fail callback, carrying a numeric errCode.
 */
package uts.sdk.modules.dhChooseFile

import io.dcloud.uniapp.IUniError

/**
 * 选择文件失败的错误信息
 */
interface ChooseFileFail : IUniError {
    override var errCode: Number
}
