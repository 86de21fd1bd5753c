/*
 * Optional notification settings for the keep-alive service; any null field falls back to a
 * default.
 */
package uts.sdk.modules.dhAlive

import io.dcloud.uts.UTSObject

open class AliveOptions(
    open var channelId: String? = null,
    open var channelName: String? = null,
    open var title: String? = null,
    open var content: String? = null,
    open var notificationId: Number? = null
) : UTSObject()
