package com.renroro.filecontrolmanager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ekia.files.farchiver.R;
import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroFirstActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import renroro.FileEntry;
import renroro.OpenWithUtils;

/**
 * README's start command: runs the app in its host, Robolectric.
 * mvn -B -q test -Dtest=AppLauncher -Dapp.storage=DIR [-Dapp.activity=CLASS -Dapp.action=ACTION
 * -Dapp.data=URI -Dapp.extras=k=v,... -Dapp.viewers=PACKAGE:MIME,... -Dapp.tap=NAME
 * -Dapp.choose=PACKAGE:once|always]
 * DIR serves as the device storage (permission granted). The entry activity (RenroroFirstActivity,
 * as the launcher starts it, unless app.activity names another) is followed through each activity
 * it starts; the last one's title, listed entries and open dialogs are printed. app.viewers
 * installs other apps that view files of a MIME type; app.tap taps an entry of the list, and
 * app.choose picks an app in the open-with chooser.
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

    /** The last intent that the followed activities sent to another app, null when none. */
    public static Intent outside;

    /** Installs another app whose activity PACKAGE.ViewActivity views files of the MIME type. */
    public static void addViewer(String packageName, String mimeType) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".ViewActivity");
        ActivityInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        info.nonLocalizedLabel = packageName;
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(mimeType);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** Starts the intent's activity over the storage folder and follows the activities it starts. */
    public static Activity start(File storage, Intent intent) throws ClassNotFoundException {
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        setStorageAccess(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return follow(null, intent);
    }

    /** Follows the activities that the intent starts, up to one that starts none or another app's. */
    public static Activity follow(Activity activity, Intent intent) throws ClassNotFoundException {
        outside = null;
        while (intent != null) {
            if (!intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                outside = intent;
                break;
            }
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
            names.add(item instanceof FileEntry ? ((FileEntry) item).getName()
                    : item instanceof OpenWithUtils.AppOption ? ((OpenWithUtils.AppOption) item).packageName
                    : String.valueOf(item));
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
        for (String viewer : System.getProperty("app.viewers", "").split(",")) {
            if (viewer.contains(":")) {
                addViewer(viewer.substring(0, viewer.indexOf(':')), viewer.substring(viewer.indexOf(':') + 1));
            }
        }
        Activity activity = start(new File(storage).getAbsoluteFile(), intent);
        String tap = System.getProperty("app.tap");
        File tapped = null;
        if (tap != null) {
            tapped = new File(((MainActivity) activity).getCurrentPath(), tap);
            shadowOf((ListView) activity.findViewById(R.id.file_list)).performItemClick(listed(activity).indexOf(tap));
            activity = follow(activity, shadowOf(activity).getNextStartedActivity());
        }
        String choose = System.getProperty("app.choose");
        if (choose != null) {
            String[] choice = choose.split(":");
            shadowOf((ListView) activity.findViewById(R.id.open_recommend_open_list)).performItemClick(listed(activity).indexOf(choice[0]));
            activity.findViewById("always".equals(choice[1]) ? R.id.open_recommend_always_txt : R.id.open_recommend_once_txt).performClick();
            activity = follow(activity, shadowOf(activity).getNextStartedActivity());
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (outside != null) {
            System.out.println("Opened in: " + outside.getComponent().flattenToShortString() + " " + outside.getData()
                    + " (" + outside.getType() + ")");
            try (InputStream in = app.getContentResolver().openInputStream(outside.getData())) {
                byte[] bytes = in.readAllBytes();
                System.out.println("  reads back " + bytes.length + " bytes"
                        + (tapped == null ? "" : ", the bytes of " + tapped + ": " + Arrays.equals(bytes, Files.readAllBytes(tapped.toPath()))));
            }
            return;
        }
        System.out.println("Screen: " + activity.getClass().getName());
        System.out.println("Title: " + activity.getTitle());
        for (String name : listed(activity)) {
            System.out.println("  " + name);
        }
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            System.out.println("Dialog: " + fragment.getClass().getName());
        }
    }
}
