/*
 * Keeps a BtFtpServer running on a background thread for as long as this started service lives.
 * startServer and stopServer are synchronized and share the single serverThread field. A thread
 * whose server has stopped is discarded and replaced on the next start. onStart starts the server
 * only while a MainActivity instance exists; otherwise the service stops itself, and onDestroy
 * stops the server.
 */
package com.renroro.filecontrolmanager.bt;

import android.content.Intent;
import android.os.IBinder;

import com.renroro.filecontrolmanager.RenroroApplication;
import com.renroro.filecontrolmanager.MainActivity;

import renroro.BaseService;
import renroro.BtFtpServer;

import java.io.IOException;

public class BtFtpServerRenroroService extends BaseService {

    /**
     * Null when no server is running; read and written only inside the synchronized methods.
     */
    private FtpServerThread			serverThread;

    /**
     * serve() blocks, so it runs here instead of on the service's main thread.
     */
    private class FtpServerThread extends Thread {
        private final BtFtpServer server;

        public FtpServerThread(BtFtpServer server) {
            this.server = server;
        }

        public void shutdown() {
            server.stop();
        }

        public boolean isServerRunning() {
            return server.isRunning();
        }

        @Override
        public void run() {
            try {
                // Returns when the server stops; an IOException also just ends the thread without
                // a report.
                server.serve();
            }
            catch (IOException unnecessary) { }
        }
    }

    public synchronized void startServer() {
        // drop a thread whose server is no longer running
        if (serverThread != null && ! serverThread.isServerRunning()) {
            serverThread.shutdown();
            serverThread = null;
        }

        // now, start the service
        if (serverThread == null) {
            serverThread = new FtpServerThread(new BtFtpServer(this));
            serverThread.start();
        }
    }

    public synchronized void stopServer() {
        if (serverThread != null) {
            serverThread.shutdown();
            serverThread = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onDestroy() {
        stopServer();
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // Without the main activity there is nothing to serve for, so the service stops itself
        // instead of starting the server.
        if (MainActivity.getInstance() == null) {
            RenroroApplication.getInstance().stopService(new Intent().setClassName(
                    RenroroApplication.getInstance(), BtFtpServerRenroroService.class.getName()));
            return;
        }

        startServer();
    }
}
