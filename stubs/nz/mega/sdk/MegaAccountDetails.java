// Stand-in for the MEGA SDK's MegaAccountDetails (nz.mega.sdk): the account's storage use and quota.
package nz.mega.sdk;

public class MegaAccountDetails {
    private final long storageUsed;
    private final long storageMax;

    MegaAccountDetails(long storageUsed, long storageMax) {
        this.storageUsed = storageUsed;
        this.storageMax = storageMax;
    }

    public long getStorageUsed() {
        return storageUsed;
    }

    public long getStorageMax() {
        return storageMax;
    }
}
