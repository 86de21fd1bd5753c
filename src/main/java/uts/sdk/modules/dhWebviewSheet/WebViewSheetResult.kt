/*
 * The outcome passed to onClose: a label, a status and a message, all required non-null strings.
 */
package uts.sdk.modules.dhWebviewSheet

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class WebViewSheetResult(
    @JsonNotNull
    var label: String,
    @JsonNotNull
    var status: String,
    @JsonNotNull
    var message: String
) : UTSObject()
