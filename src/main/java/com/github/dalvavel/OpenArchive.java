package com.github.dalvavel;

/**
 * An archive the engine opened: the result of opening (a DalvaVelApi result code, with the
 * engine's message), and the items through inArchive.
 */
public class OpenArchive {
    public int resultCode;
    public boolean wrongPassword;
    public String message = "";
    public String archivePath;
    public InArchive inArchive;

    public OpenArchive(String archivePath, int resultCode, InArchive inArchive) {
        this.archivePath = archivePath;
        this.resultCode = resultCode;
        this.inArchive = inArchive;
    }

    /** Closes the archive's handle. */
    public void close() {
        if (inArchive != null) {
            inArchive.close();
        }
    }
}
