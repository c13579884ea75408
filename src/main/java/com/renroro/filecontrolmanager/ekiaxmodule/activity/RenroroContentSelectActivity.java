package com.renroro.filecontrolmanager.ekiaxmodule.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ekia.files.farchiver.R;

import app.base.BaseActivity;
import renroro.DefaultDirectory;
import renroro.FileBrowserDialog;
import renroro.FileFilter;

import java.io.File;

/**
 * Base of the screens that pick a folder for something another app hands over: the folder browser
 * opens over the screen at the device storage, and the screen finishes when the browser closes.
 * Subclasses set the browser's buttons in onCreate; it shows once onCreate is done.
 */
public abstract class RenroroContentSelectActivity extends BaseActivity {
    protected SelectDialog mDialog;
    /** The same browser as {@link #mDialog}. */
    protected SelectDialog browser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDialog = browser = new SelectDialog(this, DefaultDirectory.getBuildinStoragePath());
        mDialog.setTitle(getString(R.string.choose_target_folder));
        mDialog.setOnDismissListener(dialog -> finish());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDialog != null && !isFinishing()) {
            mDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    public interface PathChangeListener {
        void onPathChanged(String path);
    }

    /**
     * The folder browser with an OK button that is enabled only for a usable folder, a listener for
     * the folder shown, and a row for a file name and its encoding (hidden unless shown).
     */
    public static class SelectDialog extends FileBrowserDialog {
        public final LinearLayout nameRow;
        public final EditText nameInput;
        public final TextView encodingInput;
        private PathChangeListener pathChangeListener;
        private DialogInterface.OnDismissListener onDismissListener;
        private DialogInterface.OnClickListener positiveListener;
        private boolean confirmEnabled = true;

        public SelectDialog(Context context, String path) {
            super(context, path, FileFilter.ALL, true);
            nameRow = new LinearLayout(context);
            nameInput = new EditText(context);
            encodingInput = new TextView(context);
            nameRow.addView(nameInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            nameRow.addView(encodingInput);
            nameRow.setVisibility(View.GONE);
            layout.addView(nameRow, 1);
        }

        /** -1 picks the folder shown; a mode above 0 also lets files be ticked. */
        public void setSelectMode(int mode) {
            setMultiSelect(mode > 0);
        }

        public void setSelectionMode(int mode) {
            setSelectMode(mode);
        }

        /** The listener hears the folder shown now and each one opened later. */
        public void setPathChangeListener(PathChangeListener listener) {
            pathChangeListener = listener;
            listener.onPathChanged(getAbsolutePath());
        }

        public void setOnPathChangeListener(PathChangeListener listener) {
            setPathChangeListener(listener);
        }

        @Override
        protected void onFolderOpened(File folder) {
            if (pathChangeListener != null) {
                pathChangeListener.onPathChanged(folder.getAbsolutePath());
            }
        }

        public String getAbsolutePath() {
            return getCurrentFolder().getAbsolutePath();
        }

        public void enableConfirm() {
            setConfirmEnabled(true);
        }

        public void disableConfirm() {
            setConfirmEnabled(false);
        }

        private void setConfirmEnabled(boolean enabled) {
            confirmEnabled = enabled;
            Button button = getButton(BUTTON_POSITIVE);
            if (button != null) {
                button.setEnabled(enabled);
            }
        }

        /** OK leaves the browser open: the listener closes it or the screen when it is done. */
        @Override
        public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveListener = listener;
            super.setPositiveButton(text, listener);
        }

        @Override
        public void show() {
            super.show();
            setConfirmEnabled(confirmEnabled);
            if (positiveListener != null) {
                getButton(BUTTON_POSITIVE).setOnClickListener(v -> positiveListener.onClick(this, BUTTON_POSITIVE));
            }
        }

        public DialogInterface.OnDismissListener getOnDismissListener() {
            return onDismissListener;
        }

        @Override
        public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
            onDismissListener = listener;
            super.setOnDismissListener(listener);
        }
    }
}
