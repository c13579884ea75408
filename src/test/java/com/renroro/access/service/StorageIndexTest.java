/*
 * Checks that starting the app builds a SQLite index of the storage folder and that later file
 * changes reach that index. The test seeds a temporary tree and starts the entry activity over it.
 * It then pumps the service host until the monitor is connected and the scan is done, and compares
 * the files table with the tree. Finally it creates, deletes and renames files, polling until each
 * change shows. The after-test hook stops every hosted service so the next test starts clean.
 */
package com.renroro.access.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.renroro.filecontrolmanager.AppLauncher;
import com.renroro.filecontrolmanager.AppTestRunner;
import com.renroro.filecontrolmanager.ServiceHost;
import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroFirstActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import renroro.ScanRepository;

/** The storage index as the app starts it: the scan service, then the monitor feeding it changes. */
@RunWith(AppTestRunner.class)
public class StorageIndexTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    @After
    public void stop() {
        ServiceHost.stopAll();
    }

    /**
     * Reads every row read-only and turns each absolute path into one relative to root by cutting
     * root's path and the separator. Rows of type 1 get a trailing slash, as the folders in the
     * expected set do. For example, root /t with row /t/docs/old of type 1 gives "docs/old/". The
     * TreeSet sorts the paths and drops duplicates.
     */
    private Set<String> indexed(File root) {
        Set<String> paths = new TreeSet<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(ScanRepository.DATABASE).getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT path, type FROM files", null)) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0).substring(root.getPath().length() + 1) + (cursor.getInt(1) == 1 ? "/" : ""));
            }
        }
        return paths;
    }

    /**
     * Runs up to 60 rounds, each a 250 ms real sleep plus 4 s of main-looper time, which is about
     * 15 s of wall time in all. It returns true as soon as the path's presence matches present,
     * and false if it never does.
     */
    private boolean waitFor(File root, String path, boolean present) throws InterruptedException {
        // the file events come on the observers' own threads, in real time
        for (int i = 0; i < 60; i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            if (indexed(root).contains(path) == present) return true;
        }
        return false;
    }

    @Test
    public void startIndexesStorageAndMonitorKeepsItCurrent() throws Exception {
        File root = tmp.getRoot();
        assertTrue(new File(root, "docs/old").mkdirs());
        assertTrue(new File(root, "docs/a.txt").createNewFile());
        assertTrue(new File(root, "docs/old/b.txt").createNewFile());
        assertTrue(new File(root, ".hidden").createNewFile());

        AppLauncher.start(root, new Intent(app, RenroroFirstActivity.class));
        // the index is built once the scan service sets scanDone (the monitor may be up
        // before that); the monitor watches once it has made its marker in the root and is connected
        // to the scan service
        Object monitor = null;
        // Runs at most 300 rounds of 100 ms. If the services never get ready, the loop just ends
        // and the set comparison below fails.
        for (int i = 0; i < 300 && (monitor == null || ReflectionHelpers.getField(monitor, "remoteMessenger") == null
                || !ReflectionHelpers.<AtomicBoolean>getField(ServiceHost.host(PathScanRenroroService.class), "scanDone").get()); i++) {
            ServiceHost.run();
            Thread.sleep(100);
            // Only once the marker file exists is the monitor looked up in the host.
            if (new File(root, ".rscheck.tmp").exists()) monitor = ServiceHost.host(PathMonitorRenroroService.class);
        }
        Set<String> scanned = indexed(root);
        // The monitor's own marker may have been indexed, so it is dropped before comparing.
        scanned.remove(".rscheck.tmp");
        assertEquals(new TreeSet<>(Set.of("docs/", "docs/a.txt", "docs/old/", "docs/old/b.txt", ".hidden")), scanned);

        assertTrue(new File(root, "docs/old/new.txt").createNewFile());
        assertTrue(new File(root, "docs/a.txt").delete());
        assertTrue(waitFor(root, "docs/old/new.txt", true));
        assertTrue(waitFor(root, "docs/a.txt", false));
        // A rename must show up as two changes, the new path added and the old one removed, so
        // each is awaited on its own.
        assertTrue(new File(root, "docs/old/b.txt").renameTo(new File(root, "docs/old/c.txt")));
        assertTrue(waitFor(root, "docs/old/c.txt", true));
        assertTrue(waitFor(root, "docs/old/b.txt", false));
    }
}
