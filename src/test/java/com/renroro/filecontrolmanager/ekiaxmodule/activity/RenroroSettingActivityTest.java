package com.renroro.filecontrolmanager.ekiaxmodule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.ekia.files.farchiver.R;
import com.renroro.filecontrolmanager.AppLauncher;
import com.renroro.filecontrolmanager.AppTestRunner;
import com.renroro.filecontrolmanager.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        assertEquals(List.of("a.txt"), AppLauncher.listed(main));

        RenroroSettingActivity settings = Robolectric.buildActivity(RenroroSettingActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getSupportFragmentManager().findFragmentById(R.id.container);
        PreferenceScreen screen = fragment.getPreferenceScreen();
        // the second row is "Show hidden files"
        screen.onItemClick(null, null, 1, 0);

        assertTrue(RenroroSettingActivity.isHiddenFilesShown());
        assertEquals(List.of(".hidden", "a.txt"), AppLauncher.listed(main));
    }
}
