/*
 * Checks that turning on hidden files in the settings screen relists the main screen that is
 * already open. The main screen starts over a folder holding a dot file and a plain file. The
 * settings screen is reached and left through AppLauncher.step, and the same main instance must
 * then list both names.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.renroro.filecontrolmanager.AppLauncher;
import com.renroro.filecontrolmanager.AppTestRunner;
import com.renroro.filecontrolmanager.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(AppTestRunner.class)
public class RenroroSettingActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void hiddenFilesSettingRelistsMainScreen() throws Exception {
        assertTrue(new File(tmp.getRoot(), ".hidden").createNewFile());
        assertTrue(new File(tmp.getRoot(), "a.txt").createNewFile());
        MainActivity main = (MainActivity) AppLauncher.start(tmp.getRoot(),
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Only a.txt is listed at first, so the later two-name list can only come from the setting
        // change.
        assertEquals(List.of("a.txt"), AppLauncher.listed(main));

        Activity settings = AppLauncher.step(main, "menu Settings");
        assertTrue(settings instanceof RenroroSettingActivity);
        AppLauncher.step(settings, "click Show hidden files");
        // assertSame requires back to return to the existing main instance, so the relist has to
        // happen in place and not in a new activity.
        assertSame(main, AppLauncher.step(settings, "back"));

        // The setting is read through a static call, so its value outlives the settings activity
        // that changed it.
        assertTrue(RenroroSettingActivity.isHiddenFilesShown());
        assertEquals(List.of(".hidden", "a.txt"), AppLauncher.listed(main));
    }
}
