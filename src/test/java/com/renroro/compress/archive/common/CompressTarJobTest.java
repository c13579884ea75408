/*
 * Checks a tar.gz job whose output file lies inside the very folder it compresses, with
 * deleteAfterCompress set: the sources must go and the archive must stay. The job is queued
 * through the service, the recorded service start is then run, and the test waits on the
 * callback's result code.
 */
package com.renroro.compress.archive.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.github.dalvavel.CompressBean;
import com.renroro.compress.archive.CreateArchiveFormat;
import com.renroro.filecontrolmanager.AppTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import renroro.ArchiveJobCallback;

@RunWith(AppTestRunner.class)
public class CompressTarJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deletingSourcesKeepsAnOutputInsideThem() throws Exception {
        File dir = tmp.newFolder("dir");
        Files.write(new File(dir, "c.txt").toPath(), "gamma\n".getBytes());
        assertTrue(new File(dir, "sub").mkdir());
        Files.write(new File(dir, "sub/d.txt").toPath(), "delta\n".getBytes());
        // The originals are deleted by the job, so this copy keeps c.txt as the expected content.
        File copy = tmp.newFolder("copy");
        Files.copy(new File(dir, "c.txt").toPath(), new File(copy, "c.txt").toPath());
        File out = new File(dir, "dir.tar.gz");
        CompressBean bean = new CompressBean();
        bean.files = List.of(dir.getPath());
        bean.outFileName = out.getPath();
        bean.deleteAfterCompress = true;
        // A one-element array lets the callback write the result; -1 marks that no result has come
        // yet.
        int[] result = {-1};
        CompressTarJob job = new CompressTarJob(bean, CreateArchiveFormat.TAR_GZIP);
        job.addCallback(new ArchiveJobCallback() {
            @Override
            public void onOpenArchive(com.github.dalvavel.OpenArchive openArchive) {
            }

            @Override
            public void onResult(int resultCode) {
                result[0] = resultCode;
            }
        });
        ArchiveJobService.startJob(job, RuntimeEnvironment.getApplication());
        // startJob only records the service start in the host, so the service is created and
        // started here.
        ServiceController<ArchiveJobService> service = JobRunner.startRequestedService();
        JobRunner.await(() -> result[0] != -1);
        service.destroy();

        assertEquals(0, result[0]);
        assertEquals(List.of("dir.tar.gz"), List.of(dir.list()));
        assertFalse(new File(dir, "sub").exists());
        // Unpacking takes two extractions: the first yields the tar file, and the second yields
        // the folder dir.
        File tar = tmp.newFolder();
        assertEquals(0, JobRunner.extract(out, tar, null));
        File extracted = tmp.newFolder();
        assertEquals(0, JobRunner.extract(tar.listFiles()[0], extracted, null));
        // The comparison walks only copy, so it checks c.txt and leaves sub/d.txt unchecked.
        JobRunner.assertSameTree(copy, new File(extracted, "dir"));
    }
}
