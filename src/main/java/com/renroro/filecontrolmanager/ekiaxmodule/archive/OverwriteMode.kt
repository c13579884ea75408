/*
 * Options for handling files that already exist at the extraction target.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.archive

enum class OverwriteMode {
    DECISION,
    OVERWRITE,
    SKIP,
    AUTO_RENAME
}
