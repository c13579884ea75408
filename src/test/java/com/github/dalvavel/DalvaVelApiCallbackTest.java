/*
 * Exercises the callback questions the archive engine asks and how each answer changes the result
 * code and the files on disk. The questions covered are the password, overwriting, bad paths,
 * deleting sources and reported errors. Every test builds its archives from the ArchiveTestBase
 * tree with default Calls and then drives one extract or compress with scripted answers. Answer
 * codes such as 3, 4, 6 and 258 are described only by the effects the assertions check.
 */
package com.github.dalvavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;

import com.renroro.filecontrolmanager.AppTestRunner;
import com.renroro.filecontrolmanager.RenroroApplication;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

/** The questions the engine asks through the callbacks, and the answers' effects. */
@RunWith(AppTestRunner.class)
public class DalvaVelApiCallbackTest extends ArchiveTestBase {
    private int compress(CompressBean bean, Calls calls, Calls open) {
        // Compression takes two callbacks: progress questions go to calls, and errors such as an
        // unsupported type go to open (see the xz case below).
        return DalvaVelApi.compress(bean, calls.as(CompressCallback.class), open.as(OpenCallback.class));
    }

    private File archive(String format, String password) {
        File out = new File(tmp.getRoot(), "a." + format);
        // The archive is built with default answers only, so it must succeed without any question
        // being answered.
        assertEquals(DalvaVelApi.SUCCESS, compress(ArchiveFiles.bean(format, out, password, files), new Calls(), new Calls()));
        return out;
    }

    private int extract(File archive, File out, Calls calls) {
        return DalvaVelApi.extract(new ExtractBean(archive.getPath(), out.getPath(), null, true), calls.as(ExtractCallback.class));
    }

    @Test
    public void missingPasswordIsAskedThroughTheCallback() throws Exception {
        // No password is put in the bean at extract, so the engine must ask through
        // cryptoGetTextPassword.
        File archive = archive("7z", "secret");
        File out = tmp.newFolder();
        assertEquals(DalvaVelApi.SUCCESS, extract(archive, out, new Calls().answer("cryptoGetTextPassword", "secret")));
        ArchiveFiles.assertSameTree(src, out);
        // A default Calls answers that question with null, and the extract then ends with
        // USER_STOP.
        assertEquals(DalvaVelApi.USER_STOP, extract(archive, tmp.newFolder(), new Calls()));
    }

    @Test
    public void existingFilesFollowTheOverwriteAnswer() throws Exception {
        File archive = archive("zip", null);
        File out = tmp.newFolder();
        File a = new File(out, "a.txt");
        ArchiveFiles.write(a, "mine".getBytes());

        // The steps run in order on one folder. Answer 3 leaves "mine" in a.txt; answer 6 writes
        // the archived bytes to a_1.txt; answer 4 replaces a.txt; answer 1 stops the run.
        Calls skip = new Calls().answer("askOverwrite", 3L);
        assertEquals(DalvaVelApi.SUCCESS, extract(archive, out, skip));
        // The exact arguments are checked: the existing path, 4, the entry name and 6.
        assertTrue(skip.called("askOverwrite[" + a.getPath() + ", 4, a.txt, 6]"));
        assertArrayEquals("mine".getBytes(), Files.readAllBytes(a.toPath()));

        assertEquals(DalvaVelApi.SUCCESS, extract(archive, out, new Calls().answer("askOverwrite", 6L)));
        assertArrayEquals("alpha\n".getBytes(), Files.readAllBytes(new File(out, "a_1.txt").toPath()));

        assertEquals(DalvaVelApi.SUCCESS, extract(archive, out, new Calls().answer("askOverwrite", 4L)));
        assertArrayEquals("alpha\n".getBytes(), Files.readAllBytes(a.toPath()));

        // a.txt still exists at this point, so the question is asked again, and this answer stops
        // the run with USER_STOP.
        assertEquals(DalvaVelApi.USER_STOP, extract(archive, out, new Calls().answer("askOverwrite", 1L)));
    }

    @Test
    public void badPathIsMendedOnlyWhenTheCallbackSaysSo() throws Exception {
        // A file whose name contains ':' is added to the sources, so the archive holds a path the
        // engine treats as bad.
        ArchiveFiles.write(new File(src, "x:y.txt"), "bad".getBytes());
        files.add(src + "/x:y.txt");
        File archive = archive("7z", null);

        File out = tmp.newFolder();
        // The answer is 258 only when the third argument is NEED_RENAME_BAD_PATH and 0 for every
        // other question. With it, x:y.txt is written as x_y.txt.
        Calls rename = new Calls().answer("prepareOperation", args -> (int) args[2] == DalvaVelApi.NEED_RENAME_BAD_PATH ? 258L : 0L);
        assertEquals(DalvaVelApi.SUCCESS, extract(archive, out, rename));
        assertTrue(rename.called("prepareOperation[x:y.txt, 0, 258]"));
        assertTrue(new File(out, "x_y.txt").exists());

        out = tmp.newFolder();
        // With default 0 answers the bad entry is written under neither name, yet the run still
        // reports SUCCESS and the other entries, such as dir/sub/d.bin, are extracted.
        assertEquals(DalvaVelApi.SUCCESS, extract(archive, out, new Calls()));
        assertFalse(new File(out, "x_y.txt").exists() || new File(out, "x:y.txt").exists());
        assertTrue(new File(out, "dir/sub/d.bin").exists());
    }

    @Test
    public void openInArchiveExtractsTheSelectedItemsOnly() throws Exception {
        File archive = archive("zip", "secret");
        File out = tmp.newFolder();
        // The password is given in the bean, and the fourth argument is false here, unlike in the
        // extract helper.
        OpenArchive open = DalvaVelApi.openInArchive(new ExtractBean(archive.getPath(), out.getPath(), "secret", false),
                new Calls().as(ExtractCallback.class));
        assertEquals(DalvaVelApi.SUCCESS, open.resultCode);
        int d = 0;
        while (!open.inArchive.getItemPath(d).equals("dir/sub/d.bin")) d++;
        assertEquals(DalvaVelApi.SUCCESS, open.inArchive.extract(new int[]{d}, false));
        // The archive is closed only after the selected extract has returned.
        open.close();
        assertArrayEquals(Files.readAllBytes(new File(src, "dir/sub/d.bin").toPath()),
                Files.readAllBytes(new File(out, "dir/sub/d.bin").toPath()));
        // Only the chosen index is written, so a.txt is absent even though it is in the archive.
        assertFalse(new File(out, "a.txt").exists());
    }

    @Test
    public void deleteAfterCompressRemovesTheSources() {
        CompressBean bean = ArchiveFiles.bean("7z", new File(tmp.getRoot(), "moved.7z"), null, files);
        bean.deleteAfterCompress = true;
        Calls calls = new Calls();
        assertEquals(DalvaVelApi.SUCCESS, compress(bean, calls, new Calls()));
        assertTrue(calls.called("finishDeletingAfterArchiving"));
        // All three top-level sources, including the folder dir, are gone, so src is empty.
        assertArrayEquals(new String[0], src.list());
    }

    @Test
    public void settingsTokensInTheArgumentsDoNotHideThePasswordOrFiles() throws Exception {
        // Stores the values 4 and true under settings keys, then uses "4" as the password. The
        // password must still work as a password and not be mistaken for a setting value.
        PreferenceManager.getDefaultSharedPreferences(RenroroApplication.getInstance()).edit()
                .putInt("key_7z_parallel", 4).putBoolean("key_p7zlib_safe_close", true).commit();
        File archive = new File(tmp.getRoot(), "default.7z");
        // The format is null, and the archive is named default.7z.
        CompressBean bean = ArchiveFiles.bean(null, archive, "4", files);
        bean.deleteAfterCompress = true;
        assertEquals(DalvaVelApi.SUCCESS, compress(bean, new Calls(), new Calls()));
        assertArrayEquals(new String[0], src.list());

        File out = tmp.newFolder();
        assertEquals(DalvaVelApi.SUCCESS, DalvaVelApi.extract(new ExtractBean(archive.getPath(), out.getPath(), "4", true),
                new Calls().as(ExtractCallback.class)));
        // With no password in the bean and an empty answer to the password question, the result is
        // WRONG_PASSWORD, so the archive really is encrypted.
        assertEquals(DalvaVelApi.WRONG_PASSWORD, DalvaVelApi.extract(new ExtractBean(archive.getPath(), tmp.newFolder().getPath(), null, true),
                new Calls().answer("cryptoGetTextPassword", "").as(ExtractCallback.class)));
        // The extracted top-level names equal the three sources, so none of the files was dropped
        // from the arguments.
        assertEquals(Arrays.asList("a.txt", "b.bin", "dir"), Arrays.asList(out.list()).stream().sorted().collect(Collectors.toList()));
    }

    @Test
    public void missingInputWarnsAndUnsupportedFormatIsAnArgumentError() {
        // A path that does not exist is added to otherwise valid sources.
        files.add(src + "/gone.txt");
        Calls calls = new Calls();
        assertEquals(DalvaVelApi.WARNING_ERROR, compress(ArchiveFiles.bean("zip", new File(tmp.getRoot(), "w.zip"), null, files), calls, new Calls()));
        // The missing file is reported through scanError with its path and 2, and the result is
        // WARNING_ERROR rather than a failure.
        assertTrue(calls.called("scanError[" + src + "/gone.txt, 2]"));

        Calls open = new Calls();
        File xz = new File(tmp.getRoot(), "a.xz");
        // xz is refused for compressing with ARGUMENT_ERROR; the message goes to the open callback
        // and no output file is left.
        assertEquals(DalvaVelApi.ARGUMENT_ERROR, compress(ArchiveFiles.bean("xz", xz, null, files.subList(0, 1)), new Calls(), open));
        assertTrue(open.called("messageError[Unsupported archive type : xz"));
        assertFalse(xz.exists());
    }
}
