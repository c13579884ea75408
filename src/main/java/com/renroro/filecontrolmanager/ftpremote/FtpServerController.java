/*
 * A process-wide singleton that reaches the FTP server through a bound FtpServerService. connect()
 * binds, and once the binder arrives it stores the service and runs the listener. getServer() and
 * the two setters then reach the FtpServerInstance through that stored service, and they do
 * nothing while no running server is bound.
 */
package com.renroro.filecontrolmanager.ftpremote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.apache.ftpserver.ftplet.FtpException;

/**
 * Binds to FtpServerService and hands changed settings to the server it runs. connect() calls the
 * listener once bound; disconnect(), called from that listener, unbinds that connection.
 */
public class FtpServerController {
    private static FtpServerController instance;

    private FtpServerService service;
    /**
     * The connection disconnect() unbinds. It is set only while the listener runs inside
     * onServiceConnected and is null otherwise.
     */
    private ServiceConnection current;

    public interface ServerStartListener {
        void onServerStarted();
    }

    public static synchronized FtpServerController getInstance() {
        if (instance == null) {
            instance = new FtpServerController();
        }
        return instance;
    }

    public void connect(Context context, ServerStartListener listener) {
        context.bindService(new Intent(context, FtpServerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Only the service's own local binder carries a service object. Any other binder
                // is ignored, and the listener is not called.
                if (binder instanceof FtpServerService.LocalBinder) {
                    ServiceConnection previous = current;
                    current = this;
                    service = ((FtpServerService.LocalBinder) binder).getService();
                    listener.onServerStarted();
                    // Restoring the earlier value means current points at this connection only for
                    // the length of the listener call.
                    current = previous;
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    public void disconnect(Context context) {
        if (current != null) {
            context.unbindService(current);
            current = null;
            service = null;
        }
    }

    /** The server of the bound service; null when not bound. */
    public FtpServerInstance getServer() {
        return service == null ? null : service.getServer();
    }

    public void setRootDir(String rootDir) throws FtpException {
        FtpServerInstance server = getServer();
        // Nothing is stored here while the server is stopped. The service reads root folder and
        // account from AppSettings at its next start.
        if (server != null && server.isRunning()) {
            server.setRootDir(rootDir);
        }
    }

    public void setAccount(String username, String password) throws FtpException {
        FtpServerInstance server = getServer();
        if (server != null && server.isRunning()) {
            server.setAccount(username, password);
        }
    }
}
