package com.renroro.filecontrolmanager.ekiaxmodule.archive

/**
 * What an ArchiveJob does; the progress dialog and notification read it.
 */
enum class ArchiveJobMode {
    COMMON,
    COMPRESS,
    EXTRACT,
    COPY,
    EXTRACT_TAR,
    MULTI_EXTRACT,
    TEST
}
