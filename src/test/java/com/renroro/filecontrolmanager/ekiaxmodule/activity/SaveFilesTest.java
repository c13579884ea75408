/*
 * Covers three screens that take files in from outside. RenroroSaveActivity copies shared streams
 * into a folder picked in a browser dialog, and RenroroSaveNoteActivity returns a chosen path and
 * encoding as its result. RenroroFileTransferStationActivity shows one file and offers open,
 * share, copy and details. Each test runs over a fresh "storage" folder with an empty "dest"
 * inside; the browser is taken as the latest dialog and driven through its list and positive
 * button. Background copies are waited on with JobRunner.await before the bytes are compared.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ekia.files.farchiver.R;
import com.renroro.compress.archive.common.JobRunner;
import com.renroro.filecontrolmanager.AppLauncher;
import com.renroro.filecontrolmanager.AppTestRunner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/** Files from other apps: save shared files, save text as, and the file transfer station. */
@RunWith(AppTestRunner.class)
public class SaveFilesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by makeStorage before each test; it is the storage handed to AppLauncher.start and the
     * base of every expected output path.
     */
    private File root;

    @Before
    public void makeStorage() throws Exception {
        root = tmp.newFolder("storage");
        // dest must exist before any screen starts, because openFolder looks for it as "dest/" in
        // the browser's list.
        assertTrue(new File(root, "dest").mkdir());
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as toasts and dialog work, so the checks
        // see their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(View view) {
        // Depth-first search that returns the first ListView, checking the view itself before its
        // children; the browser's list is reached this way rather than by id.
        if (view instanceof ListView) return (ListView) view;
        // The ViewGroup test sits in the loop condition, so for a leaf view the loop never runs
        // and the method returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Opens the folder in the browser shown last and returns the browser. */
    private static AlertDialog openFolder(String name) {
        // openFolder assumes the newest dialog is the folder browser; if another dialog opened
        // after it, the cast or the list search applies to the wrong window.
        AlertDialog browser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView folders = list(browser.getWindow().getDecorView());
        // Items are matched with a trailing slash, e.g. "dest" matches "dest/"; a name with no
        // item runs getItem past the adapter's end and the test fails there.
        int position = 0;
        while (!(name + "/").equals(folders.getAdapter().getItem(position))) position++;
        // The view is null and the position doubles as the id; the browser acts on the position.
        folders.performItemClick(null, position, position);
        return browser;
    }

    private Activity start(Intent intent, Class<? extends Activity> screen) throws Exception {
        // setClass replaces any component already on the intent, so callers pass only the action,
        // type and extras.
        return AppLauncher.start(root, intent.setClass(RuntimeEnvironment.getApplication(), screen));
    }

    @Test
    public void sharedStreamsAndPathLandInTheChosenFolder() throws Exception {
        // 200,000 bytes from a generator seeded with 3, so every run writes the same data and a
        // short or shuffled copy shows up in the byte comparison.
        byte[] first = new byte[200_000];
        new Random(3).nextBytes(first);
        byte[] second = "second\n".getBytes();
        File third = tmp.newFile("third.txt");
        Files.write(third.toPath(), "third\n".getBytes());
        Uri a = Uri.parse("content://com.example.share/files/first.bin");
        Uri b = Uri.parse("content://com.example.share/files/second.txt");
        // Each supplier builds a new ByteArrayInputStream per call, so every open of the uri
        // starts from byte 0.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(a, () -> new ByteArrayInputStream(first));
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(b, () -> new ByteArrayInputStream(second));
        // Two content uris and one file uri in a single share, so both kinds must land in dest
        // under the last segment of their paths.
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(a, b, Uri.fromFile(third))));
        Activity screen = start(share, RenroroSaveActivity.class);

        AlertDialog browser = openFolder("dest");
        // The positive button is expected to be enabled once a folder has been opened in the
        // browser.
        assertTrue(browser.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        browser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The copy runs in the background; the screen finishing is the signal that it ended.
        JobRunner.await(screen::isFinishing);

        File dest = new File(root, "dest");
        assertArrayEquals(first, Files.readAllBytes(new File(dest, "first.bin").toPath()));
        assertArrayEquals(second, Files.readAllBytes(new File(dest, "second.txt").toPath()));
        assertArrayEquals("third\n".getBytes(), Files.readAllBytes(new File(dest, "third.txt").toPath()));
        // the browser closed for good: only the task dialog was shown after it, and it closed too
        assertFalse(browser.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void saveAsReturnsFolderNameAndEncodingAndRefusesEmptyOrTakenNames() throws Exception {
        // taken.txt exists ahead of time so that name triggers the refusal for an existing file.
        Files.write(new File(root, "dest/taken.txt").toPath(), "x".getBytes());
        // Only the name part of filePath is expected in the name field; the /notes folder is not
        // expected to exist or be read.
        Intent request = new Intent().putExtra("filePath", "/notes/note.txt").putExtra("fileEncoding", "UTF-8");
        RenroroSaveNoteActivity screen = (RenroroSaveNoteActivity) start(request, RenroroSaveNoteActivity.class);
        AlertDialog browser = openFolder("dest");
        assertEquals("note.txt", screen.browser.nameInput.getText().toString());

        screen.browser.encodingInput.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item index is taken from CharsetUtils.charsetNames, so the picker's items must keep
        // the order of that array.
        shadowOf(picker).clickOnItem(Arrays.asList(renroro.CharsetUtils.charsetNames).indexOf("GBK"));
        assertEquals("GBK", screen.browser.encodingInput.getText().toString());

        // Each refused name has its own expected toast text, and the screen must stay open after
        // each one.
        for (String refused : new String[]{"", "taken.txt"}) {
            screen.browser.nameInput.setText(refused);
            browser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(refused.isEmpty() ? "sa" : "s4", ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
        }

        screen.browser.nameInput.setText("saved.txt");
        // After the positive button a second dialog is shown, and its positive button must be
        // pressed as well before the result is set.
        browser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The returned path is dest joined with the typed name, and the encoding is the picked
        // GBK, not the UTF-8 that came in.
        assertEquals(new File(root, "dest/saved.txt").getPath(), shadowOf(screen).getResultIntent().getStringExtra("filePath"));
        assertEquals("GBK", shadowOf(screen).getResultIntent().getStringExtra("fileEncoding"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void stationShowsTheFileAndOpensSharesCopiesAndShowsItsDetails() throws Exception {
        // An odd size of 12,345 bytes, seeded with 7, so the size label can be compared with
        // Formatter.formatFileSize of the same number.
        byte[] bytes = new byte[12_345];
        new Random(7).nextBytes(bytes);
        File file = new File(root, "report.bin");
        Files.write(file.toPath(), bytes);
        // Both are set before buildActivity, so the station sees them from its first lifecycle
        // callback.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        AppLauncher.setStorageAccess(true);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        RenroroFileTransferStationActivity station = Robolectric.buildActivity(RenroroFileTransferStationActivity.class, view).setup().get();
        idle();
        assertEquals("report.bin", ((TextView) station.findViewById(R.id.file_name_tv)).getText().toString());
        assertEquals(Formatter.formatFileSize(station, 12_345), ((TextView) station.findViewById(R.id.file_size_tv)).getText().toString());
        // open: the open-with chooser for the file
        Intent open = shadowOf(station).getNextStartedActivity();
        // Creating the station starts the chooser at once and passes the file's path in the
        // filepath extra.
        assertEquals(RenroroSelectInternalActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(file.getPath(), open.getStringExtra("filepath"));

        station.findViewById(R.id.share_file_layout).performClick();
        // Share starts a wrapping intent; the real ACTION_SEND intent is read from its
        // EXTRA_INTENT.
        Intent share = shadowOf(station).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared uri is read back through the content resolver to check that it serves the
        // whole file.
        try (java.io.InputStream in = station.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }

        station.findViewById(R.id.copy_file_layout).performClick();
        // Copy opens the same folder browser, so openFolder can drive it.
        openFolder("dest").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File copy = new File(root, "dest/report.bin");
        // Both parts of the condition are needed: the copy can reach full length while the task
        // dialog is still showing.
        JobRunner.await(() -> copy.length() == bytes.length && !ShadowDialog.getLatestDialog().isShowing());
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));

        station.findViewById(R.id.property_layout).performClick();
        idle();
        // Details are expected in a dialog that is showing once the looper has idled.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
