package com.github.dalvavel;

/**
 * The items of an opened archive, and extraction of some of them. Indices run from 0 to
 * numberOfItems - 1; extract and copy return a DalvaVelApi result code.
 */
public interface InArchive {
    int getNumberOfItems();

    String getItemPath(int index);

    /** Modification time in milliseconds, 0 when the archive has none. */
    long getItemTime(int index);

    long getLongArchiveItemProperty(int index, PropID propID);

    boolean itemIsDirectory(int index);

    /** The format's name as 7-Zip gives it, e.g. ArchiveFormat.BZIP2.methodName. */
    String getArchiveFormat();

    /** Extracts the items to the output folder, or only tests them when test is true. */
    int extract(int[] indices, boolean test);

    /** Like extract, into outPath. */
    int copy(int[] indices, boolean test, String outPath);

    /** The engine opens the file for each call, so nothing stays open to release. */
    void close();
}
