/*
 * Success result holding the list of chosen ChooseFileItem entries, stored once in init and marked
 * non-null.
 */
package uts.sdk.modules.dhChooseFile

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class ChooseFileSuccess(
    /**
     * 选择的文件列表
     */
    files: UTSArray<ChooseFileItem>
) : UTSObject() {
    @JsonNotNull
    open lateinit var files: UTSArray<ChooseFileItem>;
    init {
        this.files = files;
    }
}
