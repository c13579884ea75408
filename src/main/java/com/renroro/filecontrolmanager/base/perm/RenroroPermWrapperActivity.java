/*
 * Runs a permission request on a screen of its own. onCreate reads a map of permissions from the
 * launching intent and closes at once if the map is empty. Otherwise it hands the map and a
 * callback to a PermissionHelper and starts the request. Activity results and permission results
 * go to the helper first and reach the base class only if the helper does not consume them. The
 * outcome is passed once to a static pending callback, then the screen closes with the exit
 * animation.
 */
package com.renroro.filecontrolmanager.base.perm;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.base.BaseActivity;
import renroro.PermAnims;
import renroro.PermissionCallback;

import java.util.HashMap;

public class RenroroPermWrapperActivity extends BaseActivity {

    public HashMap<String, Integer> requestedPermissions;
    private PermissionHelper permissionHelper;
    /**
     * Static, so it outlives any one instance of this screen; deliverResult calls it at most once,
     * then clears it.
     */
    private static PermissionCallback pendingCallback;

    /**
     * Clearing after the call makes any later report a no-op instead of notifying the same
     * callback twice.
     */
    private void deliverResult(boolean allGranted) {
        if (pendingCallback != null) {
            pendingCallback.onResult(allGranted);
            pendingCallback = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default close transition with PermAnims.exitAnim; 0 means the incoming
        // screen gets no animation.
        overridePendingTransition(0, PermAnims.exitAnim);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper returns true when the result belongs to its own request; only other results
        // fall through to the base class.
        if (permissionHelper != null
            && permissionHelper.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        overridePendingTransition(PermAnims.enterAnim, 0);
        super.onCreate(savedInstanceState);

        // Extract "request permission" map
        requestedPermissions = (HashMap)getIntent().getSerializableExtra("key_request_permissions");
        // An empty map means there is nothing to ask, so the pending callback is dropped without
        // being called and the screen closes.
        if (requestedPermissions != null && requestedPermissions.size() <= 0) {
            pendingCallback = null;
            finish();
            return;
        }

        // Build the permission helper and start the request
        permissionHelper = PermissionHelper.Builder.with(this)
            .permissions(requestedPermissions).callback(new PermissionCallback() {
                @Override
                public void onResult(boolean ok) {
                    // Report first, then close; finishing leads to onDestroy, which releases the
                    // helper.
                    deliverResult(ok);
                    finish();
                }
            })
            .build();

        permissionHelper.request();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The helper is null when onCreate returned early on an empty map.
        if (permissionHelper != null) {
            permissionHelper.release();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissionHelper != null
            && permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
