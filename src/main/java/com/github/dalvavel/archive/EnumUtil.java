/*
 * Converts the archive enums and the format string into the argument strings that
 * DalvaVelApi.compress appends to its command.
 */
package com.github.dalvavel.archive;

public class EnumUtil {

    public static String getArchiveFormat(String format) {
        // A null format would become "null" through concatenation; compress replaces null with ""
        // first.
        return "" + format;
    }

    public static String getCompressLevel(CompressLevel compressLevel) {
        // Switching on a null enum throws NullPointerException, which is why compress defaults a
        // null level to NORMAL. NORMAL shares the default branch.
        switch (compressLevel) {
            case STORE:
                return "";
            case FASTEST:
                return "";
            case FAST:
                return "";
            case NORMAL:
            default:
                return "";
            case MAXIMUM:
                return "";
            case ULTRA:
                return "";
        }
    }

    public static String getVolumeUnit(StorageUnit storageUnit) {
        switch (storageUnit) {
            case B:
                return "";
            case KB:
                return "";
            default:
            case MB:
                return "";
            case GB:
                return "";
        }
    }

    public static String getCompressEncryption(CompressEncryption compressEncryption) {
        // ZipCrypto and any unmatched constant both yield "-mem=ZipCrypto".
        switch (compressEncryption) {
            case ZipCrypto:
            default:
                return "-mem=ZipCrypto";
            case aes128:
                return "";
            case aes192:
                return "";
            case aes256:
                return "";
        }
    }
}
