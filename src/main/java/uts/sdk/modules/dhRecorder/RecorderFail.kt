/*
 * Error type for recorder failures, declaring errCode as a mutable Number.
 */
package uts.sdk.modules.dhRecorder

import io.dcloud.uniapp.IUniError

interface RecorderFail : IUniError {
	override var errCode: Number
}
