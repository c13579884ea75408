/*
 * Runs a single scan of the scan roots on a worker thread and applies the monitor's messages to
 * ScanRepository. PathMonitorRenroroService binds here and receives messenger. Each onBind binds
 * back to the monitor, and each side rebinds three seconds after the other disconnects.
 * MessageHandler routes three message codes to onPathChanged, onMonitorEvent and flush, and
 * ignores them while AppState reports a shutdown. When the scanner is ready to monitor, it starts
 * the monitor service.
 */
package com.renroro.access.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.renroro.access.scan.FileScanner;

import renroro.MainThreadRunner;
import renroro.ScanStatus;
import renroro.BaseService;
import renroro.StoragePaths;
import renroro.ScanRepository;
import renroro.AppState;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives path, monitor and flush messages from PathMonitorRenroroService, runs the initial scan,
 * and keeps itself bound to the monitor.
 */
public class PathScanRenroroService extends BaseService {
    /**
     * Created at field initialisation, so incoming messages and the rebind runnable run on the
     * constructing thread's looper. onDestroy clears its queue.
     */
    private MessageHandler mHandler = new MessageHandler();
    private final Messenger messenger = new Messenger(mHandler);
    private FileScanner.ScanListener scanListener;
    /**
     * Makes onStartCommand start the scan only once per service instance; onDestroy resets it.
     */
    private AtomicBoolean started;
    private AtomicBoolean scanDone;
    private ServiceConnection monitorConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        }

        // Rebinds 3 seconds later on mHandler; failures are swallowed and no further retry is
        // posted.
        public void onServiceDisconnected(ComponentName componentName) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        final Intent intent = new Intent(PathScanRenroroService.this, PathMonitorRenroroService.class);
                        bindService(intent, monitorConnection, Context.BIND_AUTO_CREATE);
                    } catch (Throwable e) {
                    }
                }
            }, 3000);
        }
    };

    public static void launch(Context context) {
        final Intent intent = new Intent(context, PathScanRenroroService.class);
        context.startService(intent);
    }

    /**
     * Each bind from the monitor posts a bind back to it on the main thread, so both services keep
     * a connection to each other.
     */
    @Override public IBinder onBind(Intent intent) {
        MainThreadRunner.post(new Runnable() {
            @Override public void run() {
                try {
                    final Intent intent = new Intent(PathScanRenroroService.this, PathMonitorRenroroService.class);
                    bindService(intent, monitorConnection, Context.BIND_AUTO_CREATE);
                } catch (Exception e) {
                }
            }
        });

        return messenger.getBinder();
    }

    public PathScanRenroroService() {
        this.scanDone = new AtomicBoolean(false);
        this.started = new AtomicBoolean(false);
        this.scanListener = new FileScanner.ScanListener() {
            @Override public void onScanFinished() {
                // Marks the scan complete in the status and the repository.
                scanDone.set(true);
                ScanStatus.getInstance().onScanFinished();
                ScanRepository.getInstance().endScan();
            }

            @Override public void onReadyToMonitor() {
                try {
                    // startService can throw IllegalStateException when the app may not start
                    // background services; that case is ignored.
                    PathMonitorRenroroService.launch(PathScanRenroroService.this);
                } catch (IllegalStateException e) {
                }
            }
        };
    }

    @Override public void onCreate() {
        super.onCreate();

        // Stops at once during an app shutdown, before any scan work is set up.
        if (AppState.isShuttingDown()) {
            stopSelf();
            return;
        }
        StoragePaths.getScanRoots();
    }

    @Override public void onDestroy() {
        super.onDestroy();

        started.set(false);
        mHandler.removeCallbacksAndMessages(null);
        try {
            unbindService(monitorConnection);
        } catch (Exception e) {
        }
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        // compareAndSet lets only the first start command through; later ones return without
        // starting another scan.
        if (!started.compareAndSet(false, true))
            return Service.START_NOT_STICKY;

        if (AppState.isShuttingDown())
            return Service.START_NOT_STICKY;

        final Thread fileScannerThread = new Thread(new Runnable() {
            @Override public void run() {
                // Runs in this order on the worker thread: repository preparation, status,
                // beginScan, then the scan itself.
                ScanRepository.getInstance().prepare();
                ScanStatus.getInstance().onScanStarted();
                ScanRepository.getInstance().beginScan();
                scanDone.set(false);

                new FileScanner(scanListener).scan(StoragePaths.getScanRoots());
            }
        });
        fileScannerThread.start();

        return Service.START_NOT_STICKY;
    }

    static class MessageHandler extends Handler {
        @Override public void handleMessage(Message message) {
            switch (message.what) {
                // Path change: reads OPERATE, EVENT_ID, PATH and PATH_TYPE; missing ints read as
                // 0.
                case 140321:
                    if (AppState.isShuttingDown())
                        return;
                    final Bundle bundle = message.getData();
                    final int operate = bundle.getInt("OPERATE");
                    final int eventID = bundle.getInt("EVENT_ID");
                    final int pathType = bundle.getInt("PATH_TYPE");
                    final String path = bundle.getString("PATH");
                    ScanRepository.getInstance().onPathChanged(eventID, operate, path, pathType);
                    break;
                // Monitor event: EVENT_ID 99 with a dropped root, or 100 with no PATH, which reads
                // as null.
                case 140343:
                    if (AppState.isShuttingDown())
                        return;
                    final Bundle eventBundle = message.getData();
                    final int eventId = eventBundle.getInt("EVENT_ID");
                    final String eventPath = eventBundle.getString("PATH");
                    ScanRepository.getInstance().onMonitorEvent(eventId, eventPath);
                    break;
                // Flush request sent after batches of path messages.
                case 140332:
                    if (AppState.isShuttingDown())
                        return;
                    ScanRepository.getInstance().flush();
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }
}
