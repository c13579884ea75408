package renroro;

/** A stream that reports its bytes to the transfer that copies through it. */
public interface TransferAware {
    void setTransfer7zTransfer(MegaTransfer transfer);
}
