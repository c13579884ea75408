package com.github.dalvavel;

/** Item properties InArchive.getLongArchiveItemProperty reads. */
public enum PropID {
    SIZE
}
