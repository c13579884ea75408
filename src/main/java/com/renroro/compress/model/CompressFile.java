/*
 * Keeps an archive entry's path, parent and ordered children; buildFileTree links entries through
 * attachChild and setParent, and subclasses supply kind, size, time and encryption.
 */
package com.renroro.compress.model;

import java.util.ArrayList;
import java.util.List;

/** A file or folder inside an archive, linked into the archive's folder tree. */
public abstract class CompressFile {
    private final String path;
    private final List<CompressFile> children = new ArrayList<>();
    private CompressFile parent;

    protected CompressFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setParent(CompressFile parent) {
        this.parent = parent;
    }

    /**
     * Does not set the child's parent and does not reject duplicates, so callers call setParent
     * themselves.
     */
    public void attachChild(CompressFile child) {
        children.add(child);
    }

    /**
     * Returns the live list, so a caller's changes alter this entry's children.
     */
    public List<CompressFile> listFiles() {
        return children;
    }

    public abstract boolean isFile();

    public abstract boolean isDirectory();

    public abstract boolean isRoot();

    public abstract String getAbsolutePath();

    public abstract boolean isEncrypted();

    public abstract long length();

    public abstract long lastModified();
}
