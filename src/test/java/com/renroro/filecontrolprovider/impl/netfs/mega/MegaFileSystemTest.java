/*
 * Tests the network file system that FileProviderRegistry returns for a mega path, against an
 * account kept in local folders. createAccount makes the drive folder and a password file, and
 * points the mega.dir system property at their parent. setUp adds the server before each test, and
 * tearDown removes it and clears the property; TemporaryFolder gives each test an empty drive. The
 * tests write or read through the file system and compare the results with the files on disk.
 */
package com.renroro.filecontrolprovider.impl.netfs.mega;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renroro.filecontrolmanager.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import renroro.FileInfo;
import renroro.FileProviderRegistry;
import renroro.FileUtil;
import renroro.NetFileSystem;
import renroro.RefreshCallback;

@RunWith(AppTestRunner.class)
public class MegaFileSystemTest {
    public static final String USER = "alice@example.com";
    public static final String PASSWORD = "s3cret:@/";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File drive;
    private NetFileSystem fs;

    /** A MEGA account in the stand-in's folder: its drive folder and password file. */
    public static File createAccount(File cloud, String user, String password) throws Exception {
        File drive = new File(cloud, user);
        assertTrue(drive.mkdirs());
        // The password file sits beside the drive folder, is named after the user, and holds the
        // password followed by a newline.
        Files.writeString(new File(cloud, user + ".password").toPath(), password + "\n");
        System.setProperty("mega.dir", cloud.getPath());
        return drive;
    }

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(tmp.newFolder("storage").toPath());
        drive = createAccount(tmp.newFolder("cloud"), USER, PASSWORD);
        fs = FileProviderRegistry.get(RuntimeEnvironment.getApplication())
                .getNetFileSystem(FileUtil.buildPath("mega", USER, PASSWORD, "/"));
        assertTrue(fs.addServer(USER, PASSWORD));
    }

    @After
    public void tearDown() {
        fs.removeServer(USER, PASSWORD);
        System.clearProperty("mega.dir");
    }

    private static byte[] read(InputStream in) throws Exception {
        try (in) {
            return in.readAllBytes();
        }
    }

    @Test
    public void uploadListReadRenameFolderMoveDelete() throws Exception {
        byte[] data = new byte[300 * 1024];
        // 300 * 1024 = 307200 bytes from seed 7, so every run writes the same data.
        new Random(7).nextBytes(data);
        try (OutputStream out = fs.getOutputStream(USER, PASSWORD, "/a.bin", data.length, false)) {
            out.write(data);
        }
        // The upload is complete once the stream is closed, which this disk check relies on.
        assertArrayEquals(data, Files.readAllBytes(new File(drive, "a.bin").toPath()));

        // An empty RefreshCallback and a fresh map are passed; the result is keyed by file name.
        Map<String, FileInfo> listed = fs.listFiles(USER, PASSWORD, "/", false, new RefreshCallback() { }, new HashMap<>());
        assertEquals(List.of("a.bin"), List.copyOf(listed.keySet()));
        FileInfo info = listed.get("a.bin");
        assertEquals("/a.bin", info.path);
        assertEquals(data.length, info.size);
        assertFalse(info.isFolder);
        // milliseconds, as the file lists read them
        assertEquals(new File(drive, "a.bin").lastModified() / 1000, info.modificationTime / 1000);

        assertArrayEquals(data, read(fs.getInputStream(USER, PASSWORD, "/a.bin", 0)));
        byte[] tail = read(fs.getInputStream(USER, PASSWORD, "/a.bin", 1000));
        // Reading from offset 1000 gives the remaining 306200 bytes.
        assertArrayEquals(java.util.Arrays.copyOfRange(data, 1000, data.length), tail);

        assertTrue(fs.renameFile(USER, PASSWORD, "/a.bin", "/b.bin"));
        assertTrue(fs.createFile(USER, PASSWORD, "/docs", true));
        // mkDirs takes the file system cast to MegaFileSystem and creates docs/sub on the drive.
        assertTrue(MegaFileSystemMkDirsKt.mkDirs((MegaFileSystem) fs, "/docs/sub"));
        assertTrue(new File(drive, "docs/sub").isDirectory());
        assertTrue(fs.moveFile(USER, PASSWORD, "/b.bin", "/docs/sub/b.bin"));
        assertArrayEquals(data, Files.readAllBytes(new File(drive, "docs/sub/b.bin").toPath()));
        assertTrue(fs.isDirectory(USER, PASSWORD, "/docs"));

        // Deleting /docs also removes sub and the b.bin inside it, leaving both the drive and the
        // root listing empty.
        assertTrue(fs.deleteFile(USER, PASSWORD, "/docs"));
        assertEquals(0, drive.list().length);
        assertTrue(fs.listFiles(USER, PASSWORD, "/", false, new RefreshCallback() { }, new HashMap<>()).isEmpty());
    }

    @Test
    public void filesOfOneNameInTwoFoldersUploadTheirOwnData() throws Exception {
        assertTrue(fs.createFile(USER, PASSWORD, "/x", true));
        assertTrue(fs.createFile(USER, PASSWORD, "/y", true));
        // Both streams are open and written before either closes, so the two uploads of a.txt
        // overlap. Each file must still get its own bytes: one byte and two bytes, as declared.
        try (OutputStream x = fs.getOutputStream(USER, PASSWORD, "/x/a.txt", 1, false);
             OutputStream y = fs.getOutputStream(USER, PASSWORD, "/y/a.txt", 2, false)) {
            x.write('x');
            y.write("yy".getBytes());
        }
        assertEquals("x", Files.readString(new File(drive, "x/a.txt").toPath()));
        assertEquals("yy", Files.readString(new File(drive, "y/a.txt").toPath()));
    }

    @Test
    public void eachThumbnailKeepsItsOwnImage() throws Exception {
        ImageIO.write(new BufferedImage(10, 20, BufferedImage.TYPE_INT_RGB), "png", new File(drive, "a.png"));
        ImageIO.write(new BufferedImage(30, 10, BufferedImage.TYPE_INT_RGB), "png", new File(drive, "b.png"));
        // The first thumbnail stream is held unread while the second is fetched. The images are 10
        // by 20 and 30 by 10, and the test requires the two streams to differ, so fetching b.png
        // must not change the stream already returned for a.png.
        InputStream first = fs.getThumbnail(USER, PASSWORD, "/a.png");
        byte[] second = read(fs.getThumbnail(USER, PASSWORD, "/b.png"));
        assertFalse(Arrays.equals(second, read(first)));
    }

    /**
     * The 20000 ms timeout fails the test if the failed upload or the read of the missing file
     * blocks.
     */
    @Test(timeout = 20000)
    public void failedUploadAndStreamEndInsteadOfWaiting() throws Exception {
        // Writing into a folder that does not exist must still let close return, and must create
        // nothing on the drive.
        try (OutputStream out = fs.getOutputStream(USER, PASSWORD, "/no/such/folder/a.txt", 1, false)) {
            out.write('x');
        }
        assertFalse(new File(drive, "no").exists());
        // A missing file reads as end of stream, -1, at once.
        assertEquals(-1, fs.getInputStream(USER, PASSWORD, "/missing.txt", 0).read());
    }
}
