// Stand-in for the MEGA SDK's MegaError (nz.mega.sdk): the result code of a request or transfer.
package nz.mega.sdk;

public class MegaError {
    public static final int API_OK = 0;
    /** Bad arguments, such as a node that does not exist. */
    public static final int API_EARGS = -2;
    /** No such account or wrong password, or no such node. */
    public static final int API_ENOENT = -9;
    /** Not logged in. */
    public static final int API_EACCESS = -11;
    /** A node of that name is already there. */
    public static final int API_EEXIST = -12;
    /** The transfer was cancelled. */
    public static final int API_EINCOMPLETE = -13;
    public static final int API_EWRITE = -20;
    public static final int API_EREAD = -21;

    private final int errorCode;

    MegaError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
