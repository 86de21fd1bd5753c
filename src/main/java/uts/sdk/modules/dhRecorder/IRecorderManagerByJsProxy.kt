/*
 * Adapts an IRecorderManager for calls from the JavaScript side. Control methods forward straight
 * to the wrapped instance, and startByJs rebuilds typed RecorderOptions from the JSON form. Each
 * listener method turns a UTSCallback into the typed Kotlin function the manager expects. The only
 * state is the wrapped instance, which is set once in init.
 */
package uts.sdk.modules.dhRecorder

import io.dcloud.uts.UTSCallback

open class IRecorderManagerByJsProxy (ins: IRecorderManager) {
    /**
     * Assigned from the constructor argument in init, so it is initialised before any method can
     * run.
     */
    open lateinit var __instance: IRecorderManager
    init{
        __instance = ins
    }
    
    /**
     * Arguments are passed by position, so their order must match the RecorderOptions constructor;
     * reordering either side misassigns fields or fails to compile.
     */
    open fun startByJs(options: RecorderOptionsJSONObject) {
        __instance.start(RecorderOptions(
            options.sampleRate,
            options.numberOfChannels,
            options.bitsPerSample,
            options.frameSize,
            options.format,
            options.showNotification,
            options.notificationName,
            options.notificationText,
            options.androidOutputScope,
            options.isolateSpeaker,
            options.mixWithOthers
        ))
    }
    open fun stopByJs() {
        __instance.stop();
    }
    open fun pauseByJs() {
        __instance.pause();
    }
    open fun resumeByJs() {
        __instance.resume();
    }
    open fun cancelByJs() {
        __instance.cancel();
    }
    // The wrapper is cached in fnJS so that the matching off* call removes the same function
    open fun onStartByJs(callback: UTSCallback) {
        // If fnJS is null, run creates a wrapper that forwards to callback.invoke, stores it and
        // yields it; otherwise the stored wrapper is reused. The result is cast, unchecked, to the
        // function type the manager takes.
        __instance.onStart((callback.fnJS ?: run {
            callback.fnJS = fun() {
                callback.invoke()
            }
            callback.fnJS
        }) as () -> Unit);
    }
    open fun offStartByJs(callback: UTSCallback) {
        __instance.offStart((callback.fnJS ?: run {
            callback.fnJS = fun() {
                callback.invoke()
            }
            callback.fnJS
        }) as () -> Unit);
    }
    open fun onStopByJs(callback: UTSCallback) {
        // Same pattern with one argument: the StopRecordResult is passed through to
        // callback.invoke unchanged.
        __instance.onStop((callback.fnJS ?: run {
            callback.fnJS = fun(res: StopRecordResult) {
                callback.invoke(res)
            }
            callback.fnJS
        }) as (res: StopRecordResult) -> Unit);
    }
    open fun offStopByJs(callback: UTSCallback) {
        // Reuses the wrapper stored by onStopByJs; if none exists yet, a fresh one is created that
        // was never passed to onStop through this proxy.
        __instance.offStop((callback.fnJS ?: run {
            callback.fnJS = fun(res: StopRecordResult) {
                callback.invoke(res)
            }
            callback.fnJS
        }) as (res: StopRecordResult) -> Unit);
    }
    open fun onFrameRecordedByJs(callback: UTSCallback) {
        // Frame data reaches the JavaScript callback as-is, and registering the same UTSCallback
        // twice passes the same cached function both times.
        __instance.onFrameRecorded((callback.fnJS ?: run {
            callback.fnJS = fun(res: RecorderFrameData) {
                callback.invoke(res)
            }
            callback.fnJS
        }) as (res: RecorderFrameData) -> Unit);
    }
    open fun offFrameRecordedByJs(callback: UTSCallback) {
        __instance.offFrameRecorded((callback.fnJS ?: run {
            callback.fnJS = fun(res: RecorderFrameData) {
                callback.invoke(res)
            }
            callback.fnJS
        }) as (res: RecorderFrameData) -> Unit);
    }
    open fun onErrorByJs(callback: UTSCallback) {
        // The wrapper forwards each RecorderFail to callback.invoke.
        __instance.onError((callback.fnJS ?: run {
            callback.fnJS = fun(res: RecorderFail) {
                callback.invoke(res)
            }
            callback.fnJS
        }) as (res: RecorderFail) -> Unit);
    }
    open fun offErrorByJs(callback: UTSCallback) {
        __instance.offError((callback.fnJS ?: run {
            callback.fnJS = fun(res: RecorderFail) {
                callback.invoke(res)
            }
            callback.fnJS
        }) as (res: RecorderFail) -> Unit);
    }
    open fun onPauseByJs(callback: UTSCallback) {
        // Pause and resume listeners take no arguments, so their wrappers call invoke with none.
        __instance.onPause((callback.fnJS ?: run {
            callback.fnJS = fun() {
                callback.invoke()
            }
            callback.fnJS
        }) as () -> Unit);
    }
    open fun offPauseByJs(callback: UTSCallback) {
        __instance.offPause((callback.fnJS ?: run {
            callback.fnJS = fun() {
                callback.invoke()
            }
            callback.fnJS
        }) as () -> Unit);
    }
    open fun onResumeByJs(callback: UTSCallback) {
        __instance.onResume((callback.fnJS ?: run {
            callback.fnJS = fun() {
                callback.invoke()
            }
            callback.fnJS
        }) as () -> Unit);
    }
    open fun offResumeByJs(callback: UTSCallback) {
        __instance.offResume((callback.fnJS ?: run {
            callback.fnJS = fun() {
                callback.invoke()
            }
            callback.fnJS
        }) as () -> Unit);
    }
}
