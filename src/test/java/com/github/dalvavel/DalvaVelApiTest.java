/*
 * Round-trip tests of the archive engine. Each test compresses the ArchiveTestBase tree, then
 * lists, extracts or tests the result and compares it with the sources. The compress helper
 * asserts success and the expected progress callbacks, so every test starts from a valid archive.
 * The tests cover 7z and zip with and without a password, tar wrapped in gzip or bzip2, wrong
 * passwords, damaged archives and cancelling.
 */
package com.github.dalvavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renroro.filecontrolmanager.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(AppTestRunner.class)
public class DalvaVelApiTest extends ArchiveTestBase {
    private File compress(String format, String password) {
        // The out folder is not created here, so the success assertion below needs compress to
        // create it.
        File out = new File(tmp.getRoot(), "out/a." + format);
        Calls calls = new Calls();
        Calls open = new Calls();
        int result = DalvaVelApi.compress(ArchiveFiles.bean(format, out, password, files),
                calls.as(CompressCallback.class), open.as(OpenCallback.class));
        // The open callback's log is the failure message, so a failing run shows the errors the
        // engine reported.
        assertEquals(open.log.toString(), DalvaVelApi.SUCCESS, result);
        // The progress callback must be called, and a.txt must be asked for with false as its
        // second argument; any further arguments are ignored by the prefix.
        assertTrue(calls.called("setCompleted") && calls.called("getStream[a.txt, false"));
        return out;
    }

    @Test
    public void sevenZipAndZipExtractBackToIdenticalFiles() throws Exception {
        // Four runs: 7z and zip, each plain and with "secret".
        for (String[] run : new String[][]{{"7z", null}, {"7z", "secret"}, {"zip", null}, {"zip", "secret"}}) {
            File archive = compress(run[0], run[1]);

            OpenArchive list = DalvaVelApi.listArchiver(archive.getPath(), run[1], new Calls().as(OpenCallback.class));
            assertEquals(DalvaVelApi.SUCCESS, list.resultCode);
            Map<String, Long> sizes = new HashMap<>();
            for (int i = 0; i < list.inArchive.getNumberOfItems(); i++) {
                // Folders are recorded as -1 and files by their SIZE property.
                sizes.put(list.inArchive.getItemPath(i), list.inArchive.itemIsDirectory(i) ? -1
                        : list.inArchive.getLongArchiveItemProperty(i, PropID.SIZE));
            }
            assertEquals(Long.valueOf(200_000), sizes.get("b.bin"));
            assertEquals(Long.valueOf(-1), sizes.get("dir/sub"));
            // Six items: a.txt, b.bin, dir, dir/c.txt, dir/sub and dir/sub/d.bin, so folders are
            // listed as items too.
            assertEquals(6, sizes.size());

            File out = tmp.newFolder();
            Calls calls = new Calls();
            int result = DalvaVelApi.extract(new ExtractBean(archive.getPath(), out.getPath(), run[1], true),
                    calls.as(ExtractCallback.class));
            assertEquals(run[0] + " " + run[1], DalvaVelApi.SUCCESS, result);
            // The bean carries the password, so the callback is never asked for one.
            assertFalse(calls.called("cryptoGetTextPassword"));
            ArchiveFiles.assertSameTree(src, out);
        }
    }

    @Test
    public void tarThenGzipOrBzip2ExtractsBackInTwoStages() throws Exception {
        // The tar is built once, then wrapped separately by gzip and by bzip2.
        File tar = compress("tar", null);
        for (String format : new String[]{"gzip", "bzip2"}) {
            File packed = new File(tmp.getRoot(), "a.tar." + format);
            // The single tar file is the only input.
            CompressBean bean = ArchiveFiles.bean(format, packed, null, List.of(tar.getPath()));
            assertEquals(DalvaVelApi.SUCCESS, DalvaVelApi.compress(bean,
                    new Calls().as(CompressCallback.class), new Calls().as(OpenCallback.class)));

            File stage = tmp.newFolder();
            // The first extract only unwraps the compressed layer, leaving a.tar in stage; the
            // second extract unpacks the tree.
            assertEquals(DalvaVelApi.SUCCESS, DalvaVelApi.extract(new ExtractBean(packed.getPath(), stage.getPath(), null, true),
                    new Calls().as(ExtractCallback.class)));
            File out = tmp.newFolder();
            assertEquals(DalvaVelApi.SUCCESS, DalvaVelApi.extract(new ExtractBean(new File(stage, "a.tar").getPath(),
                    out.getPath(), null, true), new Calls().as(ExtractCallback.class)));
            ArchiveFiles.assertSameTree(src, out);
        }
    }

    @Test
    public void wrongPasswordGivesWrongPassword() throws Exception {
        for (String format : new String[]{"7z", "zip"}) {
            File archive = compress(format, "secret");
            File out = tmp.newFolder();
            Calls calls = new Calls();
            int result = DalvaVelApi.extract(new ExtractBean(archive.getPath(), out.getPath(), "wrong", true),
                    calls.as(ExtractCallback.class));
            assertEquals(format, DalvaVelApi.WRONG_PASSWORD, result);
            // The error text goes through the callback, and b.bin is never written.
            assertTrue(calls.called("messageError[Wrong password"));
            assertFalse(new File(out, "b.bin").exists());
        }
    }

    @Test
    public void testArchiveReportsIntactAndDamagedArchives() throws Exception {
        File archive = compress("7z", null);
        // An intact archive with an empty password tests as SUCCESS.
        assertEquals(DalvaVelApi.SUCCESS, DalvaVelApi.testArchive(archive.getPath(), "", new Calls().as(ExtractCallback.class)).resultCode);

        // Overwrites 100 bytes at offset 1000 with zeros; this lies inside the data of an archive
        // that holds 200,000 random bytes.
        try (RandomAccessFile file = new RandomAccessFile(archive, "rw")) {
            file.seek(1000);
            file.write(new byte[100]);
        }
        assertEquals(DalvaVelApi.FATAL_ERROR, DalvaVelApi.testArchive(archive.getPath(), "", new Calls().as(ExtractCallback.class)).resultCode);

        // a.txt is plain text, so it fails with the message "Is not archive".
        OpenArchive notArchive = DalvaVelApi.testArchive(files.get(0), "", new Calls().as(ExtractCallback.class));
        assertEquals(DalvaVelApi.FATAL_ERROR, notArchive.resultCode);
        assertEquals("Is not archive", notArchive.message);
    }

    @Test
    public void cancelledCallbackStopsWithUserStop() throws Exception {
        File archive = new File(tmp.getRoot(), "stopped.7z");
        int result = DalvaVelApi.compress(ArchiveFiles.bean("7z", archive, null, files),
                new Calls().answer("setCompleted", 1L).as(CompressCallback.class), new Calls().as(OpenCallback.class));
        assertEquals(DalvaVelApi.USER_STOP, result);
        assertFalse(archive.exists());

        archive = compress("zip", null);
        File out = tmp.newFolder();
        result = DalvaVelApi.extract(new ExtractBean(archive.getPath(), out.getPath(), null, true),
                new Calls().answer("checkBreak", 1L).as(ExtractCallback.class));
        assertEquals(DalvaVelApi.USER_STOP, result);
    }
}
