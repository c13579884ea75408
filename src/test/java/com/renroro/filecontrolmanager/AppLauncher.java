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
import android.app.Dialog;
import android.app.DialogFragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renroro.compress.archive.common.ArchiveJobService;
import com.renroro.compress.archive.common.JobRunner;

import com.ekia.files.farchiver.R;
import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroFirstActivity;
import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import renroro.FileEntry;
import renroro.OpenWithUtils;

/**
 * README's start command: runs the app in its host, Robolectric.
 * mvn -B -q test -Dtest=AppLauncher -Dapp.storage=DIR [-Dapp.activity=CLASS -Dapp.action=ACTION
 * -Dapp.data=URI -Dapp.extras=k=v,... -Dapp.streams=URI,... -Dapp.taps=TEXT|ID=TEXT,... -Dapp.prefs=k=v,...
 * -Dapp.serve=SECONDS -Dapp.viewers=PACKAGE:MIME,... -Dapp.steps="select NAME; menu TITLE; click TEXT; back"]
 * DIR serves as the device storage (permission granted). The entry activity (RenroroFirstActivity,
 * as the launcher starts it, unless app.activity names another) is followed through each activity
 * it starts, then the steps are done (see step); the last screen's title, listed entries (or its
 * texts) and open dialogs (the last one's texts) are printed. app.prefs are stored
 * in the default shared preferences first (digits as int); with app.serve, the services the screens
 * start run for that many seconds (the FTP server, for a client on this machine; the storage index,
 * printed at the end). app.viewers
 * installs other apps that view files of a MIME type; a tap that sends a file to one of them
 * prints the intent and the bytes its content: URI reads back.
 * -Dapp.select=name,... selects those entries of the first screen (a long press each) and
 * -Dapp.menu=TITLE then picks that options item (before the taps); the texts of the dialog shown
 * last (or, for a screen without a list, the screen's texts) are printed. A tap ID=TEXT types TEXT
 * into the field with that id; a tap that matches no view picks the options item of that title.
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

    /** The open screens, each with the request code it was started for (-1: none), the top last. */
    private static final Deque<Map.Entry<Activity, Integer>> screens = new ArrayDeque<>();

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

    /**
     * Follows the activities that the intent starts, up to one that starts none or another app's;
     * activity is the one that started it (null: the first screen).
     */
    public static Activity follow(Activity activity, Intent intent) throws ClassNotFoundException {
        outside = null;
        if (activity == null) {
            screens.clear();
        }
        while (intent != null) {
            ShadowActivity.IntentForResult forResult = activity == null ? null : shadowOf(activity).getNextStartedActivityForResult();
            if (!intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                outside = intent;
                break;
            }
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            screens.add(Map.entry(activity, forResult == null ? -1 : forResult.requestCode));
            // runs the splash delay and whatever the screen posts
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    /**
     * Does one step on the screen as a user does and returns the screen shown after it: "select NAME"
     * long-presses a listed entry, "menu TITLE" picks an options item, "click TEXT" clicks what shows
     * TEXT in the top dialog or else on the screen (a list row: the row), "back" presses back. The
     * archive jobs the step starts run (10 s at most), a screen it starts is followed, and a screen
     * that finished hands its result back to the one below.
     */
    public static Activity step(Activity activity, String step) throws Exception {
        String arg = step.substring(step.indexOf(' ') + 1);
        if (step.startsWith("select ")) {
            ListView list = findList(activity.getWindow().getDecorView());
            int position = listed(activity).indexOf(arg);
            list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        } else if (step.startsWith("menu ")) {
            Menu menu = new RoboMenu(activity);
            activity.onCreateOptionsMenu(menu);
            for (int i = 0; i < menu.size(); i++) {
                if (arg.contentEquals(menu.getItem(i).getTitle())) activity.onOptionsItemSelected(menu.getItem(i));
            }
        } else if (step.startsWith("click ")) {
            View view = null;
            for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
                Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
                View found = dialog == null ? null : find(dialog.getWindow().getDecorView(), arg);
                view = found == null ? view : found;
            }
            view = view == null ? find(activity.getWindow().getDecorView(), arg) : view;
            ListView row = view == null ? null : findRowList(view);
            if (row != null) {
                int position = row.getPositionForView(view);
                row.performItemClick(view, position, position);
            } else {
                view.performClick();
            }
        } else if ("back".equals(step)) {
            activity.onBackPressed();
        }
        JobRunner.startRequestedService();
        waitFor(() -> ArchiveJobService.Companion.getInstance() == null || ArchiveJobService.Companion
                .getFutures(ArchiveJobService.Companion.getInstance()).values().stream().allMatch(Future::isDone));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            return follow(activity, next);
        }
        if (activity.isFinishing() && screens.size() > 1) {
            Map.Entry<Activity, Integer> top = screens.removeLast();
            activity = screens.getLast().getKey();
            if (top.getValue() >= 0) {
                shadowOf(activity).callOnActivityResult(top.getValue(), shadowOf(top.getKey()).getResultCode(),
                        shadowOf(top.getKey()).getResultIntent());
            }
        }
        return activity;
    }

    private static ListView findRowList(View view) {
        for (ViewParent parent = view.getParent(); parent instanceof View; view = (View) parent, parent = parent.getParent()) {
            if (parent instanceof ListView) return (ListView) parent;
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The texts that the view's text views show, one a line. */
    public static String texts(View view) {
        if (view instanceof TextView) return view.isShown() ? ((TextView) view).getText() + "\n" : "";
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();

    }

    /** Runs what the main thread is handed until the condition holds (work done on other threads included), 10 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** What the screen's list shows: file names for file entries. */
    public static List<String> listed(Activity activity) {
        return listed(activity.getWindow().getDecorView());
    }

    private static List<String> listed(android.view.View root) {
        List<String> names = new ArrayList<>();
        ListView list = findList(root);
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
        String[] streams = System.getProperty("app.streams", "").split(",");
        ArrayList<Uri> uris = new ArrayList<>();
        for (String stream : streams) {
            if (!stream.isEmpty()) uris.add(Uri.parse(stream));
        }
        if (Intent.ACTION_SEND.equals(intent.getAction()) && !uris.isEmpty()) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else if (!uris.isEmpty()) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        android.content.SharedPreferences.Editor prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit();
        for (String pref : System.getProperty("app.prefs", "").split(",")) {
            String key = pref.substring(0, Math.max(0, pref.indexOf('=')));
            String value = pref.substring(pref.indexOf('=') + 1);
            if (value.matches("\\d+")) {
                prefs.putInt(key, Integer.parseInt(value));
            } else if (!key.isEmpty()) {
                prefs.putString(key, value);
            }
        }
        prefs.commit();
        for (String viewer : System.getProperty("app.viewers", "").split(",")) {
            if (viewer.contains(":")) {
                addViewer(viewer.substring(0, viewer.indexOf(':')), viewer.substring(viewer.indexOf(':') + 1));
            }
        }
        Activity activity = start(new File(storage).getAbsoluteFile(), intent);
        for (String step : System.getProperty("app.steps", "").split(";")) {
            if (!step.isBlank()) activity = step(activity, step.trim());
        }
        if (activity instanceof RenroroImageActivity) {
            // the viewer finds its images in the background
            TextView counter = activity.findViewById(R.id.image_dir);
            waitFor(() -> counter.length() > 0);
        }
        ListView selectList = findList(activity.getWindow().getDecorView());
        for (String name : System.getProperty("app.select", "").split(",")) {
            int position = listed(activity).indexOf(name);
            if (position >= 0) {
                selectList.getOnItemLongClickListener().onItemLongClick(selectList, null, position, position);
            }
        }
        if (System.getProperty("app.menu") != null) {
            RoboMenu menu = new RoboMenu(activity);
            activity.onCreateOptionsMenu(menu);
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getTitle().toString().equals(System.getProperty("app.menu"))) {
                    activity.onOptionsItemSelected(menu.getItem(i));
                }
            }
            // the dialog counts a folder's contents in the background
            waitFor(() -> {
                ArrayList<android.view.View> counting = new ArrayList<>();
                ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(counting,
                        app.getString(R.string.details_counting), android.view.View.FIND_VIEWS_WITH_TEXT);
                return counting.isEmpty();
            });
        }
        // each tap: the list entry, options item, button or view with that text in the dialog shown last, else the screen
        Activity caller = null;
        Intent started = null;
        for (String tap : System.getProperty("app.taps", "").split(",")) {
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            android.view.View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                    : activity.getWindow().getDecorView();
            ListView list = findList(root);
            int entry = list == null ? -1 : Math.max(listed(root).indexOf(tap), listed(root).indexOf(tap + "/"));
            java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
            root.findViewsWithText(found, tap, android.view.View.FIND_VIEWS_WITH_TEXT);
            if (entry >= 0) {
                list.performItemClick(null, entry, entry);
            } else if (tap.contains("=")) {
                // "id=text" types the text into the field with that id
                int id = app.getResources().getIdentifier(tap.substring(0, tap.indexOf('=')), "id", app.getPackageName());
                ((android.widget.TextView) root.findViewById(id)).setText(tap.substring(tap.indexOf('=') + 1));
            } else if (found.isEmpty() && !tap.isEmpty()) {
                // an item of the screen's options menu: the screen's own, or one its menu file hands to an onClick method
                RoboMenu menu = new RoboMenu(activity);
                activity.onCreateOptionsMenu(menu);
                for (int i = 0; i < menu.size(); i++) {
                    if (tap.contentEquals(menu.getItem(i).getTitle()) && !activity.onOptionsItemSelected(menu.getItem(i))) {
                        ((org.robolectric.fakes.RoboMenuItem) menu.getItem(i)).click();
                    }
                }
            } else if (!tap.isEmpty()) {
                android.view.View view = found.get(0);
                while (!view.isClickable() && view.getParent() instanceof android.view.View) {
                    view = (android.view.View) view.getParent();
                }
                view.performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                caller = activity;
                started = next;
                activity = follow(activity, next);
            } else if (activity.isFinishing() && caller != null) {
                // a screen started for a result hands it back to its caller
                shadowOf(caller).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                activity = caller;
                caller = null;
            }
        }
        if (outside != null) {
            System.out.println("Opened in: " + outside.getComponent().flattenToShortString() + " " + outside.getData()
                    + " (" + outside.getType() + ")");
            try (InputStream in = app.getContentResolver().openInputStream(outside.getData())) {
                byte[] bytes = in.readAllBytes();
                System.out.println("  reads back " + bytes.length + " bytes, SHA-256 "
                        + java.util.HexFormat.of().formatHex(java.security.MessageDigest.getInstance("SHA-256").digest(bytes)));
            }
        }
        // background work (a copy) posts its end to the main thread
        for (int i = 0; i < 100 && System.getProperty("app.taps") != null && !activity.isFinishing(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ServiceHost.run();
        CharSequence title = activity.getTitle();
        long end = System.currentTimeMillis() + 1000L * Long.getLong("app.serve", 0);
        if (activity.findViewById(com.ekia.files.farchiver.R.id.ftp_address) != null) {
            title = activity.getTitle() + " " + ((android.widget.TextView) activity.findViewById(com.ekia.files.farchiver.R.id.ftp_address)).getText();
        }
        if (end > System.currentTimeMillis()) {
            System.out.println("Serving until " + new java.util.Date(end) + ": " + title);
        }
        while (System.currentTimeMillis() < end) {
            ServiceHost.run();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        File index = app.getDatabasePath(renroro.ScanRepository.DATABASE);
        if (index.exists()) {
            try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(index.getPath(), null,
                    android.database.sqlite.SQLiteDatabase.OPEN_READONLY)) {
                // the scan may have created index.db and not yet its table
                if (android.database.DatabaseUtils.queryNumEntries(db, "sqlite_master", "type = 'table' AND name = 'files'") > 0) {
                    try (android.database.Cursor cursor = db.rawQuery("SELECT path FROM files ORDER BY path", null)) {
                        while (cursor.moveToNext()) {
                            System.out.println("Indexed: " + cursor.getString(0));
                        }
                    }
                }
            }
        }
        ServiceHost.stopAll();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Open dialog: " + dialog.getClass().getName());
            for (String name : listed(dialog.getWindow().getDecorView())) {
                System.out.println("  " + name);
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("Screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        System.out.println("Title: " + title);
        if (activity instanceof RenroroImageActivity) {
            System.out.println("Image: " + ((TextView) activity.findViewById(R.id.image_name)).getText()
                    + "  " + ((TextView) activity.findViewById(R.id.image_dir)).getText());
        }
        for (String name : listed(activity)) {
            System.out.println("  " + name);
        }
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            System.out.println("Dialog: " + fragment.getClass().getName());
        }
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        if (shown != null && shown.isShowing()) {
            System.out.println("Dialog texts:");
            printTexts(shown.getWindow().getDecorView());
        } else if (findList(activity.getWindow().getDecorView()) == null) {
            printTexts(activity.getWindow().getDecorView());
        }
    }
}
