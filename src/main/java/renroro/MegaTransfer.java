package renroro;

/** A copy to or from a network file system: its progress and whether the user cancelled it. */
public interface MegaTransfer {
    boolean isCancelled();

    Info getInfo();

    void report(int what, long value, Object extra);

    class Info {
        public long transferred;
    }
}
