package com.github.dalvavel.archive;

/** Encryption methods for zip archives. */
public enum CompressEncryption {
    ZipCrypto, aes128, aes192, aes256
}
