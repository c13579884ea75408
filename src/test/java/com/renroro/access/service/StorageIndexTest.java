package com.renroro.access.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.renroro.filecontrolmanager.AppLauncher;
import com.renroro.filecontrolmanager.AppTestRunner;
import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroFirstActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

import renroro.ScanRepository;

/** The storage index as the app starts it: the scan service, then the monitor feeding it changes. */
@RunWith(AppTestRunner.class)
public class StorageIndexTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<PathScanRenroroService> scan;
    private ServiceController<PathMonitorRenroroService> monitor;

    @After
    public void stop() {
        if (monitor != null) monitor.destroy();
        if (scan != null) scan.destroy();
    }

    /** The services the app asked the host to start, created as the host would; waits for the next one. */
    private Intent nextStartedService(Class<?> service) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null && intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
            Thread.sleep(100);
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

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

    private boolean waitFor(File root, String path, boolean present) {
        for (int i = 0; i < 10; i++) {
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
        Intent scanIntent = nextStartedService(PathScanRenroroService.class);
        scan = Robolectric.buildService(PathScanRenroroService.class, scanIntent).create().startCommand(0, 1);
        Intent monitorIntent = nextStartedService(PathMonitorRenroroService.class);
        assertEquals(new TreeSet<>(Set.of("docs/", "docs/a.txt", "docs/old/", "docs/old/b.txt", ".hidden")), indexed(root));

        // the two services reach each other through bindService, as the host connects them
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(scanIntent,
                scanIntent.getComponent(), scan.get().onBind(scanIntent));
        monitor = Robolectric.buildService(PathMonitorRenroroService.class, monitorIntent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);

        assertTrue(new File(root, "docs/old/new.txt").createNewFile());
        assertTrue(new File(root, "docs/a.txt").delete());
        assertTrue(waitFor(root, "docs/old/new.txt", true));
        assertTrue(waitFor(root, "docs/a.txt", false));
        assertTrue(new File(root, "docs/old/b.txt").renameTo(new File(root, "docs/old/c.txt")));
        assertTrue(waitFor(root, "docs/old/c.txt", true));
        assertTrue(waitFor(root, "docs/old/b.txt", false));
    }
}
