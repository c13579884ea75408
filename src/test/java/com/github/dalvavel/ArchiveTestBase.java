package com.github.dalvavel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The source files of the archive tests (see ArchiveFiles.make), in a fresh folder per test. */
abstract class ArchiveTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File src;
    List<String> files;

    @Before
    public void makeFiles() throws Exception {
        src = tmp.newFolder("src");
        files = new ArrayList<>(ArchiveFiles.make(src));
    }
}
