package com.github.dalvavel;

/**
 * Called by the engine while it extracts or tests an archive: progress, the password, overwrite
 * and bad-path questions, and each item's result.
 */
public interface ExtractCallback extends OpenCallback {
    @Override
    default long checkBreak() {
        return 0;
    }

    @Override
    default long finished() {
        return 0;
    }

    default long beforeOpen(String name, boolean wildcardMatch) {
        return 0;
    }

    long setTotal(long total);

    long setCompleted(long completed);

    /**
     * Before each item. askExtractMode is 0 (extract), 1 (test) or 2 (skip), and
     * DalvaVelApi.NEED_RENAME_BAD_PATH for an item whose path can't be written as it is: answering
     * NEED_RENAME_BAD_PATH writes it under a mended name, anything else skips it.
     */
    long prepareOperation(String path, int isDirectory, int askExtractMode);

    long setOperationResult(int operationResult, int encrypted);

    /**
     * The target exists. Answers: 1 stop, 3 skip, 4 or 5 overwrite, 6 write under a new name.
     */
    long askOverwrite(String existName, long existSize, String newName, long newSize);

    long extractResult(long result);
}
