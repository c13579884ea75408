package com.github.dalvavel.archive;

/** Units of a volume size, in the order the compress dialog lists them. */
public enum StorageUnit {
    B, KB, MB, GB
}
