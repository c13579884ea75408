package com.github.dalvavel;

/**
 * Called by the engine while it opens an archive. A nonzero answer from checkBreak or a progress
 * method stops the work.
 */
public interface OpenCallback {
    long checkBreak();

    /** The password for an encrypted archive; null stops the work. */
    String cryptoGetTextPassword();

    long openSetTotal(long files, long bytes);

    long openSetCompleted(long files, long bytes);

    long finished();

    default long messageError(String message) {
        return 0;
    }
}
