package com.renroro.filecontrolmanager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroFirstActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import renroro.FileEntry;
import renroro.ScanRepository;

/**
 * README's start command: runs the app in its host, Robolectric.
 * mvn -B -q test -Dtest=AppLauncher -Dapp.storage=DIR [-Dapp.activity=CLASS -Dapp.action=ACTION
 * -Dapp.data=URI -Dapp.extras=k=v,...]
 * DIR serves as the device storage (permission granted). The entry activity (RenroroFirstActivity,
 * as the launcher starts it, unless app.activity names another) is followed through each activity
 * it starts; the last one's title, listed entries and open dialogs are printed.
 */
@RunWith(AppTestRunner.class)
public class AppLauncher {

    /** Grants or denies all-files access, the storage permission from Android 11 on. */
    public static void setStorageAccess(boolean allowed) {
        Application app = RuntimeEnvironment.getApplication();
        // Environment.isExternalStorageManager() asks for the first external dir and the app's op mode
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** Starts the intent's activity over the storage folder and follows the activities it starts. */
    public static Activity start(File storage, Intent intent) throws ClassNotFoundException {
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        setStorageAccess(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = null;
        while (intent != null) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            // runs the splash delay and whatever the screen posts
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    /**
     * Creates and starts each service the app asked the host to start, as the host does, and
     * answers bindService for it with its binder; goes on for the given time, since services start others.
     */
    public static List<ServiceController<? extends Service>> runServices(Duration time) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ServiceController<? extends Service>> services = new ArrayList<>();
        long end = System.currentTimeMillis() + time.toMillis();
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                Intent intent = next;
                // one instance a service: the host records bindService as a start too
                if (services.stream().anyMatch(s -> s.get().getClass().getName().equals(intent.getComponent().getClassName()))) {
                    continue;
                }
                ServiceController<? extends Service> service = Robolectric.buildService(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create();
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.get().onBind(intent));
                services.add(service.startCommand(0, services.size() + 1));
            }
            Thread.sleep(200);
        } while (System.currentTimeMillis() < end);
        return services;
    }

    /** What the screen's list shows: file names for file entries. */
    public static List<String> listed(Activity activity) {
        List<String> names = new ArrayList<>();
        ListView list = findList(activity.getWindow().getDecorView());
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            names.add(item instanceof FileEntry ? ((FileEntry) item).getName() : String.valueOf(item));
        }
        return names;
    }

    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void run() throws Exception {
        String storage = System.getProperty("app.storage");
        if (storage == null) {
            throw new IllegalArgumentException("-Dapp.storage=<folder serving as the device storage> is required");
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, System.getProperty("app.activity", RenroroFirstActivity.class.getName()));
        if (System.getProperty("app.action") != null) {
            intent.setAction(System.getProperty("app.action")).removeCategory(Intent.CATEGORY_LAUNCHER);
        }
        if (System.getProperty("app.data") != null) {
            intent.setData(Uri.parse(System.getProperty("app.data")));
        }
        for (String extra : System.getProperty("app.extras", "").split(",")) {
            if (extra.contains("=")) {
                intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
            }
        }
        Activity activity = start(new File(storage).getAbsoluteFile(), intent);
        System.out.println("Screen: " + activity.getClass().getName());
        System.out.println("Title: " + activity.getTitle());
        for (String name : listed(activity)) {
            System.out.println("  " + name);
        }
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            System.out.println("Dialog: " + fragment.getClass().getName());
        }
        for (ServiceController<? extends Service> service : runServices(Duration.ofSeconds(Long.getLong("app.wait", 5)))) {
            System.out.println("Service: " + service.get().getClass().getName());
        }
        File index = app.getDatabasePath(ScanRepository.DATABASE);
        if (index.exists()) {
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(index.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor cursor = db.rawQuery("SELECT path FROM files ORDER BY path", null)) {
                while (cursor.moveToNext()) {
                    System.out.println("Indexed: " + cursor.getString(0));
                }
            }
        }
    }
}
