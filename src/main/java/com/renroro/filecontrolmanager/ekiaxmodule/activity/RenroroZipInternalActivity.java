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
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(RenroroZipInternalActivity.this, message, Toast.LENGTH_SHORT);
            }
        });
    }
    
    private void openArchiveFromIntent() {
        Intent intent = getIntent();
        String af = intent.getStringExtra("archive_file_name");
        // Decoding applies only to an encoded name that is not already a content path; a null
        // extra never needs it.
        boolean needsDecoding = (af!=null && StringUtil.isEncoded(af));
        if (needsDecoding) {
            needsDecoding = !FileUtil.isContentPath(af);
        }

        // With no usable extra, the intent's data URI is the source; a decoded extra replaces that
        // URI with its own parse.
        if (af == null || needsDecoding) {
            Uri uri = intent.getData();
            if (uri == null && !needsDecoding) {
                showToast(R.string.rx);
                finish();
                return;
            }
            if (needsDecoding) {
                af = StringUtil.decodeString(af);
                uri = Uri.parse(af);
            }else{
                af = Uri.decode(uri.toString());
            }

            // A content URI is resolved to a file path through FileUtil.
            if (af.startsWith("content://")) {
                af = FileUtil.getPathFromUri(uri);
            }else if(af.startsWith("file:///")||(af.startsWith("FILE:///"))){
                // strip the "file://" scheme, keeping the leading slash
                af=af.substring(7);
            }
        }
        Intent mainActivity=new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP hands the intent to a running MainActivity instead of stacking
        // a new one.
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mainActivity.putExtra("archive_file_name",af);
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
