/*
 * Models one archive entry as a CompressFile, holding its size, directory flag, index, encryption
 * flag and time. Every value is given at construction, and only the size and encryption flag can
 * change later.
 */
package com.renroro.compress.model

open class SZFile(path: String, private var mSize: Long, val isDir: Boolean, val index: Int, var encrypted: Boolean, val time: Long) : CompressFile(path) {

    /**
     * The path-only form gives a file that is not a directory, with size 0, index -1, not
     * encrypted and time 0.
     */
    constructor(path: String) : this(path, 0L, false, -1, false, 0L)

    override fun isFile(): Boolean {
        return !isDir
    }

    override fun isDirectory(): Boolean {
        return isDir
    }

    override fun isRoot(): Boolean {
        // Only the exact path "/" counts as root.
        return path == "/"
    }

    override fun getAbsolutePath(): String {
        return path
    }

    override fun isEncrypted(): Boolean {
        // Directories never report as encrypted, even when the encrypted flag is set.
        return isFile() && encrypted
    }

    override fun length(): Long {
        return mSize
    }

    override fun lastModified(): Long {
        return time
    }

    fun setSize(size: Long) {
        this.mSize = size
    }
}
