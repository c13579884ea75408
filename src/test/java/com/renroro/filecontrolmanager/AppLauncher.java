package com.renroro.filecontrolmanager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroFirstActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import renroro.FileEntry;

/**
 * README's start command: runs the app in its host, Robolectric.
 * mvn -B -q test -Dtest=AppLauncher -Dapp.storage=DIR [-Dapp.activity=CLASS -Dapp.action=ACTION
 * -Dapp.data=URI -Dapp.extras=k=v,...]
 * DIR serves as the device storage (permission granted). The entry activity (RenroroFirstActivity,
 * as the launcher starts it, unless app.activity names another) is followed through each activity
 * it starts; the last one's title, listed entries and open dialogs are printed.
 * -Dapp.select=name,... then selects those entries (a long press each) and -Dapp.menu=TITLE picks
 * that options item; the texts of the dialog it shows (or, for a screen without a list, the
 * screen's texts) are printed.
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

    private static void printTexts(android.view.View view) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView) {
            System.out.println("  " + ((android.widget.TextView) view).getText());
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            printTexts(((android.view.ViewGroup) view).getChildAt(i));
        }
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
        ListView list = findList(activity.getWindow().getDecorView());
        for (String name : System.getProperty("app.select", "").split(",")) {
            int position = listed(activity).indexOf(name);
            if (position >= 0) {
                list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
            }
        }
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(System.getProperty("app.menu"))) {
                activity.onOptionsItemSelected(menu.getItem(i));
            }
        }
        // what the screen or dialog counts in the background
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog texts:");
            printTexts(dialog.getWindow().getDecorView());
        } else if (list == null) {
            printTexts(activity.getWindow().getDecorView());
        }
    }
}
