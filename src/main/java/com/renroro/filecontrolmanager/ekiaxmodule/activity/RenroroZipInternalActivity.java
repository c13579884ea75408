/*
 * Resolves an archive location from the launching intent and hands it to MainActivity. onCreate
 * shows a layout and posts openArchiveFromIntent through MainThreadRunner. That method reads the
 * "archive_file_name" extra or falls back to the intent's data URI, and decodes encoded values. It
 * turns content and file URIs into plain paths, then starts MainActivity with the result and
 * finishes.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.ekia.files.farchiver.R;
import com.renroro.filecontrolmanager.MainActivity;

import app.base.BaseActivity;
import renroro.FileUtil;
import renroro.MainThreadRunner;
import renroro.StringUtil;
import renroro.ToastUtil;

public class RenroroZipInternalActivity extends BaseActivity{

    /**
     * Shows the toast.
     *
     * @param message the message resource id
     */
    private void showToast(final int message) {
        // Posting through runOnUiThread lets showToast be called from any thread, while the toast
        // itself is shown on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(RenroroZipInternalActivity.this, message, Toast.LENGTH_SHORT);
            }
        });
    }
    
    private void openArchiveFromIntent() {
        Intent intent = getIntent();
        String archivePath = intent.getStringExtra("archive_file_name");
        // Decoding is needed only when the extra is present, encoded and not already a content
        // path; a null extra leaves this false, so the data URI is used instead.
        boolean needsDecoding = (archivePath!=null && StringUtil.isEncoded(archivePath));
        if (needsDecoding) {
            needsDecoding = !FileUtil.isContentPath(archivePath);
        }

        if (archivePath == null || needsDecoding) {
            Uri uri = intent.getData();
            // With no extra and no data URI there is nothing to open, so the user is told and the
            // activity closes without starting MainActivity.
            if (uri == null && !needsDecoding) {
                showToast(R.string.rx);
                finish();
                return;
            }
            if (needsDecoding) {
                archivePath = StringUtil.decodeString(archivePath);
                uri = Uri.parse(archivePath);
            }else{
                archivePath = Uri.decode(uri.toString());
            }

            if (archivePath.startsWith("content://")) {
                archivePath = FileUtil.getPathFromUri(uri);
            }else if(archivePath.startsWith("file:///")||(archivePath.startsWith("FILE:///"))){
                // strip the "file://" scheme, keeping the leading slash
                archivePath=archivePath.substring(7);
            }
        }
        Intent mainActivity=new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on the back stack and removes
        // the activities above it, instead of stacking a new copy.
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mainActivity.putExtra("archive_file_name",archivePath);
        startActivity(mainActivity);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a3);
        MainThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                openArchiveFromIntent();
            }
        });
    }
}
