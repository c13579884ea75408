/*
 * Drives the details feature under Robolectric the way a user does: a temporary tree of files with
 * known sizes is created, the app is launched on it, entries are selected by long-clicking their
 * list positions, and the Details menu item is clicked. Each test then reads the dialog's text
 * rows, waits on JobRunner for a folder's background count, follows the link into
 * RenroroDetailsActivity, or dismisses the dialog to see the list reload. PathProvider answers
 * content URI queries with a file path, so a DetailsDialog built from a URI can load its file, and
 * collectButtons walks the view tree to reach the dialog's buttons.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ekia.files.farchiver.R;
import com.renroro.compress.archive.common.JobRunner;
import com.renroro.filecontrolmanager.AppLauncher;
import com.renroro.filecontrolmanager.AppTestRunner;
import com.renroro.filecontrolmanager.MainActivity;
import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroDetailsActivity;
import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroFirstActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Details as a user reaches them: select entries on the main screen, pick the Details item; the
 * dialog's link to the full page; the dialog's buttons and a path resolved in the background.
 */
@RunWith(AppTestRunner.class)
public class DetailsDialogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File root;
    private MainActivity main;

    @Before
    public void makeFiles() throws Exception {
        // Sizes are picked so totals can be traced: dir holds c.txt (300) and sub/d.txt (40),
        // giving 340 bytes, and a.txt plus dir gives 1000 + 340 = 1340; b.bin is used only by the
        // reload test.
        root = tmp.newFolder("storage");
        Files.write(new File(root, "a.txt").toPath(), new byte[1000]);
        Files.write(new File(root, "b.bin").toPath(), new byte[2500]);
        // mkdirs makes dir and dir/sub together, and asserting its result stops setup before the
        // writes below if the tree cannot be created.
        assertTrue(new File(root, "dir/sub").mkdirs());
        Files.write(new File(root, "dir/c.txt").toPath(), new byte[300]);
        Files.write(new File(root, "dir/sub/d.txt").toPath(), new byte[40]);
        main = (MainActivity) AppLauncher.start(root, new Intent(RuntimeEnvironment.getApplication(), RenroroFirstActivity.class));
    }

    /** Selects the entries, picks the Details item; returns the dialog it shows. */
    private Dialog openDetails(String... names) {
        ListView list = main.findViewById(R.id.file_list);
        for (String name : names) {
            // Positions come from the activity's own listing, so the order the list sorts entries
            // in does not matter; each long-click adds that entry to the selection.
            int position = AppLauncher.listed(main).indexOf(name);
            list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        }
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_details));
        // Idling the main looper runs the work the menu click posted, so the dialog exists before
        // getLatestDialog reads it.
        shadowOf(main.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the background count has shown its result. */
    private static void awaitCount(View contents) throws InterruptedException {
        // A folder's contents row contains Counting while its background count runs; the predicate
        // turns true once the result text has replaced it.
        JobRunner.await(() -> !((TextView) contents).getText().toString().contains("Counting"));
    }

    @Test
    public void oneFileShowsItsPropertiesAndLinksToTheDetailsPage() throws Exception {
        File file = new File(root, "a.txt");
        Dialog dialog = openDetails("a.txt");
        assertEquals("z7", findTitle(dialog));
        assertEquals("Name: a.txt", text(dialog, R.id.details_name));
        assertEquals("Path: " + file.getPath(), text(dialog, R.id.details_path));
        assertEquals("Type: File", text(dialog, R.id.details_type));
        // Only the suffix is checked, since the start of the size line is a formatted size whose
        // wording is not pinned here.
        assertTrue(text(dialog, R.id.details_size).endsWith("(1000 bytes)"));
        // The expected date uses the default locale and time zone, as the dialog must, so the
        // check holds under any runner setting.
        String modified = "Modified: " + DateFormat.getDateTimeInstance().format(new Date(file.lastModified()));
        assertEquals(modified, text(dialog, R.id.details_modified));
        // A single file has no contents to count, so that row is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.details_contents).getVisibility());

        dialog.findViewById(R.id.details_link).performClick();
        assertFalse(dialog.isShowing());
        // Robolectric records started activities without launching them, so the recorded intent is
        // built into a RenroroDetailsActivity by hand.
        Intent page = shadowOf(main).getNextStartedActivity();
        Activity details = Robolectric.buildActivity(RenroroDetailsActivity.class, page).setup().get();
        assertEquals("z7", details.getTitle().toString());
        assertEquals("Name: a.txt", text(details, R.id.details_name));
        assertTrue(text(details, R.id.details_size).endsWith("(1000 bytes)"));
        assertEquals(modified, text(details, R.id.details_modified));
        // On the full page the link to that same page is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.details_link).getVisibility());
    }

    private static String findTitle(Dialog dialog) {
        // the stand-in's title is the first text of its layout
        android.view.ViewGroup layout = (android.view.ViewGroup) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) layout.getChildAt(0)).getText().toString();
    }

    @Test
    public void folderShowsItsCountedContents() throws Exception {
        Dialog dialog = openDetails("dir");
        assertEquals("Type: Folder", text(dialog, R.id.details_type));
        awaitCount(dialog.findViewById(R.id.details_contents));
        // dir holds c.txt and sub/d.txt, so 2 files, and sub, so 1 folder; the size is 300 + 40 =
        // 340 bytes.
        assertEquals("Contains: 2 files, 1 folders", text(dialog, R.id.details_contents));
        assertTrue(text(dialog, R.id.details_size).endsWith("(340 bytes)"));

        // The page is opened straight from an extra_path intent, not through the dialog link, so
        // it runs a count of its own.
        Intent page = new Intent(main, RenroroDetailsActivity.class).putExtra("extra_path", new File(root, "dir").getPath());
        Activity details = Robolectric.buildActivity(RenroroDetailsActivity.class, page).setup().get();
        awaitCount(details.findViewById(R.id.details_contents));
        assertEquals("Contains: 2 files, 1 folders", text(details, R.id.details_contents));
    }

    @Test
    public void severalEntriesShowTheirCountAndTotal() throws Exception {
        Dialog dialog = openDetails("a.txt", "dir");
        // With several entries from one folder, the path row shows that parent folder rather than
        // either entry.
        assertEquals("Path: " + root.getPath(), text(dialog, R.id.details_path));
        awaitCount(dialog.findViewById(R.id.details_contents));
        // a.txt plus dir's two files gives 3 files; dir and its sub give 2 folders; 1000 + 340
        // gives 1340 bytes.
        assertEquals("Contains: 3 files, 2 folders", text(dialog, R.id.details_contents));
        assertTrue(text(dialog, R.id.details_size).endsWith("(1340 bytes)"));
    }

    @Test
    public void closingAfterAChangeReloadsTheList() throws Exception {
        Dialog dialog = openDetails("b.bin");
        // The changes are made while the dialog is open; only the dismiss and the looper idle
        // after it let the list pick up e.txt.
        assertTrue(new File(root, "b.bin").setLastModified(1_000_000_000_000L));
        Files.write(new File(root, "e.txt").toPath(), new byte[1]);
        dialog.dismiss();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(AppLauncher.listed(main).contains("e.txt"));
    }

    /** A provider that names the file path of each content URI in MediaStore's data column. */
    public static class PathProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        /**
         * The remaining operations are inert: no type, no inserted URI, and zero rows deleted or
         * updated.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void uriLoadedInTheBackgroundKeepsItsFlagAndButtonsReportThemselves() throws Exception {
        // Registering under the details.test authority lets the content URI below resolve to this
        // provider.
        Robolectric.setupContentProvider(PathProvider.class, "details.test");
        List<Integer> pressed = new ArrayList<>();
        // An absolute file path already begins with a slash, so appending it after the authority
        // gives a URI whose path is exactly that file path.
        DetailsDialog details = new DetailsDialog(main, "content://details.test" + new File(root, "a.txt"), false);
        details.setWithButtons(true);
        details.setPositiveButton(R.string.menu_details, (d, which) -> pressed.add(which));
        details.setNegativeButton(R.string.gj, (d, which) -> pressed.add(which));
        details.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The name row appears only once the background load has replaced the loading state, so
        // the test waits for it.
        JobRunner.await(() -> dialog.findViewById(R.id.details_name) != null);
        assertEquals("Name: a.txt", text(dialog, R.id.details_name));
        assertEquals(View.GONE, dialog.findViewById(R.id.details_link).getVisibility());
        // one close button: the one the loading state set, now also the negative button
        List<TextView> buttons = new ArrayList<>();
        collectButtons(dialog.getWindow().getDecorView(), buttons);
        // collectButtons leaves out the link, so the two found are the dialog's positive and
        // negative buttons.
        assertEquals(2, buttons.size());
        // The first button in view-tree order is expected to be the negative one, and its listener
        // records BUTTON_NEGATIVE.
        buttons.get(0).performClick();
        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE), pressed);
    }

    private static void collectButtons(View view, List<TextView> buttons) {
        // details_link is a Button too; leaving it out keeps the count to the dialog's own
        // buttons.
        if (view instanceof android.widget.Button && view.getId() != R.id.details_link) {
            buttons.add((TextView) view);
        }
        // The instanceof test sits in the loop condition, so a leaf view runs no iterations and
        // the walk goes depth first.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            collectButtons(((android.view.ViewGroup) view).getChildAt(i), buttons);
        }
    }
}
