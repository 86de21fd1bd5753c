package uts.sdk.modules.dhAlive

import io.dcloud.uts.UTSJSONObject

/**
 * JSON counterpart of AliveOptions; every field starts null and keeps its default when unset.
 */
open class AliveOptionsJSONObject : UTSJSONObject() {
    open var channelId: String? = null
    open var channelName: String? = null
    open var title: String? = null
    open var content: String? = null
    open var notificationId: Number? = null
}
