package renroro;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.renroro.access.scan.FileScanner;
import com.renroro.filecontrolmanager.RenroroApplication;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The storage index: a row per folder (type 1) and file (type 2) of the device storage, in the
 * app's database. A scan rebuilds it in one transaction; the monitor's path changes are queued
 * and applied on flush, which waits while a scan runs.
 */
public final class ScanRepository {
    public static final String DATABASE = "index.db";
    private static final ScanRepository INSTANCE = new ScanRepository();

    private final Queue<Object[]> pending = new ConcurrentLinkedQueue<>();
    private volatile SQLiteDatabase db;

    public static ScanRepository getInstance() {
        return INSTANCE;
    }

    /** Opens the app's index, creating its table the first time. */
    public synchronized void prepare() {
        if (db != null) {
            db.close();
        }
        db = RenroroApplication.getInstance().openOrCreateDatabase(DATABASE, Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS files (path TEXT PRIMARY KEY, type INTEGER NOT NULL)");
    }

    /** A scan starts on this thread: the index is rebuilt from what it records. */
    public void beginScan() {
        db.beginTransaction();
        db.delete("files", null, null);
    }

    /** Records a folder (type 1) or file (type 2). */
    public void record(String path, int type) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("type", type);
        db.insertWithOnConflict("files", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The scan is done: what it recorded is kept, and the changes seen meanwhile are applied. */
    public void endScan() {
        db.setTransactionSuccessful();
        db.endTransaction();
        flush();
    }

    /** A path changed: event 1 created or moved in, 2 written, 3 deleted or moved out. */
    public void onPathChanged(int eventId, int operate, String path, int pathType) {
        if (eventId != 0) {
            pending.add(new Object[]{eventId, path, pathType});
        }
    }

    /** 99: a watched root is gone, and what was under it with it; 100: the storage is scanned again. */
    public void onMonitorEvent(int eventId, String path) {
        if (eventId == 99) {
            pending.add(new Object[]{3, path, 0});
            flush();
        } else if (eventId == 100) {
            MainThreadRunner.runInBackground(() -> {
                ScanStatus.getInstance().onScanStarted();
                beginScan();
                new FileScanner(new FileScanner.ScanListener() {
                    @Override
                    public void onScanFinished() {
                        ScanStatus.getInstance().onScanFinished();
                        endScan();
                    }

                    @Override
                    public void onReadyToMonitor() {
                    }
                }).scan(StoragePaths.getScanRoots());
            });
        }
    }

    /** Applies the queued changes, unless a scan is running (its end applies them). */
    public synchronized void flush() {
        if (db == null || ScanStatus.getInstance().isScanning()) {
            return;
        }
        for (Object[] change; (change = pending.poll()) != null; ) {
            String path = (String) change[1];
            if ((int) change[0] == 3) {
                // the path and everything below it: "path/..." sorts between "path/" and "path0"
                db.delete("files", "path = ? OR (path >= ? AND path < ?)", new String[]{path, path + "/", path + "0"});
            } else if ((int) change[2] != 0) {
                record(path, (int) change[2]);
            }
        }
    }
}
