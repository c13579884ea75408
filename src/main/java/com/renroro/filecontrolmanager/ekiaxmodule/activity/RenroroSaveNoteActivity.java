/*
 * Lets the user pick a target folder and file name for a note, and returns the chosen path and
 * character encoding to the caller. onCreate reads the current path and encoding from the
 * launching intent and wires up the inherited browser. Folder changes toggle the confirm button
 * through updateSaveState, confirm runs saveFile, and the encoding field opens showEncodingPicker.
 * saveFile rejects empty names and existing files, then asks SaveConfirmHelper before finishing
 * with RESULT_OK and the extras "filePath" and "fileEncoding". fileEncoding is shared between
 * onCreate and the picker, while the returned encoding is read back from the text field.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ekia.files.farchiver.R;

import renroro.CharsetPickerDialog;
import renroro.CharsetUtils;
import renroro.PathUtil;
import renroro.PathValidator;
import renroro.SaveConfirmHelper;
import renroro.ToastUtil;

import java.io.File;

public class RenroroSaveNoteActivity extends RenroroContentSelectActivity {

    private String filePath;
    private String fileEncoding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePath = getIntent().getStringExtra("filePath");
        fileEncoding = getIntent().getStringExtra("fileEncoding");
        // The browser comes from the parent class; when it is absent the activity stays open with
        // none of the save controls wired.
        if(browser==null){
            return;
        }
        browser.setSelectMode(-1);
        browser.setPathChangeListener(this::updateSaveState);

        // The target folder is whatever the browser shows at the moment of the click, not the
        // folder of the path passed in.
        browser.setPositiveButton(getString(R.string.b8), (dialog, which) -> saveFile(browser.getAbsolutePath()));

        browser.setNegativeButton(getString(R.string.gj), null);
        //文件名显示
        browser.nameRow.setVisibility(View.VISIBLE);
        // Only the name part of the incoming path is prefilled, so saving into another folder
        // keeps the original file name unless the user edits it.
        browser.nameInput.setText(PathUtil.getFileName(filePath));
        browser.encodingInput.setText(fileEncoding);
        browser.encodingInput.setOnClickListener(v->showEncodingPicker());

    }

    /**
     * 根据当前路径启用或禁用确认按钮
     * @param currentPath 当前目录路径
     */
    private void updateSaveState(String currentPath) {
        if(PathValidator.isValid(currentPath)){
            browser.enableConfirm();
        }else{
            browser.disableConfirm();
        }
    }

    private void saveFile(String currentPath) {
        String fileName = browser.nameInput.getText().toString();
        // TextUtils.isEmpty already covers null; an empty name shows a message and leaves the
        // dialog open for another try.
        if(fileName == null || TextUtils.isEmpty(fileName)){
            ToastUtil.show(RenroroSaveNoteActivity.this, R.string.sa, Toast.LENGTH_LONG);
            return;
        }

        // A separator is added only when the folder lacks one: "/sdcard" plus "a.txt" and
        // "/sdcard/" plus "a.txt" both give "/sdcard/a.txt".
        String dest = currentPath+(currentPath.endsWith(File.separator)?"":File.separator)+
                fileName;

        // Existing files are never overwritten here; the user must change the name or the folder.
        if(fileExists(dest)){
            ToastUtil.show(RenroroSaveNoteActivity.this, R.string.s4, Toast.LENGTH_LONG);
            return;

        }

        // The encoding is read from the text field only once the user confirms, so it reflects the
        // picker's last choice or the incoming value.
        SaveConfirmHelper.confirmThen(this, currentPath, new Runnable() {
            @Override
            public void run() {
                // 点击按钮后，返回文件路径和编码
                String encoding = browser.encodingInput.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("filePath", dest);
                intent.putExtra("fileEncoding", encoding);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }


    /**
     * 字符编码选择框
     */
    private void showEncodingPicker() {
        new CharsetPickerDialog(this, fileEncoding, new CharsetPickerDialog.OnCharsetSelectedListener() {
            @Override
            public void onCharsetSelected(String charsetName, String displayName, int weight) {
                String oldValue = fileEncoding;
                // With no incoming encoding, the default charset becomes the baseline that the
                // picked name is compared against.
                if(oldValue == null){
                    fileEncoding = CharsetUtils.getDefaultCharset();
                }

                // Picking the first entry of charsetNames changes nothing further.
                if(CharsetUtils.charsetNames[0].equalsIgnoreCase(charsetName)) {
                    return;
                }
                // Picking the encoding already in use yields null, which skips the update.
                String value = fileEncoding.equals(charsetName)?null:charsetName;
                // setting value
                if (value != null) {
                    if (!fileEncoding.equals(value)) {
                        fileEncoding = value;
                        browser.encodingInput.setText(fileEncoding);
                    }
                }

            }
        }).show();
    }

    private boolean fileExists(String destPath) {
        if(destPath==null ||
                TextUtils.isEmpty(destPath)){
            return false;
        }
        return new File(destPath).exists();
    }
}
