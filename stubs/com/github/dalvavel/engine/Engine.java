// Stand-in for the engine inside libdalvavel (the app's 7-Zip build): the JNI shim
// stubs/native/dalvavel.c hands each native call of DalvaVelApi to these methods, which do the
// work with 7-Zip-JBinding. Arguments are read where DalvaVelApi puts them; the switch literals it
// leaves blank carry nothing.
package com.github.dalvavel.engine;

import com.github.dalvavel.CompressCallback;
import com.github.dalvavel.DalvaVelApi;
import com.github.dalvavel.ExtractCallback;
import com.github.dalvavel.OpenArchive;
import com.github.dalvavel.OpenCallback;
import com.github.dalvavel.access.ArchiveDelegateImpl;

import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.SevenZipNativeInitializationException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public final class Engine {
    static volatile boolean forceSync;

    static {
        // Left to itself, 7-Zip-JBinding unpacks its native library to <tmp>/SevenZipJBinding-<build>,
        // a path every JVM shares: one JVM rewriting it under another that runs it crashes that one.
        try {
            if (!SevenZip.isInitializedSuccessfully()) {
                File dir = Files.createTempDirectory("dalvavel-7zjb").toFile();
                dir.deleteOnExit();
                SevenZip.initSevenZipFromPlatformJAR(dir);
                File[] unpacked = SevenZip.getTemporaryArtifacts();
                Arrays.sort(unpacked); // folders first: deleteOnExit deletes in reverse order
                for (File file : unpacked) file.deleteOnExit();
            }
        } catch (IOException | SevenZipNativeInitializationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private Engine() {
    }

    public static void setForceSyncFile(boolean force) {
        forceSync = force;
    }

    /**
     * argv: "", "", format, output, [password [""]], ["-sdel"], [threads], [7z method], "" (level),
     * [volume size], [zip encryption], files...
     */
    public static int compress(String[] argv, CompressCallback callback, OpenCallback openCallback) {
        String format = argv[2];
        int p = 4;
        String password = null;
        int level = levelIndex(argv, p, format);
        if (level < 0 && p < argv.length) {
            password = argv[p++];
            // encrypted names: the switch is blank
            if (p < argv.length && argv[p].isEmpty() && levelIndex(argv, p + 1, format) >= 0) p++;
            level = levelIndex(argv, p, format);
        }
        if (level < 0) return DalvaVelApi.ARGUMENT_ERROR;
        int f = level + 1;
        // volume size: its switch and unit are blank
        if (f < argv.length && argv[f].matches("\\d+")) f++;
        if ("zip".equals(format) && password != null && f < argv.length
                && (argv[f].isEmpty() || argv[f].startsWith("-mem="))) f++;
        return ArchiveWriter.create(format, argv[3], password, "-sdel".equals(argv[p]), callback, openCallback)
                .write(Arrays.asList(argv).subList(f, argv.length));
    }

    /** The index of the level's "" when argv from i holds ["-sdel"], [threads], [7z method], "". */
    private static int levelIndex(String[] argv, int i, String format) {
        if (i < argv.length && argv[i].equals("-sdel")) i++;
        int threads = ArchiveDelegateImpl.get7zParallelNumber();
        if (threads > 0 && !(i < argv.length && argv[i++].equals("" + threads))) return -1;
        String method = ArchiveDelegateImpl.get7ZMethod();
        if (format.isEmpty() && method != null && !(i < argv.length && argv[i++].equals(method))) return -1;
        return i < argv.length && argv[i].isEmpty() ? i : -1;
    }

    /** argv: "", "", archive, [output folder], [password], "", [threads]. */
    public static int extract(String[] argv, ExtractCallback callback) {
        int end = 3;
        while (end < argv.length && !argv[end].isEmpty()) end++;
        ArchiveReader reader = new ArchiveReader(argv[2], end > 4 ? argv[4] : null, callback);
        OpenArchive archive = reader.open();
        return archive.resultCode != DalvaVelApi.SUCCESS ? archive.resultCode
                : reader.copy(null, false, end > 3 ? argv[3] : "");
    }

    /** argv: "", "", archive, [password]. */
    public static OpenArchive listArchive(String[] argv, OpenCallback callback) {
        return new ArchiveReader(argv[2], argv.length > 3 ? argv[3] : null, callback).open();
    }

    /**
     * argv: "", "", archive, [output folder], [password] to open for extracting items; or
     * "", "", [password], archive from testArchive, which tests the whole archive here.
     */
    public static OpenArchive getInArchive(String[] argv, ExtractCallback callback) {
        int n = argv.length;
        boolean test = n == 3 || !new File(argv[2]).isFile();
        ArchiveReader reader = test
                ? new ArchiveReader(argv[n - 1], n > 3 ? argv[2] : null, callback)
                : new ArchiveReader(argv[2], n > 4 ? argv[4] : null, callback);
        if (!test && n > 3) reader.outPath = argv[3];
        OpenArchive archive = reader.open();
        if (test && archive.resultCode == DalvaVelApi.SUCCESS) {
            archive.resultCode = reader.extract(null, true);
            archive.wrongPassword = archive.resultCode == DalvaVelApi.WRONG_PASSWORD;
        }
        return archive;
    }
}
