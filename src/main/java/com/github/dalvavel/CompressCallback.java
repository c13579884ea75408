package com.github.dalvavel;

/**
 * Called by the engine while it creates an archive. A nonzero answer from checkBreak,
 * setCompleted or setRationInfo stops the work.
 */
public interface CompressCallback {
    long startScanning();

    long scanProgress(long numFolders, long numFiles, long totalSize, long errFolders, long errFiles,
                      String curPath, boolean isDir);

    /** systemError 2: the file was not found; it is left out and the result is WARNING_ERROR. */
    long scanError(String relPath, long systemError);

    long finishScanning(long numFolders, long numFiles, long unpackedSize, long hasFiles, long encrypted);

    long startOpenArchive(String name);

    long openResult(String name, long result);

    long startArchive(String name, boolean updating);

    long checkBreak();

    long setTotal(long total);

    long setCompleted(long completed);

    long setRationInfo(long packSize, long unpackSize);

    long getStream(String name, boolean isDir, boolean isAnti, int mode);

    long openFileError(String name, long systemError);

    long readingFileError(String name, long systemError);

    long setOperationResult(int opRes);

    long reportExtractResult(int opRes, int isEncrypted, String name);

    long reportUpdateOperation(int op, String relPath, boolean isDir);

    String cryptoGetTextPassword();

    String cryptoGetTextPassword2(int checkPassSet);

    long finishArchive(long inSize, long outSize, boolean errorDetected);

    long deletingAfterArchiving(String relPath, boolean isDir);

    long showDeleteFile(String relPath, boolean isDir);

    long finishDeletingAfterArchiving();

    long writeSfx(String name, long size);
}
