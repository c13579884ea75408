/*
 * Drives the app's launch as a user starts it and checks both ways it can go. With storage access,
 * the launch intent for RenroroFirstActivity ends on MainActivity, whose list shows the temporary
 * folder and can browse into a subfolder and back. Without access, the first screen keeps its
 * dialog up and starts nothing until access is given and the screen is resumed.
 */
package com.renroro.filecontrolmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.ekia.files.farchiver.R;
import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroFirstActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(AppTestRunner.class)
public class StartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void launcherEndsInMainScreenListingStorage() throws Exception {
        // Two files whose names differ in case and order, plus a folder holding one file, so both
        // the listing order and folder navigation can be checked.
        File root = tmp.getRoot();
        assertTrue(new File(root, "b.txt").createNewFile());
        assertTrue(new File(root, "A.txt").createNewFile());
        assertTrue(new File(root, "sub").mkdir());
        assertTrue(new File(root, "sub/c.txt").createNewFile());

        Intent launch = new Intent(RuntimeEnvironment.getApplication(), RenroroFirstActivity.class);
        Activity main = AppLauncher.start(root, launch);

        assertEquals(MainActivity.class, main.getClass());
        // The folder comes first, then the files, with A.txt ahead of b.txt.
        assertEquals(List.of("sub", "A.txt", "b.txt"), AppLauncher.listed(main));
        ListView list = main.findViewById(R.id.file_list);
        // Row 0 is the folder sub, so clicking it opens that folder.
        shadowOf(list).performItemClick(0);
        assertEquals(List.of("c.txt"), AppLauncher.listed(main));
        assertEquals(new File(root, "sub").getPath(), ((MainActivity) main).getCurrentPath());
        // Back from the subfolder returns to the parent listing rather than leaving the screen.
        main.onBackPressed();
        assertEquals(List.of("sub", "A.txt", "b.txt"), AppLauncher.listed(main));
    }

    /**
     * Reads the activity's private dialog field by reflection; the second test takes null to mean
     * no dialog is left.
     */
    private static android.app.AlertDialog dialog(RenroroFirstActivity activity) {
        return org.robolectric.util.ReflectionHelpers.getField(activity, "dialog");
    }

    @Test
    public void withoutPermissionStartWaitsForIt() {
        AppLauncher.setStorageAccess(false);
        ActivityController<RenroroFirstActivity> controller = Robolectric.buildActivity(RenroroFirstActivity.class).setup();
        // Runs main-looper work posted up to two seconds ahead, so delayed steps of the start
        // screen have run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(dialog(controller.get()).isShowing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        AppLauncher.setStorageAccess(true);
        // A pause and resume, as when the user comes back to the screen; nothing else tells the
        // screen that access is now granted.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(dialog(controller.get()));
    }
}
