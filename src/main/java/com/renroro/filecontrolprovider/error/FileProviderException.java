/*
 * Four constructors mirror those of Exception: none, a message, a message with its cause, or a
 * cause alone.
 */
package com.renroro.filecontrolprovider.error;

/** A file operation of a file provider failed. */
public class FileProviderException extends Exception {
    public FileProviderException() {
    }

    public FileProviderException(String message) {
        super(message);
    }

    public FileProviderException(String message, Throwable cause) {
        super(message, cause);
    }

    public FileProviderException(Throwable cause) {
        super(cause);
    }
}
