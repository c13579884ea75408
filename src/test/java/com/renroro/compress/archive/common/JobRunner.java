package com.renroro.compress.archive.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.github.dalvavel.CompressBean;
import com.github.dalvavel.CompressCallback;
import com.github.dalvavel.DalvaVelApi;
import com.github.dalvavel.ExtractBean;
import com.github.dalvavel.ExtractCallback;
import com.github.dalvavel.OpenCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs archive jobs in the test host and reads their archives back. */
public final class JobRunner {
    private JobRunner() {
    }

    /**
     * Creates the ArchiveJobService the app asked for: the host records startService and starts nothing.
     * The other services asked for stay recorded.
     */
    public static ServiceController<ArchiveJobService> startRequestedService() {
        List<Intent> others = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && !intent.getComponent().getClassName().equals(ArchiveJobService.class.getName())) {
            others.add(intent);
        }
        others.forEach(RuntimeEnvironment.getApplication()::startService);
        return intent == null ? null : Robolectric.buildService(ArchiveJobService.class, intent).create().startCommand(0, 1);
    }

    /** Runs the main looper until done holds, for 30 s at most, while the job works on its thread. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** An engine callback that answers the password when asked and 0 to everything else. */
    private static <T> T answering(Class<T> type, String password) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) ->
                method.getReturnType() == String.class ? password : method.getReturnType() == long.class ? 0L : null));
    }

    /** Extracts the archive into out through the engine; returns its result code. */
    public static int extract(File archive, File out, String password) {
        return DalvaVelApi.extract(new ExtractBean(archive.getPath(), out.getPath(), password, true),
                answering(ExtractCallback.class, password));
    }

    /** Packs the files into out through the engine (format as the compress dialog names it: 7z, zip, tar, gzip). */
    public static File compress(String format, File out, String password, String... files) {
        CompressBean bean = new CompressBean();
        bean.format = format;
        bean.outFileName = out.getPath();
        bean.password = password;
        bean.files = Arrays.asList(files);
        assertEquals(0, DalvaVelApi.compress(bean, answering(CompressCallback.class, password),
                answering(OpenCallback.class, password)));
        return out;
    }

    /** The files under expected (a file or folder) are the same as those under actual. */
    public static void assertSameTree(File expected, File actual) throws IOException {
        File[] children = expected.listFiles();
        if (children == null) {
            assertArrayEquals(actual.getPath(), Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath()));
            return;
        }
        for (File child : children) {
            assertSameTree(child, new File(actual, child.getName()));
        }
    }
}
