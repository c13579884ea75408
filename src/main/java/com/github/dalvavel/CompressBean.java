package com.github.dalvavel;

import com.github.dalvavel.archive.CompressEncryption;
import com.github.dalvavel.archive.CompressLevel;
import com.github.dalvavel.archive.StorageUnit;

import java.util.List;

/**
 * What DalvaVelApi.compress packs: the input files into outFileName, in format, with the options
 * the compress dialog sets.
 */
public class CompressBean implements Cloneable {
    public String format;
    public String outFileName;
    public List<String> files;
    public String password;
    public boolean encryptName;
    public boolean deleteAfterCompress;
    public CompressLevel level;
    public int volumeSize;
    public StorageUnit unit;
    public CompressEncryption compressEncryption;

    /** A shallow copy, so a job can change a field for one step and keep the original. */
    public CompressBean copy() {
        try {
            return (CompressBean) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
