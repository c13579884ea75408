/*
 * Forwards its own launching intent, with the action and extras intact, to MainActivity as a new
 * task that clears anything above an existing MainActivity, then finishes so it stays off the back
 * stack.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.activity;

import android.content.Intent;
import android.os.Bundle;

import com.renroro.filecontrolmanager.MainActivity;

import renroro.UsbBaseActivity;

/**
 * usb
 */
public class RenroroUsbActivity extends UsbBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
