// Stand-in for the MEGA SDK's transfer listener (nz.mega.sdk): called as an upload or a stream starts, moves and ends.
package nz.mega.sdk;

public interface MegaTransferListenerInterface {
    void onTransferStart(MegaApiJava api, MegaTransfer transfer);

    /** A streamed chunk; returning false stops the stream. */
    boolean onTransferData(MegaApiJava api, MegaTransfer transfer, byte[] buffer);

    void onTransferUpdate(MegaApiJava api, MegaTransfer transfer);

    void onTransferFinish(MegaApiJava api, MegaTransfer transfer, MegaError e);

    void onTransferTemporaryError(MegaApiJava api, MegaTransfer transfer, MegaError e);
}
