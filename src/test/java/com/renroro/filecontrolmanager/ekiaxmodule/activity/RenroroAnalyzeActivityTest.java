/*
 * Tests storage analysis end to end on a fixed tree of seven files, two of them hidden, under a
 * temporary storage root. The app is launched to its main screen, and the Storage analysis item
 * opens RenroroAnalyzeActivity. The expected card text is rebuilt from the same string resources
 * and size formatting, so a whole result is compared as one string.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.View;

import com.ekia.files.farchiver.R;
import com.renroro.compress.archive.common.JobRunner;
import com.renroro.filecontrolmanager.AppLauncher;
import com.renroro.filecontrolmanager.AppTestRunner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Storage analysis as a user starts it: the main screen's item, on a folder of known files. */
@RunWith(AppTestRunner.class)
public class RenroroAnalyzeActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File root;
    /**
     * The main screen reached in makeFolder; the helpers use it as the Context for strings and
     * sizes.
     */
    private Activity main;

    /**
     * Writes size zero bytes at a path under root and creates any missing parent folders; only the
     * length matters.
     */
    private void write(String path, int size) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
    }

    @Before
    public void makeFolder() throws Exception {
        root = tmp.newFolder("storage");
        write("a.txt", 100);
        write("docs/b.txt", 300);
        write("docs/deep/c.JPG", 2000);
        write("pics/d.jpg", 5000);
        write("noext", 50);
        write(".hidden.txt", 700);
        write(".dotdir/e.jpg", 900);
        main = AppLauncher.start(root, new Intent(RuntimeEnvironment.getApplication(), RenroroFirstActivity.class));
    }

    private String size(long bytes) {
        return Formatter.formatFileSize(main, bytes);
    }

    /** Picks the main screen's item and waits for the result cards; returns the screen. */
    private RenroroAnalyzeActivity analyse() throws Exception {
        RenroroAnalyzeActivity screen = (RenroroAnalyzeActivity) AppLauncher.step(main, "menu Storage analysis");
        awaitCards(screen);
        return screen;
    }

    private static String awaitCards(RenroroAnalyzeActivity screen) throws Exception {
        View results = screen.findViewById(R.id.recyclerview);
        // The result counts as ready only once the result layout is shown and the largest-files
        // heading is among its texts.
        JobRunner.await(() -> screen.findViewById(R.id.analysis_result_layout).isShown()
                && AppLauncher.texts(results).contains(screen.getString(R.string.analysis_largest)));
        return AppLauncher.texts(results);
    }

    private String cards(String total, String[] types, String... largest) {
        // Rebuilds the cards in order: root path, total, types heading and rows, largest heading,
        // then one row per file, each line ending in a newline.
        StringBuilder text = new StringBuilder(root.getPath() + "\n" + total + "\n" + main.getString(R.string.analysis_types) + "\n");
        for (String type : types) text.append(type).append('\n');
        text.append(main.getString(R.string.analysis_largest)).append('\n');
        for (String file : largest) text.append(main.getString(R.string.analysis_file_row, new File(root, file).getPath(),
                size(new File(root, file).length()))).append('\n');
        return text.toString();
    }

    private String type(String type, int count, long bytes) {
        return main.getString(R.string.analysis_type_row, type, count, size(bytes));
    }

    @Test
    public void cardsGiveSizesAndCountsPerTypeWithAndWithoutDeepAnalysis() throws Exception {
        RenroroAnalyzeActivity screen = analyse();
        // Without hidden entries there are 5 files (a, b, c, d, noext) of 100+300+2000+5000+50 =
        // 7450 bytes, and the 3 matches the folders docs, docs/deep and pics. c.JPG and d.jpg both
        // count as jpg, 2 files of 7000 bytes; txt has 400. Rows run largest first.
        assertEquals(cards(main.getString(R.string.analysis_total, 5, 3, size(7450)),
                        new String[]{type("jpg", 2, 7000), type("txt", 2, 400), type(main.getString(R.string.analysis_no_type), 1, 50)},
                        "pics/d.jpg", "docs/deep/c.JPG", "docs/b.txt", "a.txt", "noext"),
                AppLauncher.texts(screen.findViewById(R.id.recyclerview)));

        screen.finish();
        // what the screen's "count hidden files" box stores
        RenroroSettingActivity.setDeepAnalysisEnabled(true);
        screen = analyse();
        // Hidden entries add .hidden.txt (700) and .dotdir/e.jpg (900), and .dotdir adds a folder,
        // giving 7 files, 4 folders and 9050 bytes; jpg becomes 3 files of 7900 and txt 3 of 1100.
        assertEquals(cards(main.getString(R.string.analysis_total, 7, 4, size(9050)),
                        new String[]{type("jpg", 3, 7900), type("txt", 3, 1100), type(main.getString(R.string.analysis_no_type), 1, 50)},
                        "pics/d.jpg", "docs/deep/c.JPG", ".dotdir/e.jpg", ".hidden.txt", "docs/b.txt", "a.txt", "noext"),
                AppLauncher.texts(screen.findViewById(R.id.recyclerview)));
    }

    @Test
    public void rerunGivesTheSameResultAndACardResultTheChangedOne() throws Exception {
        RenroroAnalyzeActivity screen = analyse();
        String first = AppLauncher.texts(screen.findViewById(R.id.recyclerview));
        // Request code 4144 with RESULT_OK and no data must give back the same cards.
        shadowOf(screen).callOnActivityResult(4144, Activity.RESULT_OK, null);
        assertEquals(first, awaitCards(screen));

        assertTrue(new File(root, "pics/d.jpg").delete());
        // After d.jpg is deleted and reported through a card result with code 4135, the total
        // drops to 4 files and 7450 − 5000 = 2450 bytes. pics stays as an empty folder, so the
        // folder count is still 3.
        shadowOf(screen).callOnActivityResult(4135, Activity.RESULT_OK, new Intent()
                .putExtra("analysis_result_card_path", new File(root, "pics/d.jpg").getPath())
                .putExtra("analysis_result_card_key", 0));
        assertTrue(awaitCards(screen).contains(main.getString(R.string.analysis_total, 4, 3, size(2450))));
    }
}
