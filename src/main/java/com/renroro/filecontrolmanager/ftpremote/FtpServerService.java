/*
 * Owns one FtpServerInstance for its whole life. Each start command starts the server from
 * AppSettings unless it already runs, and a failed start shows a toast and stops the service.
 * Destroying the service stops the server. Bound clients reach the service, and through it the
 * server, via LocalBinder.
 */
package com.renroro.filecontrolmanager.ftpremote;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import com.ekia.files.farchiver.R;

import renroro.AppSettings;
import renroro.ToastUtil;

/**
 * Runs the FTP server while started: port, root folder, account and charset from AppSettings.
 * A start with `mode` 2 restarts a running server, so that it takes a new port. FtpServerController
 * binds to it.
 */
public class FtpServerService extends Service {
    private final FtpServerInstance server = new FtpServerInstance();

    class LocalBinder extends Binder {
        FtpServerService getService() {
            return FtpServerService.this;
        }
    }

    FtpServerInstance getServer() {
        return server;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing mode leaves a running server as it is.
        if (intent != null && intent.getIntExtra("mode", 0) == 2) {
            server.stop();
        }
        if (!server.isRunning()) {
            AppSettings settings = AppSettings.getInstance();
            String rootDir = settings.getRootDir();
            // Set before start so that connections to the new server use the configured charset.
            FtpServerInstance.charset = settings.getCharset();
            try {
                server.start(settings.getServerAddress(), settings.getPort(), rootDir != null ? rootDir
                        : Environment.getExternalStorageDirectory().getPath(), settings.getUsername(),
                        settings.getPassword());
            } catch (Exception e) {
                ToastUtil.show(this, getString(R.string.ftp_start_failed, e.getMessage()), Toast.LENGTH_LONG);
                stopSelf();
            }
        }
        // If the system kills the process, the service is not recreated. The server runs again
        // only on the next start command.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        server.stop();
        super.onDestroy();
    }
}
