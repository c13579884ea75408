// Stand-in for the MEGA SDK's MegaRequest (nz.mega.sdk): one request's type and what it returns.
package nz.mega.sdk;

public class MegaRequest {
    public static final int TYPE_LOGIN = 0;
    public static final int TYPE_CREATE_FOLDER = 1;
    public static final int TYPE_MOVE = 2;
    public static final int TYPE_COPY = 3;
    public static final int TYPE_RENAME = 4;
    public static final int TYPE_REMOVE = 5;
    public static final int TYPE_EXPORT = 6;
    public static final int TYPE_FETCH_NODES = 7;
    public static final int TYPE_ACCOUNT_DETAILS = 8;
    public static final int TYPE_LOGOUT = 9;
    public static final int TYPE_GET_ATTR_FILE = 10;

    private final int type;
    String link;
    String file;
    MegaAccountDetails accountDetails;

    MegaRequest(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** The public link of an export. */
    public String getLink() {
        return link;
    }

    /** The local file a thumbnail was written to. */
    public String getFile() {
        return file;
    }

    public MegaAccountDetails getMegaAccountDetails() {
        return accountDetails;
    }
}
