/*
 * Exercises the FTP server feature through the app's screens while an Apache Commons Net FTPClient
 * talks to it over the loopback address. Setup writes a seeded random file into a shared folder,
 * stores that folder, a free port and an account in AppSettings, and launches the main screen.
 * Server and settings screens are reached by clicking menu items and building whatever activity
 * the click started, and ServiceHost.run makes queued service work happen; each settings change is
 * then checked by logging in again or listing files. tearDown calls ServiceHost.stopAll after
 * every test.
 */
package com.renroro.filecontrolmanager.ftpremote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.ekia.files.farchiver.R;
import com.renroro.filecontrolmanager.AppLauncher;
import com.renroro.filecontrolmanager.AppTestRunner;
import com.renroro.filecontrolmanager.MainActivity;
import com.renroro.filecontrolmanager.ServiceHost;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import renroro.AppSettings;

/** The FTP server started from the main screen, and its settings screen, with an FTP client on this machine. */
@RunWith(AppTestRunner.class)
public class FtpServerTest {
    private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File root;
    private byte[] content;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        File storage = temp.newFolder("storage");
        root = new File(storage, "shared");
        assertTrue(root.mkdirs());
        content = new byte[100_000];
        // A fixed seed gives the same 100,000 bytes on every run, so a download can be compared
        // byte for byte.
        new java.util.Random(7).nextBytes(content);
        Files.write(new File(root, "photo.bin").toPath(), content);
        // the server listens on this machine only
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ftp_address", HOST).commit();
        // Root, port and account are stored before the main screen starts, so the first server
        // start reads them.
        AppSettings.getInstance().setRootDir(root.getPath());
        AppSettings.getInstance().setPort(freePort());
        AppSettings.getInstance().setAccount("alice", "secret");
        // The main screen is started on storage, the parent of the served shared folder.
        main = (MainActivity) AppLauncher.start(storage, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    @After
    public void tearDown() {
        ServiceHost.stopAll();
    }

    private static int freePort() throws IOException {
        // Port 0 lets the system choose an unused port; the socket is closed on leaving the block
        // so the server can bind that port, though nothing reserves it in between.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static Activity follow(Activity from) throws ClassNotFoundException {
        // Robolectric only records started activities, so the next recorded intent is turned into
        // a real activity by loading its component class and running setup on it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }

    private Activity startServer() throws Exception {
        shadowOf(main).clickMenuItem(R.id.menu_ftp_server);
        Activity screen = follow(main);
        // Running ServiceHost executes the service work the server screen queued, so the server is
        // listening when startServer returns.
        ServiceHost.run();
        return screen;
    }

    private PreferenceScreen openSettings(Activity from, int id) throws ClassNotFoundException {
        shadowOf(from).clickMenuItem(id);
        Activity settings = follow(from);
        // The settings activity hosts a framework PreferenceFragment in the content frame; tests
        // click its preference screen by position.
        return ((PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content))
                .getPreferenceScreen();
    }

    private static FTPClient login(int port, String user, String password) throws IOException {
        FTPClient client = new FTPClient();
        // Five-second timeouts bound connect, reads and replies, so a silent server fails the test
        // instead of hanging it; a refused connection surfaces as ConnectException, which the stop
        // and port tests expect.
        client.setConnectTimeout(5000);
        client.setDefaultTimeout(5000);
        client.connect(HOST, port);
        client.setSoTimeout(5000);
        // A refused login disconnects and returns null, which tests assert for wrong or outdated
        // credentials.
        if (!client.login(user, password)) {
            client.disconnect();
            return null;
        }
        // Passive mode makes the client open each data connection to the server, and binary type
        // keeps file bytes unchanged in transfer.
        client.enterLocalPassiveMode();
        client.setFileType(FTP.BINARY_FILE_TYPE);
        return client;
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // The search is depth first in pre-order and returns the first match; a null text matches
        // any view of the type, otherwise the view is cast to TextView and its text must equal
        // text exactly.
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types the port into the settings' port dialog and confirms it. */
    private void enterPort(PreferenceScreen screen, String port) {
        // Position 1 of the settings screen is the port preference; the tests use 0 for the root
        // folder, 2 for the account and 3 for the charset.
        screen.onItemClick(null, null, 1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class, null).setText(port);
        // The button labelled gn confirms the dialog, and idling then runs the work the
        // confirmation posted.
        find(dialog.getWindow().getDecorView(), Button.class, "gn").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void servesTheRootFolderToAnFtpClient() throws Exception {
        int port = AppSettings.getInstance().getPort();
        Activity screen = startServer();
        assertEquals("ftp://" + HOST + ":" + port, ((TextView) screen.findViewById(R.id.ftp_address)).getText().toString());

        // login returns null here because the server refuses the password, not because the
        // connection fails.
        assertNull("wrong password", login(port, "alice", "wrong"));
        FTPClient client = login(port, "alice", "secret");
        assertEquals(Arrays.asList("photo.bin"), Arrays.asList(client.listNames()));
        ByteArrayOutputStream download = new ByteArrayOutputStream();
        assertTrue(client.retrieveFile("photo.bin", download));
        assertArrayEquals(content, download.toByteArray());
        assertTrue(client.storeFile("notes.txt", new ByteArrayInputStream("uploaded".getBytes())));
        // The upload must land in the root folder on disk under the same name.
        assertEquals("uploaded", new String(Files.readAllBytes(new File(root, "notes.txt").toPath())));
        client.disconnect();

        screen.findViewById(R.id.ftp_stop).performClick();
        ServiceHost.run();
        try {
            // After stop and a ServiceHost run nothing listens on the port, so connect throws
            // ConnectException and fail is never reached.
            login(port, "alice", "secret");
            fail("server still running after stop");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void portChangeMovesTheRunningServer() throws Exception {
        int oldPort = AppSettings.getInstance().getPort();
        startServer();
        PreferenceScreen screen = openSettings(main, R.id.menu_ftp_settings);
        int newPort = freePort();
        enterPort(screen, String.valueOf(newPort));
        assertEquals(newPort, AppSettings.getInstance().getPort());

        // the settings start the server screen in mode 2, which restarts the server
        Activity restarted = follow((Activity) screen.getContext());
        // The server screen started by the settings queues its restart as service work, which only
        // runs here.
        ServiceHost.run();
        assertEquals("ftp://" + HOST + ":" + newPort, ((TextView) restarted.findViewById(R.id.ftp_address)).getText().toString());
        login(newPort, "alice", "secret").disconnect();
        try {
            // The old port must be closed, so connecting throws ConnectException.
            login(oldPort, "alice", "secret");
            fail("old port still served");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void outOfRangePortIsRefused() throws Exception {
        int port = AppSettings.getInstance().getPort();
        PreferenceScreen screen = openSettings(main, R.id.menu_ftp_settings);
        // 1024 is refused: the toast text is shown, the stored port is unchanged and the settings
        // start no server screen.
        enterPort(screen, "1024");
        assertEquals("xg", ShadowToast.getTextOfLatestToast());
        assertEquals(port, AppSettings.getInstance().getPort());
        assertNull(shadowOf((Activity) screen.getContext()).getNextStartedActivity());
    }

    /** Opens the root folder browser of the settings. */
    private AlertDialog openRootBrowser(PreferenceScreen screen) {
        screen.onItemClick(null, null, 0, 0);
        AlertDialog browser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("h1", shadowOf(browser).getTitle().toString());
        return browser;
    }

    @Test
    public void rootFolderChangeReachesTheRunningServer() throws Exception {
        int port = AppSettings.getInstance().getPort();
        File sub = new File(root, "sub");
        assertTrue(sub.mkdir());
        Files.write(new File(sub, "inner.txt").toPath(), content);
        startServer();
        AlertDialog browser = openRootBrowser(openSettings(main, R.id.menu_ftp_settings));
        ListView list = find(browser.getWindow().getDecorView(), ListView.class, null);
        // The test expects the browser entry at position 1 to be the sub folder; confirming with
        // the positive button stores it.
        list.performItemClick(null, 1, 1);
        browser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(sub.getPath() + "/", AppSettings.getInstance().getRootDir());
        // The server was not restarted, yet a new login already lists the new root, which carries
        // a trailing slash in the setting.
        FTPClient client = login(port, "alice", "secret");
        assertEquals(Arrays.asList("inner.txt"), Arrays.asList(client.listNames()));
        client.disconnect();
    }

    @Test
    public void aRootFolderThatIsGoneIsCreatedKeptAndServed() throws Exception {
        int port = AppSettings.getInstance().getPort();
        startServer();
        File gone = new File(root, "gone");
        assertTrue(gone.mkdir());
        AppSettings.getInstance().setRootDir(gone.getPath());
        PreferenceScreen screen = openSettings(main, R.id.menu_ftp_settings);
        AlertDialog browser = openRootBrowser(screen);
        // Deleting the folder after the browser opens makes the confirmation find it missing,
        // which brings up a second dialog whose gq button creates the folder again.
        assertTrue(gone.delete());
        browser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog create = ShadowDialog.getLatestDialog();
        find(create.getWindow().getDecorView(), Button.class, "gq").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(gone.isDirectory());
        // The root setting keeps the recreated path with its trailing slash, and the preference
        // summary shows the same path after its h2 text.
        assertEquals(gone.getPath() + "/", AppSettings.getInstance().getRootDir());
        assertEquals("h2" + gone.getPath() + "/", screen.findPreference("ftpsvr_root_dir").getSummary().toString());
        // A file written after the change is listed by the running server, so it serves the
        // recreated folder.
        Files.write(new File(gone, "new.txt").toPath(), content);
        FTPClient client = login(port, "alice", "secret");
        assertEquals(Arrays.asList("new.txt"), Arrays.asList(client.listNames()));
        client.disconnect();
    }

    @Test
    public void charsetChangeReachesTheServer() throws Exception {
        int port = AppSettings.getInstance().getPort();
        assertTrue(new File(root, "文件").mkdir());
        startServer();
        PreferenceScreen screen = openSettings(main, R.id.menu_ftp_settings);
        screen.onItemClick(null, null, 3, 0);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The position of GBK in the charset list is the row clicked; the row view is taken by the
        // same index, which matches the position while the list shows from its top.
        int gbk = Arrays.asList(renroro.CharsetUtils.charsetNames).indexOf("GBK");
        list.performItemClick(list.getChildAt(gbk), gbk, gbk);
        assertEquals("GBK", AppSettings.getInstance().getCharset());

        // The client is set up by hand because its control encoding must be GBK before connecting,
        // so the folder name travels in the charset the server now decodes.
        FTPClient client = new FTPClient();
        client.setControlEncoding("GBK");
        client.setConnectTimeout(5000);
        client.setDefaultTimeout(5000);
        client.connect(HOST, port);
        assertTrue(client.login("alice", "secret"));
        assertTrue(client.changeWorkingDirectory("文件"));
        // The working directory is reported relative to the served root, which the server shows as
        // /.
        assertEquals("/文件", client.printWorkingDirectory());
        client.disconnect();
    }

    @Test
    public void accountChangeReachesTheRunningServer() throws Exception {
        int port = AppSettings.getInstance().getPort();
        startServer();
        PreferenceScreen screen = openSettings(main, R.id.menu_ftp_settings);
        // Position 2 opens the account dialog, whose user name and new password rows are
        // TextInputLayouts.
        screen.onItemClick(null, null, 2, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((com.google.android.material.textfield.TextInputLayout) dialog.findViewById(R.id.pincode_username_row))
                .getEditText().setText("bob");
        ((com.google.android.material.textfield.TextInputLayout) dialog.findViewById(R.id.code_new_passwd_row))
                .getEditText().setText("hunter2");
        find(dialog.getWindow().getDecorView(), Button.class, "gn").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After confirming, the running server refuses the old account and accepts the new one
        // without a restart, and the dialog has closed.
        assertNull("old account", login(port, "alice", "secret"));
        login(port, "bob", "hunter2").disconnect();
        assertEquals("bob", AppSettings.getInstance().getUsername());
        assertFalse(dialog.isShowing());
    }
}
