package com.github.dalvavel;

/** Archive formats under the names 7-Zip gives them (InArchive.getArchiveFormat). */
public enum ArchiveFormat {
    BZIP2("BZip2"),
    XZ("xz"),
    LZ4("lz4"),
    ZSTD("zstd");

    public final String methodName;

    ArchiveFormat(String methodName) {
        this.methodName = methodName;
    }
}
