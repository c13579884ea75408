/*
 * Exercises the extract paths under Robolectric. makeArchives builds a source tree and packs it
 * with JobRunner into a.7z, a b.zip with a password and a two-stage c.tar.gz in the storage
 * folder. It also writes bad.7z, whose one entry name holds a colon. Tests open the extract dialog
 * by selecting archives on the main screen or by starting RenroroZipActivity with a view intent or
 * a name extra. They then confirm the dialog and start the requested ArchiveJobService. Any
 * password, overwrite or name prompt that appears as a dialog fragment is answered before the wait
 * for a result toast. Output is compared with the source tree.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ekia.files.farchiver.R;
import com.renroro.compress.archive.common.ArchiveJobService;
import com.renroro.compress.archive.common.JobRunner;
import com.renroro.compress.archive.common.MultiFilesExtractJob;
import com.renroro.filecontrolmanager.AppLauncher;
import com.renroro.filecontrolmanager.AppTestRunner;
import com.renroro.filecontrolmanager.MainActivity;
import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroFirstActivity;
import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroZipActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

import renroro.OverwriteDialog;

/**
 * The extract jobs as a user runs them: select archives on the main screen (or open one from
 * another app), extract item, extract dialog, and the questions the jobs ask on the way.
 */
@RunWith(AppTestRunner.class)
public class ExtractDialogFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File src;
    private File root;
    private MainActivity main;
    /**
     * Null until a test starts the service; the first start creates it and stopService destroys it
     * after the test.
     */
    private ServiceController<ArchiveJobService> service;

    @Before
    public void makeArchives() throws Exception {
        src = tmp.newFolder("src");
        byte[] random = new byte[100_000];
        new Random(5).nextBytes(random);
        Files.write(new File(src, "a.txt").toPath(), "alpha\n".getBytes());
        Files.write(new File(src, "b.bin").toPath(), random);
        assertTrue(new File(src, "dir").mkdir());
        Files.write(new File(src, "dir/c.txt").toPath(), "gamma\n".getBytes());
        String[] files = {src + "/a.txt", src + "/b.bin", src + "/dir"};
        root = tmp.newFolder("storage");
        JobRunner.compress("7z", new File(root, "a.7z"), null, files);
        JobRunner.compress("zip", new File(root, "b.zip"), "secret", files);
        // The tar goes to the temporary root, outside storage, so the main screen lists only
        // c.tar.gz, which is the gzip of that tar.
        File tar = JobRunner.compress("tar", new File(tmp.getRoot(), "c.tar"), null, files);
        JobRunner.compress("gzip", new File(root, "c.tar.gz"), null, tar.getPath());
        File bad = tmp.newFolder("bad");
        // The file name holds a colon, so the archive gets an entry whose name the extract job
        // asks about.
        Files.write(new File(bad, "x:y.txt").toPath(), "unsafe\n".getBytes());
        JobRunner.compress("7z", new File(root, "bad.7z"), null, bad + "/x:y.txt");
        // out is the destination the folder browser picks in the chosen-folder test.
        assertTrue(new File(root, "out").mkdir());
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    private void startMain() throws Exception {
        main = (MainActivity) AppLauncher.start(root, new Intent(RuntimeEnvironment.getApplication(), RenroroFirstActivity.class));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Selects the archives, picks the menu item, unselects them. */
    private void pick(int item, String... names) {
        ListView list = main.findViewById(R.id.file_list);
        // Pass 0 long-clicks each name to select it and then clicks the menu item while the
        // selection holds; pass 1 long-clicks the same names again to unselect them, so later
        // picks start from nothing selected.
        for (int pass = 0; pass < 2; pass++) {
            for (String name : names) {
                int position = AppLauncher.listed(main).indexOf(name);
                list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
            }
            if (pass == 0) assertTrue(shadowOf(main).clickMenuItem(item));
        }
        // Idling commits the fragment transaction, so the dialog can be looked up by its tag right
        // after.
        idle();
    }

    /** Selects the archives, picks the extract item, unselects them; returns the dialog's window. */
    private Dialog openExtractDialog(String... names) {
        pick(R.id.menu_extract, names);
        return fragment(ExtractDialogFragment.class.getName()).getDialog();
    }

    /** A copy of a.7z with bytes in the middle of its packed data overwritten. */
    private void makeDamagedCopy(String name) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(root, "a.7z").toPath());
        // XORs 64 bytes from the middle with 0x5a, e.g. indexes 500 to 563 of a 1,000-byte file;
        // each byte changes because 0x5a is nonzero, and the archive must be at least 128 bytes
        // long.
        for (int i = bytes.length / 2; i < bytes.length / 2 + 64; i++) bytes[i] ^= 0x5a;
        Files.write(new File(root, name).toPath(), bytes);
    }


    private DialogFragment fragment(String tag) {
        return (DialogFragment) main.getFragmentManager().findFragmentByTag(tag);
    }

    private static View find(View view, Predicate<View> test) {
        // The root is tested before its children; the first match in depth-first order is
        // returned, or null.
        if (test.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }

    private static void click(Dialog dialog, String text) {
        // If no TextView shows the label, find returns null and the click call fails the test.
        find(dialog.getWindow().getDecorView(), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())).performClick();
        idle();
    }

    /** Confirms the extract dialog and runs the jobs until the toast shows. */
    private void confirmAndAwait(Dialog dialog, String toast, String password) throws Exception {
        // The reset keeps an earlier toast from ending this wait early.
        ShadowToast.reset();
        click(dialog, "OK");
        if (service == null) service = JobRunner.startRequestedService();
        // The prompt is waited for only when a password is given; callers passing null expect no
        // prompt.
        if (password != null) {
            JobRunner.await(() -> fragment(PasswordDialogFragment.class.getName()) != null);
            Dialog prompt = fragment(PasswordDialogFragment.class.getName()).getDialog();
            ((EditText) prompt.findViewById(R.id.password_input)).setText(password);
            click(prompt, "OK");
        }
        JobRunner.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void assertExtracted(File folder) throws Exception {
        JobRunner.assertSameTree(src, folder);
    }

    @Test
    public void extractsOneArchiveToAChosenFolderAndSubfolder() throws Exception {
        startMain();
        // Each row gives the archive, its password or null, and the subfolder of out where its
        // contents are expected.
        String[][] runs = {{"a.7z", null, "a"}, {"b.zip", "secret", "b"}, {"c.tar.gz", null, "c"}};
        for (String[] run : runs) {
            Dialog dialog = openExtractDialog(run[0]);
            // With this item on, the archive's contents go to a subfolder of the picked folder,
            // e.g. out/a for a.7z.
            dialog.findViewById(R.id.extract_to_child_item).performClick();
            dialog.findViewById(R.id.path_picker).performClick();
            idle();
            AlertDialog browser = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView folders = (ListView) find(browser.getWindow().getDecorView(), v -> v instanceof ListView);
            // Same match as openFolder elsewhere: the item must equal the name plus a trailing
            // slash.
            int out = 0;
            while (!"out/".equals(folders.getAdapter().getItem(out))) out++;
            folders.performItemClick(null, out, out);
            browser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            // The preview path is checked only on the first run, though the subfolder setting is
            // used on all three.
            if (run[0].equals("a.7z")) {
                // the preview shows the subfolder of the picked folder
                assertEquals(new File(root, "out/a").getPath(), ((TextView) dialog.findViewById(R.id.path_text)).getText().toString());
            }
            confirmAndAwait(dialog, "d7", run[1]);
            assertExtracted(new File(root, "out/" + run[2]));
        }
        // the two-stage tar.gz left no inner tar behind
        assertEquals(0, main.getCacheDir().list().length);
    }

    @Test
    public void archiveFromAnotherAppOpensTheExtractDialog() throws Exception {
        // No folder is picked, so the contents are expected directly in root.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + new File(root, "a.7z")))
                .setClass(RuntimeEnvironment.getApplication(), RenroroZipActivity.class);
        main = (MainActivity) AppLauncher.start(root, view);
        confirmAndAwait(fragment(ExtractDialogFragment.class.getName()).getDialog(), "d7", null);
        assertExtracted(root);
    }

    @Test
    public void encodedArchiveNameFromAnotherAppOpensTheExtractDialog() throws Exception {
        String path = new File(root, "a.7z").getPath();
        Intent named = new Intent(RuntimeEnvironment.getApplication(), RenroroZipActivity.class)
                .putExtra("archive_file_name", Uri.encode(path));
        main = (MainActivity) AppLauncher.start(root, named);
        assertEquals(path, main.getIntent().getStringExtra("archive_file_name"));
        assertNotNull(fragment(ExtractDialogFragment.class.getName()));
    }

    @Test
    public void extractsSeveralArchivesEachIntoItsFolder() throws Exception {
        startMain();
        Dialog dialog = openExtractDialog("a.7z", "b.zip", "c.tar.gz");
        // Several archives give the dialog the title for multiple archives.
        assertEquals(main.getString(R.string.extract_multiple_title), ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        // One password answers the batch; only b.zip is protected, and the batch ends with the
        // toast "Extracted" instead of "d7".
        confirmAndAwait(dialog, "Extracted", "secret");
        for (String folder : new String[]{"a", "b", "c"}) {
            assertExtracted(new File(root, folder));
        }
        assertEquals(0, main.getCacheDir().list().length);
    }

    @Test
    public void cancelledBatchShowsNoSuccessToast() throws Exception {
        startMain();
        MultiFilesExtractJob job = new MultiFilesExtractJob(List.of(root + "/a.7z"), root.getPath(), main,
                true, OverwriteMode.DECISION, false, false);
        // The job is cancelled before it is started, so its future completes without a success
        // toast.
        job.setCancelled(true);
        ShadowToast.reset();
        ArchiveJobService.startJob(job, main);
        service = JobRunner.startRequestedService();
        // getFutures maps each job to its future; the wait ends once this job's future is done.
        JobRunner.await(() -> ArchiveJobService.Companion.getFutures(service.get()).get(job).isDone());
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void testItemTellsASoundArchiveFromADamagedOne() throws Exception {
        makeDamagedCopy("damaged.7z");
        startMain();
        String[] results = new String[2];
        String[] names = {"a.7z", "damaged.7z"};
        for (int i = 0; i < 2; i++) {
            // Each run selects one archive and picks the test item; the result dialog is dismissed
            // and the looper idled, so the lookup finds only the next run's result.
            pick(R.id.menu_test, names[i]);
            if (service == null) service = JobRunner.startRequestedService();
            JobRunner.await(() -> fragment(ArchiveTestResultDialogFragment.class.getName()) != null);
            DialogFragment result = fragment(ArchiveTestResultDialogFragment.class.getName());
            results[i] = AppLauncher.texts(result.getDialog().getWindow().getDecorView());
            result.dismiss();
            idle();
        }
        // The collected text is the failure message, so a failed check shows what the dialog said.
        assertTrue(results[0], results[0].contains("a.7z\n") && results[0].contains(main.getString(R.string.archive_test_passed)));
        assertTrue(results[1], results[1].contains("damaged.7z\n") && !results[1].contains(main.getString(R.string.archive_test_passed)));
    }

    @Test
    public void severalArchivesWithADamagedOneEndInTheErrorList() throws Exception {
        makeDamagedCopy("damaged.7z");
        startMain();
        Dialog dialog = openExtractDialog("a.7z", "damaged.7z");
        click(dialog, "OK");
        service = JobRunner.startRequestedService();
        // The error list is shown under the password dialog's tag, so instanceof tells it apart
        // from a password prompt.
        JobRunner.await(() -> fragment(PasswordDialogFragment.class.getName()) instanceof ErrorListDialog);
        String errors = AppLauncher.texts(fragment(PasswordDialogFragment.class.getName()).getDialog().getWindow().getDecorView());
        // Only the damaged archive's path is listed, and a.7z is still extracted into its own
        // folder.
        assertTrue(errors, errors.contains("/damaged.7z\n") && !errors.contains("/a.7z"));
        assertExtracted(new File(root, "a"));
    }

    @Test
    public void shownPasswordStaysATextField() throws Exception {
        startMain();
        click(openExtractDialog("b.zip"), "OK");
        service = JobRunner.startRequestedService();
        JobRunner.await(() -> fragment(PasswordDialogFragment.class.getName()) != null);
        Dialog prompt = fragment(PasswordDialogFragment.class.getName()).getDialog();
        prompt.findViewById(R.id.show_password_item).performClick();
        int type = ((EditText) prompt.findViewById(R.id.password_input)).getInputType();
        // Showing the password must keep the text class and switch to the visible-password
        // variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, type);
    }

    @Test
    public void wrongPasswordEndsInWrongPasswordResult() throws Exception {
        startMain();
        confirmAndAwait(openExtractDialog("b.zip"), "dg", "wrong");
        // With the wrong password, no entry may be written to root.
        assertFalse(new File(root, "b.bin").exists());
    }

    @Test
    public void overwritePromptSkipsExistingFilesForAll() throws Exception {
        // a.txt and dir/c.txt already hold "old", so both clash with entries of a.7z, while b.bin
        // does not.
        Files.write(new File(root, "a.txt").toPath(), "old".getBytes());
        assertTrue(new File(root, "dir").mkdir());
        Files.write(new File(root, "dir/c.txt").toPath(), "old".getBytes());
        startMain();
        Dialog dialog = openExtractDialog("a.7z");
        ShadowToast.reset();
        click(dialog, "OK");
        service = JobRunner.startRequestedService();
        JobRunner.await(() -> fragment(OverwriteDialog.class.getName()) != null);
        Dialog prompt = fragment(OverwriteDialog.class.getName()).getDialog();
        // The order is choice, then the apply-to-all box, then OK; one answer then covers every
        // later clash.
        click(prompt, "Skip");
        click(prompt, "Do the same for all");
        click(prompt, "OK");
        JobRunner.await(() -> "d7".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals("old".getBytes(), Files.readAllBytes(new File(root, "a.txt").toPath()));
        assertArrayEquals("old".getBytes(), Files.readAllBytes(new File(root, "dir/c.txt").toPath()));
        // b.bin clashed with nothing, so it is still extracted in full.
        JobRunner.assertSameTree(new File(src, "b.bin"), new File(root, "b.bin"));
    }

    @Test
    public void unsafeEntryNameIsWrittenUnderAMendedNameWhenAllowed() throws Exception {
        startMain();
        Dialog dialog = openExtractDialog("bad.7z");
        ShadowToast.reset();
        click(dialog, "OK");
        service = JobRunner.startRequestedService();
        JobRunner.await(() -> fragment(SimpleMessageDialog.class.getName()) != null);
        Dialog prompt = fragment(SimpleMessageDialog.class.getName()).getDialog();
        // The prompt must show the raw entry name with its colon.
        assertNotNull(find(prompt.getWindow().getDecorView(), v -> v instanceof TextView && "x:y.txt".contentEquals(((TextView) v).getText())));
        click(prompt, "gn");
        JobRunner.await(() -> "d7".equals(ShadowToast.getTextOfLatestToast()));
        // After the "gn" answer, the entry is written with the colon replaced by an underscore,
        // and the raw name never appears on disk.
        assertArrayEquals("unsafe\n".getBytes(), Files.readAllBytes(new File(root, "x_y.txt").toPath()));
        assertFalse(new File(root, "x:y.txt").exists());
    }
}
