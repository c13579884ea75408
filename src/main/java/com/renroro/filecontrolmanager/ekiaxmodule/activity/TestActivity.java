/*
 * Test screen: onCreate applies a theme colour and inflates its layout. onClick moves one fixed
 * folder to another fixed path on external storage when the view with id archiver_manager is
 * clicked.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.activity;

import android.os.Bundle;
import android.view.View;

import com.ekia.files.farchiver.R;
import com.renroro.filecontrolprovider.error.FileProviderException;

import renroro.FileOperations;
import app.base.BaseActivity;
import renroro.ThemeUtils;

public class TestActivity extends BaseActivity implements View.OnClickListener{

    @Override
    public void onClick(View view) {
        // Clicks from any other view do nothing.
        if(view.getId() == R.id.archiver_manager){
            try {
                FileOperations.moveFolder("/storage/emulated/0/Android/data/videoeditor.videorecorder.screenrecorder/cache","/storage/emulated/0/large");
            } catch (FileProviderException e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

         ThemeUtils.applyThemeColor(this, com.facebook.stetho.R.attr.colorPrimary);
        setContentView(R.layout.ab);
    }
}
