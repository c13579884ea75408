// Stand-in for the MEGA SDK's MegaTransfer (nz.mega.sdk): an upload's or a stream's progress.
package nz.mega.sdk;

public class MegaTransfer {
    long totalBytes;
    long transferredBytes;
    long deltaSize;
    volatile boolean cancelled;

    /** The bytes of the last chunk. */
    public long getDeltaSize() {
        return deltaSize;
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
