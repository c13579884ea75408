package com.renroro.filecontrolmanager.ekiaxmodule.archive

/**
 * What an ArchiveJob does; each job sets or overrides its jobMode.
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
