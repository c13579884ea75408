/*
 * Lists the formats an archive can be created in, with what each supports: split volumes, a
 * compression-level value, packing several files, encryption and the output extension. Each
 * typeName is taken from the matching ListArchiveFormat entry, so created and listed formats share
 * the same names.
 */
package com.renroro.compress.archive

enum class CreateArchiveFormat(
    val typeName: String,
    val volumeSupport: Boolean,
    val compressLevelSupport: Int,
    val multipleFileSupport: Boolean,
    val encryptSupport: Boolean,
    val extensionName: String,
) {

    /**
     * Only 7z and zip allow split volumes and encryption.
     */
    SEVEN_ZIP(typeName = ListArchiveFormat.SEVEN_ZIP.typeName, volumeSupport = true, compressLevelSupport = 5, multipleFileSupport = true, encryptSupport = true, extensionName = ".7z"),

    ZIP(ListArchiveFormat.ZIP.typeName, volumeSupport = true, compressLevelSupport = 5, multipleFileSupport = true, encryptSupport = true, ".zip"),

    /**
     * Single-stream formats such as xz take one input file, while the tar variants below can pack
     * several.
     */
    XZ(ListArchiveFormat.XZ.typeName, volumeSupport = false, compressLevelSupport = 4, multipleFileSupport = false, encryptSupport = false, ".xz"),

    BZIP2(ListArchiveFormat.BZIP2.typeName, volumeSupport = false, compressLevelSupport = 5, multipleFileSupport = false, encryptSupport = false, ".bz2"),

    GZIP(ListArchiveFormat.GZIP.typeName, volumeSupport = false, compressLevelSupport = 5, multipleFileSupport = false, encryptSupport = false, ".gz"),

    ZSTD(ListArchiveFormat.ZSTD.typeName, volumeSupport = false, compressLevelSupport = 5, multipleFileSupport = false, encryptSupport = false, ".zst"),

    LZ4(ListArchiveFormat.LZ4.typeName, volumeSupport = false, compressLevelSupport = 4, multipleFileSupport = false, encryptSupport = false, ".lz4"),

    /**
     * Plain tar does no compression, and its level value is 0.
     */
    TAR(ListArchiveFormat.TAR.typeName, volumeSupport = false, compressLevelSupport = 0, multipleFileSupport = true, encryptSupport = false, ".tar"),

    /**
     * TAR_XZ carries 4 like XZ, while the other tar variants carry 5.
     */
    TAR_XZ(ListArchiveFormat.TAR_XZ.typeName, volumeSupport = false, compressLevelSupport = 4, multipleFileSupport = true, encryptSupport = false, ".tar.xz"),

    TAR_BZIP2(ListArchiveFormat.TAR_BZIP2.typeName, volumeSupport = false, compressLevelSupport = 5, multipleFileSupport = true, encryptSupport = false, ".tar.bz2"),

    TAR_ZSTD(ListArchiveFormat.TAR_ZSTD.typeName, volumeSupport = false, compressLevelSupport = 5, multipleFileSupport = true, encryptSupport = false, ".tar.zst"),


    TAR_GZIP(ListArchiveFormat.TAR_GZIP.typeName, volumeSupport = false, compressLevelSupport = 5, multipleFileSupport = true, encryptSupport = false, ".tar.gz"),


    TAR_LZ4(ListArchiveFormat.TAR_LZ4.typeName, volumeSupport = false, compressLevelSupport = 5, multipleFileSupport = true, encryptSupport = false, ".tar.lz4"),
}
