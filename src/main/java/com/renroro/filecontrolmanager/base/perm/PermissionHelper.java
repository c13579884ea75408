package com.renroro.filecontrolmanager.base.perm;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import renroro.PermissionCallback;

/**
 * Requests permissions one after another, each under its own request code: runtime permissions
 * through the system dialog, all-files access through its settings screen. The callback learns
 * whether all were granted.
 */
public class PermissionHelper {
    private Activity activity;
    private final List<Map.Entry<String, Integer>> pending = new ArrayList<>();
    private PermissionCallback callback;
    private boolean allGranted = true;

    private PermissionHelper(Builder builder) {
        activity = builder.activity;
        callback = builder.callback;
        if (builder.permissions != null) {
            pending.addAll(builder.permissions.entrySet());
        }
    }

    /** Asks for the next permission not granted yet; reports once none is left. */
    public void request() {
        while (!pending.isEmpty() && isGranted(pending.get(0).getKey())) {
            pending.remove(0);
        }
        if (pending.isEmpty()) {
            if (callback != null) {
                callback.onResult(allGranted);
            }
            return;
        }
        String permission = pending.get(0).getKey();
        int requestCode = pending.get(0).getValue();
        if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())), requestCode);
        } else {
            activity.requestPermissions(new String[]{permission}, requestCode);
        }
    }

    private boolean isGranted(String permission) {
        if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            return renroro.PermissionHelper.isGranted(activity);
        }
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The answer of the settings screen; false when the request code is not the one asked. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return answer(requestCode);
    }

    /** The answer of the system dialog; false when the request code is not the one asked. */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return answer(requestCode);
    }

    private boolean answer(int requestCode) {
        if (pending.isEmpty() || pending.get(0).getValue() != requestCode) {
            return false;
        }
        allGranted &= isGranted(pending.remove(0).getKey());
        request();
        return true;
    }

    public void release() {
        activity = null;
        callback = null;
    }

    public static class Builder {
        private final Activity activity;
        private Map<String, Integer> permissions;
        private PermissionCallback callback;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public static Builder with(Activity activity) {
            return new Builder(activity);
        }

        public Builder permissions(Map<String, Integer> permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder callback(PermissionCallback callback) {
            this.callback = callback;
            return this;
        }

        public PermissionHelper build() {
            return new PermissionHelper(this);
        }
    }
}
