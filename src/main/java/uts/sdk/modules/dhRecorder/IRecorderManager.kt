/*
 * Recorder contract: start takes RecorderOptions, and stop, pause, resume and cancel drive the
 * session; on/off pairs add and remove listeners for start, stop, frame, error, pause and resume
 * events, each pair sharing one callback type.
 */
package uts.sdk.modules.dhRecorder

interface IRecorderManager {
    fun start(options: RecorderOptions)
    fun stop()
    fun pause()
    fun resume()
    fun cancel()
    fun onStart(callback: () -> Unit)
    fun offStart(callback: () -> Unit)
    fun onStop(callback: (res: StopRecordResult) -> Unit)
    fun offStop(callback: (res: StopRecordResult) -> Unit)
    fun onFrameRecorded(callback: (res: RecorderFrameData) -> Unit)
    fun offFrameRecorded(callback: (res: RecorderFrameData) -> Unit)
    fun onError(callback: (res: RecorderFail) -> Unit)
    fun offError(callback: (res: RecorderFail) -> Unit)
    fun onPause(callback: () -> Unit)
    fun offPause(callback: () -> Unit)
    fun onResume(callback: () -> Unit)
    fun offResume(callback: () -> Unit)
}
