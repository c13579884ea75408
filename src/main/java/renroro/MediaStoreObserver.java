package renroro;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.FileObserver;
import android.os.Handler;
import android.provider.MediaStore;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Watches one MediaStore collection. On a change it looks, on its executor, for the items modified
 * since the last look and reports those under a watched folder as written paths; a collection it
 * can't read asks for a rescan instead.
 */
public class MediaStoreObserver extends ContentObserver {
    /** MediaStore's modification times are in seconds. */
    private static volatile long since;

    private final Context context;
    private final Executor executor;
    private final Uri uri;
    private final List<String> watchedPaths;
    private final PathEventListener listener;

    public MediaStoreObserver(Context context, Executor executor, Handler handler, Uri uri,
                              List<String> watchedPaths, PathEventListener listener) {
        super(handler);
        this.context = context;
        this.executor = executor;
        this.uri = uri;
        this.watchedPaths = watchedPaths;
        this.listener = listener;
    }

    /** Changes are looked for from now on. */
    public static void prepare(Context context) {
        since = System.currentTimeMillis() / 1000;
    }

    public Uri getObservedUri() {
        return uri;
    }

    @Override
    public void onChange(boolean selfChange) {
        executor.execute(this::reportChanges);
    }

    private void reportChanges() {
        long now = System.currentTimeMillis() / 1000;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                MediaStore.MediaColumns.DATE_MODIFIED + " >= ?", new String[]{String.valueOf(since)}, null)) {
            if (cursor == null) {
                listener.onRescanRequested();
                return;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                for (String watched : watchedPaths) {
                    if (path != null && path.startsWith(watched + "/")) {
                        listener.onPathEvent(FileObserverManager.ON_PATH, FileObserver.CLOSE_WRITE, path, 0);
                        break;
                    }
                }
            }
        }
        since = now;
    }
}
