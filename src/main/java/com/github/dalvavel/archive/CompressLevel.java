package com.github.dalvavel.archive;

/** Compression levels, in the order the settings and the compress dialog store them. */
public enum CompressLevel {
    STORE, FASTEST, FAST, NORMAL, MAXIMUM, ULTRA
}
