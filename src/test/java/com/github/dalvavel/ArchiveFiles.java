/*
 * Writes a fixed tree of test files, builds CompressBean requests over it, and checks an extracted
 * folder against the source folder. make returns only the top-level paths, so a bean built from
 * them archives dir together with its subtree. assertSameTree reads both trees into maps keyed by
 * relative path and compares first the keys and then the bytes.
 */
package com.github.dalvavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

/** Source files for the archive tests, and the comparison of an extracted tree with them. */
final class ArchiveFiles {
    private ArchiveFiles() {
    }

    /** a.txt, b.bin and the folder dir (dir/c.txt, dir/sub/d.bin) in parent; returns their paths. */
    static List<String> make(File parent) throws IOException {
        // The fixed seed of 7 gives the same 200,000 random bytes on every run, so archive sizes
        // and contents repeat from run to run.
        byte[] random = new byte[200_000];
        new Random(7).nextBytes(random);
        write(new File(parent, "a.txt"), "alpha\n".getBytes());
        write(new File(parent, "b.bin"), random);
        write(new File(parent, "dir/c.txt"), "gamma gamma gamma\n".getBytes());
        // d.bin holds the first 5,000 bytes of b.bin's data.
        write(new File(parent, "dir/sub/d.bin"), Arrays.copyOf(random, 5000));
        // The folder is listed once as dir, not file by file, so compressing must walk into it;
        // the paths are joined with "/".
        return Arrays.asList(parent + "/a.txt", parent + "/b.bin", parent + "/dir");
    }

    static void write(File file, byte[] data) throws IOException {
        // The parent folders are created first, so that dir and dir/sub exist before their files
        // are written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    static CompressBean bean(String format, File out, String password, List<String> files) {
        CompressBean bean = new CompressBean();
        bean.format = format;
        bean.outFileName = out.getPath();
        bean.password = password;
        bean.files = files;
        return bean;
    }

    /** Every file under expected is under actual with the same bytes, and nothing else is. */
    static void assertSameTree(File expected, File actual) throws IOException {
        TreeMap<String, byte[]> want = read(expected, "", new TreeMap<>());
        TreeMap<String, byte[]> got = read(actual, "", new TreeMap<>());
        // Comparing key sets first makes a missing or extra file fail before any bytes are
        // compared. Keys are relative paths such as "dir/sub/d.bin".
        assertEquals(want.keySet(), got.keySet());
        // Each failure message is the relative name of the file whose bytes differ.
        for (String name : want.keySet()) assertArrayEquals(name, want.get(name), got.get(name));
    }

    /**
     * The method recurses with prefix grown by each folder name. Empty folders add no key, so
     * folders count only through the files they hold.
     */
    private static TreeMap<String, byte[]> read(File dir, String prefix, TreeMap<String, byte[]> into) throws IOException {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) read(file, prefix + file.getName() + "/", into);
            else into.put(prefix + file.getName(), Files.readAllBytes(file.toPath()));
        }
        return into;
    }
}
