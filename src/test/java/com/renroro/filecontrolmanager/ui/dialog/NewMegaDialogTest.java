/*
 * Tests the dialog that adds an account from the main screen's menu, using a local account folder
 * set up by MegaFileSystemTest.createAccount. Each attempt opens a new dialog, fills in email and
 * password, clicks the button labelled with string gn and waits for the background login. The test
 * then checks the latest toast and the accounts that AppSettings loads.
 */
package com.renroro.filecontrolmanager.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ekia.files.farchiver.R;
import com.renroro.filecontrolmanager.AppLauncher;
import com.renroro.filecontrolmanager.AppTestRunner;
import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroFirstActivity;
import com.renroro.filecontrolprovider.impl.netfs.mega.MegaFileSystemTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import renroro.AppSettings;
import renroro.FileEntry;
import renroro.FileUtil;

@RunWith(AppTestRunner.class)
public class NewMegaDialogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private android.app.Activity main;

    @Before
    public void setUp() throws Exception {
        // createAccount sets the mega.dir system property to the cloud folder; tearDown clears it
        // so it does not carry into other tests.
        MegaFileSystemTest.createAccount(tmp.newFolder("cloud"), MegaFileSystemTest.USER, MegaFileSystemTest.PASSWORD);
        main = AppLauncher.start(tmp.newFolder("storage"),
                new Intent(RuntimeEnvironment.getApplication(), RenroroFirstActivity.class));
    }

    @After
    public void tearDown() {
        System.clearProperty("mega.dir");
    }

    private Dialog open() {
        shadowOf(main).clickMenuItem(R.id.menu_add_mega);
        // Idling the main looper runs the menu action, so the dialog exists before getLatestDialog
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search for the first Button whose text equals text. A view that is not a
     * ViewGroup ends the loop at once, and null comes back when nothing matches.
     */
    private static Button button(View view, CharSequence text) {
        if (view instanceof Button && text.equals(((Button) view).getText())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Fills the dialog, taps OK and waits for the background login to end. */
    private void submit(Dialog dialog, String email, String password) throws InterruptedException {
        ((EditText) dialog.findViewById(R.id.mega_email)).setText(email);
        ((EditText) dialog.findViewById(R.id.mega_password)).setText(password);
        button(dialog.getWindow().getDecorView(), main.getText(R.string.gn)).performClick();
        // Waits up to 500 times for 20 ms each, about 10 seconds, idling the looper after each
        // wait so that results posted by the login run. It stops once the latest dialog stops
        // showing, and the last idle runs whatever was posted after it closed.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> accounts() {
        List<FileEntry> entries = new ArrayList<>();
        AppSettings.getInstance().loadAccounts(entries);
        List<String> paths = new ArrayList<>();
        for (FileEntry entry : entries) {
            paths.add(entry.getPath());
        }
        return paths;
    }

    @Test
    public void addMegaAccount() throws Exception {
        // An empty password and then a wrong one are tried first; each gives its own toast, and
        // neither saves an account.
        submit(open(), MegaFileSystemTest.USER, "");
        assertEquals("u8", ShadowToast.getTextOfLatestToast());

        submit(open(), MegaFileSystemTest.USER, "wrong");
        assertEquals("rg", ShadowToast.getTextOfLatestToast());
        assertTrue(accounts().isEmpty());

        submit(open(), MegaFileSystemTest.USER, MegaFileSystemTest.PASSWORD);
        // The saved account's path is built the same way MegaFileSystemTest builds the path it
        // uses to look up its file system.
        assertEquals(List.of(FileUtil.buildPath("mega", MegaFileSystemTest.USER, MegaFileSystemTest.PASSWORD, "/")),
                accounts());

        // Once an account is saved, opening the dialog again leaves it not showing and gives
        // another toast.
        assertFalse(open().isShowing());
        assertEquals("qz", ShadowToast.getTextOfLatestToast());
    }
}
