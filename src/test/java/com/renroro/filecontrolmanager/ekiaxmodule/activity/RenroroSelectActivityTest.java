/*
 * Drives the open-with chooser under Robolectric by tapping a file on the main screen and
 * following the activities the tap starts. The tests then check the chooser's list, the intent it
 * starts and the toast it leaves. The first test carries state from step to step: the app picked
 * with the always button must head the list on the next tap, and a launcher-shortcut intent must
 * open that app without showing the list. The second test covers the cases where no outside app
 * takes the file and where exactly one does.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.ListView;

import com.ekia.files.farchiver.R;
import com.renroro.filecontrolmanager.AppLauncher;
import com.renroro.filecontrolmanager.AppTestRunner;
import com.renroro.filecontrolmanager.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import renroro.OpenWithUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(AppTestRunner.class)
public class RenroroSelectActivityTest {
    /**
     * The rule gives each test a fresh folder whose root goes to AppLauncher.start, so each test
     * begins with only the files it creates itself.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Taps the file on the main screen and follows the activities that the tap starts. */
    private Activity tap(String name) throws Exception {
        Activity main = AppLauncher.start(tmp.getRoot(), new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The position is the file's index in what AppLauncher.listed reports, so the click lands
        // on the named file however the list is ordered; a name that is not listed gives -1.
        shadowOf((ListView) main.findViewById(R.id.file_list)).performItemClick(AppLauncher.listed(main).indexOf(name));
        // The intent the click started goes to AppLauncher.follow, so callers get the activity
        // that intent leads to rather than the main screen.
        return AppLauncher.follow(main, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void tapShowsChooserAlwaysOpensChosenAppWithContentUriAndShortcutOpensItDirectly() throws Exception {
        File note = tmp.newFile("note.txt");
        Files.write(note.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        AppLauncher.addViewer("com.example.notes", "text/*");
        AppLauncher.addViewer("com.example.editor", "text/plain");

        Activity chooser = tap("note.txt");
        assertEquals(RenroroSelectInternalActivity.class, chooser.getClass());
        assertFalse(chooser.isFinishing());
        List<String> apps = AppLauncher.listed(chooser);
        assertTrue(apps.containsAll(List.of("com.example.notes", "com.example.editor")));
        // The position is looked up in the chooser's own list, so the click hits the editor even
        // if the list order changes.
        shadowOf((ListView) chooser.findViewById(R.id.open_recommend_open_list)).performItemClick(apps.indexOf("com.example.editor"));
        chooser.findViewById(R.id.open_recommend_always_txt).performClick();

        Intent opened = shadowOf(chooser).getNextStartedActivity();
        assertEquals("com.example.editor", opened.getComponent().getPackageName());
        Uri uri = opened.getData();
        // A content scheme rather than file is expected; the next two blocks prove the uri is
        // served by a provider that returns the file's bytes and metadata.
        assertEquals("content", uri.getScheme());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(note.toPath()), in.readAllBytes());
        }
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("note.txt", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // 5 is the byte length of "hello" in UTF-8, as written above.
            assertEquals(5, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        // The chooser is expected to close itself once it has handed off the file.
        assertTrue(chooser.isFinishing());

        // used once: listed first, and chosen, on the next tap
        Activity again = tap("note.txt");
        assertEquals("com.example.editor", AppLauncher.listed(again).get(0));

        // The target is stored as a string made with URI_INTENT_SCHEME in the itarget extra; the
        // shortcut should start the remembered editor at once and finish.
        Intent target = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(note), "text/plain");
        Intent shortcut = new Intent(RuntimeEnvironment.getApplication(), RenroroSelectActivity.class)
                .putExtra("from", "launcher_shortcut")
                .putExtra("filepath", note.getPath())
                .putExtra("itarget", target.toUri(Intent.URI_INTENT_SCHEME));
        Activity direct = Robolectric.buildActivity(RenroroSelectActivity.class, shortcut).setup().get();
        assertEquals("com.example.editor", shadowOf(direct).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(direct.isFinishing());

        // a default saved with its own action opens with that action
        OpenWithUtils.saveDefault(direct, "txt", new OpenWithUtils.DefaultOption("com.example.editor",
                opened.getComponent().getClassName(), Intent.ACTION_EDIT));
        // A new activity is built from the same shortcut intent, so the default saved just above
        // is read on this start.
        direct = Robolectric.buildActivity(RenroroSelectActivity.class, shortcut).setup().get();
        // The action comes from the saved DefaultOption, not from the ACTION_VIEW in the
        // shortcut's target intent.
        assertEquals(Intent.ACTION_EDIT, shadowOf(direct).getNextStartedActivity().getAction());
    }

    @Test
    public void fileNoAppHandlesEndsInToastAndTheOnlyAppOpensAtOnce() throws Exception {
        // newFile creates empty files; the unusual extension is meant to have no registered
        // viewer.
        tmp.newFile("data.qqq");
        tmp.newFile("n.txt");

        Activity chooser = tap("data.qqq");
        // Idling the main looper runs posted work, such as the toast, before the checks read it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chooser.isFinishing());
        // The expected toast text is compared as a literal string.
        assertEquals("cx", ShadowToast.getTextOfLatestToast());

        // only the app's own transfer station takes a text file: it is not offered
        ShadowToast.reset();
        chooser = tap("n.txt");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chooser.isFinishing());
        assertEquals("cx", ShadowToast.getTextOfLatestToast());

        // With exactly one outside viewer, the file should open at once and no list should be
        // shown.
        AppLauncher.addViewer("com.example.notes", "text/*");
        chooser = tap("n.txt");
        // The opened intent is read from AppLauncher.outside, not from the chooser's next started
        // activity.
        assertEquals("com.example.notes", AppLauncher.outside.getComponent().getPackageName());
        assertTrue(chooser.isFinishing());
    }
}
