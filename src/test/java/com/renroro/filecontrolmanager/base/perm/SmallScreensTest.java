/*
 * Covers three small paths. A USB attach intent sent to RenroroUsbActivity must end on
 * MainActivity. The permission wrapper must finish only after every permission it was given has
 * been granted. FileOperations.moveFolder must carry a whole folder tree to a target that does not
 * exist yet and leave no source behind.
 */
package com.renroro.filecontrolmanager.base.perm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;

import com.renroro.filecontrolmanager.AppLauncher;
import com.renroro.filecontrolmanager.AppTestRunner;
import com.renroro.filecontrolmanager.MainActivity;
import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroUsbActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.HashMap;

import renroro.FileOperations;

/** The USB entry, the permission wrapper and the folder move of the test screen. */
@RunWith(AppTestRunner.class)
public class SmallScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void usbIntentEndsOnMainScreen() throws Exception {
        Intent usb = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .setClass(RuntimeEnvironment.getApplication(), RenroroUsbActivity.class);
        // Uses the temporary folder as storage; the test expects the activity returned to be the
        // main screen.
        Activity last = AppLauncher.start(tmp.getRoot(), usb);
        assertEquals(MainActivity.class, last.getClass());
    }

    @Test
    public void wrapperFinishesOnceHostGrantedBoth() {
        // Two permissions with codes 11 and 12 go in under key_request_permissions, so the loop
        // below answers two requests.
        HashMap<String, Integer> permissions = new HashMap<>();
        permissions.put(Manifest.permission.CAMERA, 11);
        permissions.put(Manifest.permission.RECORD_AUDIO, 12);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RenroroPermWrapperActivity.class)
                .putExtra("key_request_permissions", permissions);
        RenroroPermWrapperActivity wrapper = Robolectric.buildActivity(RenroroPermWrapperActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(wrapper);
        // Each round answers the wrapper's latest request, and the wrapper must still be running
        // before each answer, so a single grant does not end it.
        for (int i = 0; i < 2; i++) {
            assertFalse(wrapper.isFinishing());
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            // Granting in the shadow makes later permission checks pass; the dispatch below then
            // delivers the answer with the request's own code.
            shadow.grantPermissions(request.requestedPermissions);
            // the answer as the host hands it in, which also ends the activity's pending request
            Intent answer = new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED});
            // One GRANTED entry goes with the names, matching the one permission each of the two
            // rounds expects.
            ReflectionHelpers.callInstanceMethod(Activity.class, wrapper, "dispatchRequestPermissionsResult",
                    ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
        }
        // The wrapper finishes only after both rounds, which shows it waited for every permission
        // in its map.
        assertTrue(wrapper.isFinishing());
    }

    @Test
    public void moveFolderMovesTheTree() throws Exception {
        // The source tree is cache/sub/a.txt; the target large is not created first, so the move
        // must make it.
        File source = tmp.newFolder("cache");
        assertTrue(new File(source, "sub").mkdir());
        assertTrue(new File(source, "sub/a.txt").createNewFile());
        File target = new File(tmp.getRoot(), "large");
        FileOperations.moveFolder(source.getPath(), target.getPath());
        // The source folder is gone as a whole rather than just emptied, and the file keeps its
        // relative path sub/a.txt under the target.
        assertFalse(source.exists());
        assertTrue(new File(target, "sub/a.txt").isFile());
    }
}
