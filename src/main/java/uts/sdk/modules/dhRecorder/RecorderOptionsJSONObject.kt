/*
 * Mirrors the eleven optional recording settings of RecorderOptions on a UTSJSONObject subclass;
 * every field starts as null until a value is set.
 */
package uts.sdk.modules.dhRecorder

import io.dcloud.uts.UTSJSONObject

open class RecorderOptionsJSONObject : UTSJSONObject() {
    open var sampleRate: Number? = null
    open var numberOfChannels: Number? = null
    open var bitsPerSample: Number? = null
    open var frameSize: Number? = null
    /**
     * Format is a free string; this class checks no values.
     */
    open var format: String? = null
    open var showNotification: Boolean? = null
    open var notificationName: String? = null
    open var notificationText: String? = null
    open var androidOutputScope: String? = null
    open var isolateSpeaker: Boolean? = null
    open var mixWithOthers: Boolean? = null
}
