/*
 * Maps each archive format that can be listed to its typeName and the file-name suffixes that
 * identify it. RAR appears here but not among the creatable formats.
 */
package com.renroro.compress.archive

enum class ListArchiveFormat(val typeName: String, val exts: List<String>) {
    /**
     * ".7z.001" and ".zip.001" name the first volume of a split archive, as ".part1.rar" does for
     * RAR.
     */
    SEVEN_ZIP(typeName = "7z", exts = listOf(".7z", ".7z.001")),

    ZIP(typeName = "zip", exts = listOf(".zip", ".zip.001")),

    XZ(typeName = "xz", exts = listOf(".xz")),

    BZIP2(typeName = "bzip2", exts = listOf(".bz2")),

    GZIP(typeName = "gzip", exts = listOf(".gz", ".gzip")),

    ZSTD(typeName = "zstd", exts = listOf(".zst")),

    LZ4(typeName = "lz4", exts = listOf(".lz4")),

    TAR(typeName = "tar", exts = listOf(".tar")),

    TAR_XZ(typeName = "tar.xz", exts = listOf(".tar.xz")),

    TAR_BZIP2(typeName = "tar.bzip2", exts = listOf(".tar.bz2")),

    TAR_GZIP(typeName = "tar.gzip", exts = listOf(".tar.gz")),

    TAR_ZSTD(typeName = "tar.zstd", exts = listOf(".tar.zst")),

    TAR_LZ4(typeName = "tar.lz4", exts = listOf(".tar.lz4")),

    RAR(typeName = "rar", exts = listOf(".rar", ".part1.rar")),

    /**
     * ALL uses an empty ArrayList, so it lists no suffixes of its own.
     */
    ALL(typeName = "all", exts = ArrayList())//包含所有压缩工具支持的格式
}
