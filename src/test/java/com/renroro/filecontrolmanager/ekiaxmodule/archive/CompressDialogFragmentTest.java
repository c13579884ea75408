/*
 * Runs the compress path end to end under Robolectric. startAndSelect fills a storage folder with
 * a text file, 100,000 random bytes, and a folder holding a text file and an empty subfolder, then
 * opens the main screen and long-clicks the three top items to select them. Each test picks the
 * compress menu item, fills in CompressDialogFragment, presses its "gn" button and starts the
 * ArchiveJobService the dialog requested. Archives are then checked by extracting them with
 * JobRunner and comparing trees. The service controller lives in a field: the first start creates
 * it, later starts reuse it, and stopService destroys it.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ekia.files.farchiver.R;
import com.renroro.compress.archive.common.ArchiveJobService;
import com.renroro.compress.archive.common.JobRunner;
import com.renroro.filecontrolmanager.AppLauncher;
import com.renroro.filecontrolmanager.AppTestRunner;
import com.renroro.filecontrolmanager.MainActivity;
import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroFirstActivity;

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

/** The compress job as a user runs it: select on the main screen, compress item, dialog, job. */
@RunWith(AppTestRunner.class)
public class CompressDialogFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File root;
    private MainActivity main;
    /**
     * Stays null until a job's service is started, so stopService only destroys a service that was
     * created.
     */
    private ServiceController<ArchiveJobService> service;

    @Before
    public void startAndSelect() throws Exception {
        root = tmp.newFolder("storage");
        byte[] random = new byte[100_000];
        new Random(3).nextBytes(random);
        Files.write(new File(root, "a.txt").toPath(), "alpha\n".getBytes());
        Files.write(new File(root, "b.bin").toPath(), random);
        // dir/sub is left empty; assertHoldsSelection checks it on its own, so an empty folder
        // must survive the round trip.
        assertTrue(new File(root, "dir/sub").mkdirs());
        Files.write(new File(root, "dir/c.txt").toPath(), "gamma\n".getBytes());
        main = (MainActivity) AppLauncher.start(root, new Intent(RuntimeEnvironment.getApplication(), RenroroFirstActivity.class));
        ListView list = main.findViewById(R.id.file_list);
        for (String name : List.of("a.txt", "b.bin", "dir")) {
            int position = AppLauncher.listed(main).indexOf(name);
            // The long-click listener is called directly with a null view and the position as the
            // id; each call adds one item, giving three.
            list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        }
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CompressDialogFragment openDialog() {
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_compress));
        idle();
        // The fragment is found by its class name used as the tag, so a dialog shown under another
        // tag gives null here.
        return (CompressDialogFragment) main.getFragmentManager().findFragmentByTag(CompressDialogFragment.class.getName());
    }

    private static View find(View view, String text) {
        // Buttons are TextViews, so this matches buttons by their label as well as plain text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth-first, checking the view before its children; returns the first match, or null
        // when nothing matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void click(Dialog dialog, String button) {
        find(dialog.getWindow().getDecorView(), button).performClick();
        idle();
    }

    /** The showing dialog that shows the text, or null. */
    private static Dialog showing(String text) {
        // The list holds every dialog shown so far, so the isShowing filter keeps closed dialogs
        // that show the same text from matching.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null) return dialog;
        }
        return null;
    }

    /** Presses the dialog's positive button; returns the archive the job is to write. */
    private File start(CompressDialogFragment fragment) {
        // The output file is read from the path and name fields before the click, while the
        // dialog's fields are still in place.
        File out = new File(fragment.binding.pathEdit.getText().toString(), fragment.binding.outputNameEdit.getText().toString());
        // The reset clears any toast from an earlier job, so later waits react only to this job's
        // toast.
        ShadowToast.reset();
        click(fragment.getDialog(), "gn");
        // The first call creates the service; startRequestedService gives null when no start was
        // requested, as emptyNameIsRefused checks.
        if (service == null) service = JobRunner.startRequestedService();
        return out;
    }

    private File compress(String format, String password) throws Exception {
        CompressDialogFragment fragment = openDialog();
        if (format != null) {
            Spinner spinner = fragment.binding.formatSpinner;
            int position = 0;
            while (!format.equals(spinner.getAdapter().getItem(position))) position++;
            spinner.setSelection(position);
            // The listener is also called directly with the new position, on top of setSelection.
            spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
        }
        if (password != null) fragment.binding.passwordEdit.setText(password);
        File out = start(fragment);
        // The toast "d2" ends the wait; compress always waits for it, whatever the format.
        JobRunner.await(() -> "d2".equals(ShadowToast.getTextOfLatestToast()));
        return out;
    }

    private void assertHoldsSelection(File folder) throws Exception {
        for (String name : List.of("a.txt", "b.bin", "dir")) {
            JobRunner.assertSameTree(new File(root, name), new File(folder, name));
        }
        assertTrue(new File(folder, "dir/sub").isDirectory());
    }

    @Test
    public void compressesSelectionTo7zZipWithPasswordAndTarGz() throws Exception {
        File sevenZip = compress(null, null);
        // With no format or password given, the dialog's defaults write a.7z into root.
        assertEquals(new File(root, "a.7z"), sevenZip);
        File out = tmp.newFolder();
        assertEquals(0, JobRunner.extract(sevenZip, out, null));
        assertHoldsSelection(out);

        File zip = compress("zip", "secret");
        assertEquals(new File(root, "a.zip"), zip);
        // Extracting without the password must fail with a nonzero result.
        assertNotEquals(0, JobRunner.extract(zip, tmp.newFolder(), null));
        out = tmp.newFolder();
        assertEquals(0, JobRunner.extract(zip, out, "secret"));
        assertHoldsSelection(out);

        File tarGz = compress("tar.gzip", null);
        assertEquals(new File(root, "a.tar.gz"), tarGz);
        // the intermediate tar is gone
        assertEquals(0, root.listFiles((dir, name) -> name.endsWith(".tar")).length);
        File tar = tmp.newFolder();
        assertEquals(0, JobRunner.extract(tarGz, tar, null));
        out = tmp.newFolder();
        // The first extraction is expected to leave exactly one file, the inner tar, which is
        // extracted again to reach the selection.
        assertEquals(0, JobRunner.extract(tar.listFiles()[0], out, null));
        assertHoldsSelection(out);
    }

    @Test
    public void existingOutputAsksBeforeOverwriting() throws Exception {
        File existing = new File(root, "a.7z");
        // The old content of a.7z shows whether the job overwrote it: the "gj" answer must leave
        // it and the "w_" answer must replace it.
        Files.write(existing.toPath(), "old".getBytes());

        start(openDialog());
        // The question is found by the archive path it shows, since the job asks it only after the
        // service has started.
        JobRunner.await(() -> showing(existing.getPath()) != null);
        click(showing(existing.getPath()), "gj");
        JobRunner.await(() -> "df".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("old", new String(Files.readAllBytes(existing.toPath())));

        start(openDialog());
        JobRunner.await(() -> showing(existing.getPath()) != null);
        click(showing(existing.getPath()), "w_");
        JobRunner.await(() -> "d2".equals(ShadowToast.getTextOfLatestToast()));
        File out = tmp.newFolder();
        assertEquals(0, JobRunner.extract(existing, out, null));
        assertHoldsSelection(out);
    }

    @Test
    public void notificationCancelStopsTheJob() throws Exception {
        File existing = new File(root, "a.7z");
        Files.write(existing.toPath(), "old".getBytes());
        start(openDialog());
        // the job waits on its overwrite question; its notification is up
        JobRunner.await(() -> showing(existing.getPath()) != null);
        // The foreground notification is read while the job waits on its question, so the job
        // cannot finish before the cancel is sent.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notification);

        // Sends the first action's PendingIntent, which the test treats as cancel.
        notification.actions[0].actionIntent.send();
        JobRunner.await(() -> "df".equals(ShadowToast.getTextOfLatestToast()));
        // The service must leave the foreground, and "old" must remain because the job ended
        // before writing.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertEquals("old", new String(Files.readAllBytes(existing.toPath())));
    }

    @Test
    public void emptyNameIsRefused() {
        CompressDialogFragment fragment = openDialog();
        // With an empty name, the "s5" toast is expected, the dialog stays open and no service
        // start is requested.
        fragment.binding.outputNameEdit.setText("");
        click(fragment.getDialog(), "gn");
        assertEquals("s5", ShadowToast.getTextOfLatestToast());
        assertTrue(fragment.getDialog().isShowing());
        assertNull(JobRunner.startRequestedService());
    }
}
