package renroro;

/**
 * A fixed-size ring buffer between one writer and one reader thread. Neither call blocks for long: read gives 0 when
 * nothing came within a short wait, write gives the bytes that fitted.
 */
public class PipeBuffer {
    private static final long WAIT_MILLIS = 10;
    private final byte[] data;
    private int start;
    private int count;
    private boolean closed;

    public PipeBuffer(int capacity) {
        data = new byte[capacity];
    }

    public synchronized int read(byte[] b, int off, int len) {
        if (count == 0 && !closed) {
            waitBriefly();
        }
        int n = Math.min(len, count);
        for (int i = 0; i < n; i++) {
            b[off + i] = data[(start + i) % data.length];
        }
        start = (start + n) % data.length;
        count -= n;
        notifyAll();
        return n;
    }

    public synchronized int write(byte[] b, int off, int len) {
        if (count == data.length && !closed) {
            waitBriefly();
        }
        int n = closed ? 0 : Math.min(len, data.length - count);
        for (int i = 0; i < n; i++) {
            data[(start + count + i) % data.length] = b[off + i];
        }
        count += n;
        notifyAll();
        return n;
    }

    public synchronized void close() {
        closed = true;
        notifyAll();
    }

    private void waitBriefly() {
        try {
            wait(WAIT_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
