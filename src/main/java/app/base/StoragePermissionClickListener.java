/*
 * On click, picks the storage permission to ask for and sends a PermissionRequest for the
 * fragment's activity, reporting the result to a PermissionCallback bound to the same fragment.
 */
package app.base;

import android.os.Build;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import lib.permission.request.PermissionRequest;

import util.collections.CollectionUtils;

public final class StoragePermissionClickListener implements View.OnClickListener
{
    public final PermissionFragment fragment;

    public StoragePermissionClickListener(PermissionFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v)
    {
        // True only on Android 11 (R) or later when the app is not in legacy external storage
        // mode; below R the older write permission is always chosen.
        boolean scopedStorage;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            scopedStorage = !Environment.isExternalStorageLegacy();
        }
        else {
            scopedStorage = false;
        }
        String externalStorage;
        if (scopedStorage == false) {
            externalStorage = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        } else {
            // With scoped storage, full file access needs MANAGE_EXTERNAL_STORAGE rather than the
            // write permission.
            externalStorage = android.Manifest.permission.MANAGE_EXTERNAL_STORAGE;
        }
        FragmentActivity activity = fragment.i0();
        PermissionRequest request = new PermissionRequest(activity);
        ArrayList permissions = CollectionUtils.arrayListOf(new String[]{externalStorage});
        List currentPermissions = request.permissions;
        // The request's list may be null; in that case the new list replaces it, and otherwise the
        // permission is added to the existing entries.
        if (currentPermissions == null) {
            request.permissions = permissions;
        } else {
            currentPermissions.addAll(permissions);
        }
        request.request(new PermissionCallback(fragment));
    }
}
