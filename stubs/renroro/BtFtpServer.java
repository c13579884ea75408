// Stand-in for the Bluetooth OBEX FTP server: this machine has no Bluetooth, so serve() only
// blocks until stop() is called; isRunning() is true until then.
package renroro;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class BtFtpServer {
    private final CountDownLatch stopped = new CountDownLatch(1);

    public BtFtpServer(Context context) {
    }

    public void serve() throws IOException {
        try {
            stopped.await();
        } catch (InterruptedException e) {
            stop();
            throw new IOException(e);
        }
    }

    public void stop() {
        stopped.countDown();
    }

    public boolean isRunning() {
        return stopped.getCount() > 0;
    }
}
