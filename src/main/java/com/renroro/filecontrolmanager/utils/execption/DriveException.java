package com.renroro.filecontrolmanager.utils.execption;

/** A cloud drive operation failed; the kind says why. */
public class DriveException extends Exception {
    public enum ERROR {
        ERR_OPERATION_NOT_SUPPORT
    }

    public DriveException(String message, ERROR error) {
        super(message + " (" + error + ")");
    }
}
