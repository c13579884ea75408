/*
 * Hosts the FTP server settings screen: the activity places one preference fragment in its content
 * area, and the fragment loads a preference layout, fills in summaries and wires click handlers
 * for the root directory, port, account and charset entries. Each accepted change is first saved
 * in the AppSettings singleton. Root directory and account changes are then pushed to the server
 * by connecting FtpServerController with a listener that applies the change once the server
 * callback fires, then disconnects. A port change instead starts RemoteFtpActivity with mode 2,
 * and a charset change also writes the static FtpServerInstance.charset field. Dialogs are chosen
 * by the int ids 105 and 110 and always pass through showDialog, which creates, prepares and then
 * shows them.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.input.DialogInputExtKt;
import com.afollestad.materialdialogs.lifecycle.LifecycleExtKt;
import com.ekia.files.farchiver.R;
import com.renroro.filecontrolmanager.ftpremote.FtpServerController;
import com.renroro.filecontrolmanager.ftpremote.FtpServerInstance;
import com.renroro.filecontrolmanager.ftpremote.RemoteFtpActivity;
import com.google.android.material.textfield.TextInputLayout;

import renroro.AppConstants;
import renroro.AppSettings;
import app.base.BaseActivity;
import renroro.CharsetPickerDialog;
import renroro.DeviceUtils;
import renroro.FileBrowserDialog;
import renroro.FileEntry;
import renroro.FileFilter;
import renroro.ToastUtil;

import java.io.File;

import kotlin.Unit;
import java.nio.charset.Charset;

/**
 * Activity that displays the FTP server settings.
 */
public class RenroroFtpSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on a first creation; after recreation the fragment manager
        // restores the existing fragment, and replacing it here would build a second fresh
        // instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new FtpSettingsFragment()).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setTitle(getResources().getString(R.string.lb));
    }

    /**
     * Displays Preferences for FTP server related settings
     */
    public static class FtpSettingsFragment extends PreferenceFragmentCompat {

        /**
         * Assigned in onCreatePreferences before setupPreferences runs, and read later by the
         * click handlers and dialog callbacks.
         */
        private AppSettings settings;
        Preference rootDirPref;
        Preference accountPref;
        Preference portPref;
        Preference charsetPref;


        int pendingOp = 0;

        /**
         * Holds the last path picked in the browser, with a trailing slash, even when that path is
         * not a directory, so that dialog 105 can later retry with it.
         */
        private String ftpRootDir = null;

        private int selectionState;
        CheckBoxPreference autoExitPref;

        private Handler handler = new Handler();

        /**
         * A null or blank path falls back to "/sdcard/" with no mkdirs call; any other path goes
         * through mkdirs, and the toast shows whenever mkdirs returns false, which includes a
         * directory that already exists.
         */
        private void ensureRootDir() {
            if(ftpRootDir == null || ftpRootDir.trim().equals("")) {
                ftpRootDir = "/sdcard/";
            }else {
                File dir = new File(ftpRootDir);
                boolean created = dir.mkdirs();
                if (!created) {
                    ToastUtil.show(getActivity(), R.string.wf, Toast.LENGTH_LONG);
                }
            }
        }

        /**
         * findPreference returns null for a key the loaded XML lacks, and the setSummary calls
         * below would then throw, so these keys must exist in both preference layouts.
         */
        private void setupPreferences() {

            rootDirPref = findPreference("ftpsvr_root_dir");
            autoExitPref = (CheckBoxPreference) findPreference("pref_key_ftp_server_auto_exit");
            accountPref = findPreference("ftpsvr_account_change");
            portPref = findPreference("ftpsvr_port");
            charsetPref = findPreference("ftpsvr_charset_change");

            String userName = settings.getUsername();
            // A null or empty user name shows the R.string.l7 text after the label instead of a
            // name.
            if (userName == null || userName.length() == 0) {
                accountPref.setSummary(getText(R.string.xe) + (String) getText(R.string.l7));
            } else {
                accountPref.setSummary(getText(R.string.xe) + userName);
            }

            int port = settings.getPort();
            portPref.setSummary("" + getText(R.string.xd) + port);

            // A null stored root is shown as "/", the same default the browser uses as its start
            // folder when clicked.
            String rootDir = settings.getRootDir();
            if (rootDir == null) {
                rootDir = "/";
            }
            rootDirPref.setSummary(getText(R.string.h1) + rootDir);

            rootDirPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Read on every click, so a change to the hidden-files setting applies the
                    // next time the browser opens.
                    final boolean showHidden = RenroroSettingActivity
                            .isHiddenFilesShown();
                    FileFilter filter = new FileFilter() {

                        @Override
                        public boolean accept(FileEntry file) {
                            // Hidden entries are rejected only while hidden files are off; for
                            // example ".cache" is dropped when showHidden is false and listed when
                            // it is true.
                            if (!file.getName().startsWith(".") || showHidden) {
                                return true;
                            }
                            return false;
                        }
                    };

                    String rootDir = settings.getRootDir();
                    if (rootDir == null) {
                        rootDir = "/";
                    }
                    final FileBrowserDialog browser = new FileBrowserDialog(getActivity(), rootDir,
                            filter, true, false);
                    browser.setTitle(getString(R.string.h1), null);
                    browser.setMessage(getString(R.string.xi));
                    browser.setPositiveButton(getString(R.string.gn),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    String selected = browser.getSelection().getPath();
                                    selectionState = 3;

                                    // Both an empty selection and an all-space one trim to "", so
                                    // the charAt call further down always sees at least one
                                    // character.
                                    if (selected.trim().equals("")) {
                                        showDialog(105);
                                        return;
                                    }
                                    // With the restriction on, picking "/" ends the handler
                                    // silently: nothing is saved and no dialog appears.
                                    if (AppConstants.restrictRootSelection) {
                                        if (selected.trim().equals("/")) {
                                            return;
                                        }
                                    }

                                    // The directory check runs on the path before the slash is
                                    // appended; for example "/sdcard/Music" is checked as is and
                                    // then stored as "/sdcard/Music/".
                                    boolean isDirectory = isValidDirectory(selected);
                                    if (selected.charAt(selected.length() - 1) != '/') {
                                        selected += "/";
                                    }
                                    // Set before the validity branch so that dialog 105, shown for
                                    // an invalid path, works on this same path.
                                    ftpRootDir = selected;

                                    if (isDirectory) {
                                        rootDirPref.setSummary(getText(R.string.h2) + selected);
                                        settings.setRootDir(selected);
                                        pushRootDir(selected);
                                    } else {
                                        // Confirming dialog 105 runs onRootDirDialogConfirm, which
                                        // tries mkdirs on ftpRootDir and saves it only if a
                                        // directory then exists.
                                        showDialog(105);
                                    }
                                }
                            });
                    browser.show();
                    return false;
                }
            });

            portPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @SuppressLint("CheckResult")
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The input is prefilled with the current port and uses a text input type, so
                    // non-digit text can reach parseInt and is handled by the catch below.
                    new MaterialDialog(getActivity(), MaterialDialog.DEFAULT_BEHAVIOR)
                            .show((MaterialDialog dialog) -> {
                                dialog.title(R.string.xh, null);
                                DialogInputExtKt.input(dialog, null, null, String.valueOf(AppSettings.getInstance().getPort()), null, InputType.TYPE_CLASS_TEXT, null, true, false, (MaterialDialog inputDialog, CharSequence input) -> {
                                    int oldPort = AppSettings.getInstance().getPort();
                                    String newPort = input.toString();
                                    if (newPort.trim().equals("")) {
                                        ToastUtil.show(getActivity(), "Port can't be null", Toast.LENGTH_SHORT);
                                        return null;
                                    }
                                    int port;
                                    try {
                                        port = Integer.parseInt(newPort);
                                        // Accepted ports run from 1025 to 65534; "21", "65535" and
                                        // "abc" all end at the R.string.xg toast without saving.
                                        if (port <= 1024 || port >= 65535) {
                                            throw new Exception();
                                        }
                                    } catch (Exception e) {
                                        ToastUtil.show(getActivity(), R.string.xg, Toast.LENGTH_SHORT);
                                        return null;
                                    }
                                    // An unchanged port returns before anything is saved, so
                                    // RemoteFtpActivity is not started.
                                    if (port == oldPort) {
                                        return null;
                                    }
                                    AppSettings.getInstance().setPort(port);
                                    try {
                                        // Any exception from starting the activity is dropped, so
                                        // the toast and the summary still update after the port is
                                        // saved.
                                        Intent intent = new Intent(getActivity(), RemoteFtpActivity.class);
                                        intent.putExtra("mode", 2);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                    }
                                    ToastUtil.show(getActivity(), R.string.xf, Toast.LENGTH_SHORT);
                                    portPref.setSummary("" + getText(R.string.xd) + port);
                                    return null;
                                });
                                dialog.positiveButton(R.string.gn, null, null)
                                        .negativeButton(R.string.gj, null, null);
                                // Ties the dialog to the activity lifecycle, so the
                                // material-dialogs extension dismisses it when the activity is
                                // destroyed.
                                LifecycleExtKt.lifecycleOwner(dialog, getActivity());
                                return null;
                            });
                    return (false);
                }
            });

            // Initial server status
            try {
                // Connects to the controller for a status check and releases the connection in the
                // start callback; failures of connect itself are dropped.
                final FtpServerController controller = FtpServerController.getInstance();
                controller.connect(getActivity(), new FtpServerController.ServerStartListener() {

                    @Override
                    public void onServerStarted() {
                        try {
                            FtpServerInstance currentFtp = controller.getServer();
                            if (currentFtp != null && currentFtp.isRunning()) {
                                AppSettings.getInstance().getPort();
                            }
                            controller.disconnect(getActivity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
            }
            accountPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Each click builds a new account dialog through createDialog and
                    // prepareDialog.
                    showDialog(110);
                    return true;
                }
            });

            String charset = AppSettings.getInstance().getCharset();
            charsetPref.setSummary(getText(R.string.xa) + charset);
            charsetPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    String charset = AppSettings.getInstance().getCharset();
                    CharsetPickerDialog picker = new CharsetPickerDialog(getActivity(), charset,
                            new CharsetPickerDialog.OnCharsetSelectedListener() {

                                @Override
                                public void onCharsetSelected(String newCharset, String displayCharset,
                                        int id) {
                                    // The charset captured when the picker opened is compared, so
                                    // picking the current value does nothing.
                                    if (!charset.equals(newCharset)) {
                                        boolean result = false;
                                        try {
                                            // Charset.forName throws for an unknown or illegal
                                            // name rather than returning null, so such a name
                                            // leaves result false and shows the R.string.xc toast.
                                            if (Charset.forName(newCharset) != null) {
                                                result = true;
                                            }
                                        } catch (Exception e) {
                                        }
                                        if (result) {
                                            AppSettings.getInstance().setCharset(newCharset);
                                            // The static field is written alongside the saved
                                            // setting, so the server instance sees the new charset
                                            // without a reconnect.
                                            FtpServerInstance.charset = newCharset;
                                            charsetPref.setSummary(getText(R.string.xa)
                                                    + newCharset);
                                        } else {
                                            ToastUtil.show(getActivity(), R.string.xc,
                                                    Toast.LENGTH_SHORT);
                                        }
                                    }
                                }
                            });
                    picker.autoDismiss = false;
                    picker.show();
                    return true;
                }
            });
        }

        // checks that the path names an existing directory
        private boolean isValidDirectory(String path) {
            // A null or empty path returns false without touching the file system.
            if (path == null || (path.length() == 0)) {
                return false;
            }
            File f = new File(path);
            return f.isDirectory();
        }

        /**
         * Builds a new dialog on each call for ids 110 and 105; any other id yields null.
         */
        protected Dialog createDialog(int id) {
            Dialog dialog;
            switch (id) {
                case 110:
                    MaterialDialog accountDialog = new MaterialDialog(getActivity(), MaterialDialog.DEFAULT_BEHAVIOR)
                            .title(R.string.x9, null)
                            .positiveButton(R.string.gn, null, (MaterialDialog d) -> onAccountDialogConfirm(d))
                            .negativeButton(R.string.gm, null, null);
                    // The layout is inflated with no parent, and the old-password row is hidden
                    // because only a new account is set here.
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.hb, null);

                    View oldPasswordRow = view.findViewById(R.id.code_old_passwd_row);

                    oldPasswordRow.setVisibility(View.GONE);
                    accountDialog.getView().getContentLayout().addCustomView(null, view, false, false, false);

                    dialog = accountDialog;
                    // Keeps the soft keyboard up so the user name and password fields can be typed
                    // at once.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    break;
                case 105:
                    // Offered when a picked root is empty or not a directory; its positive button
                    // runs onRootDirDialogConfirm.
                    MaterialDialog rootDirDialog = new MaterialDialog(getActivity(), MaterialDialog.DEFAULT_BEHAVIOR)
                            .title(R.string.rf, null)
                            .message(R.string.wg, null, null)
                            .positiveButton(R.string.gq, null, (MaterialDialog d) -> onRootDirDialogConfirm(d))
                            .negativeButton(R.string.gm, null, null);
                    dialog = rootDirDialog;
                    break;
                default:
                    dialog = null;
            }
            return dialog;
        }

        /**
         * The account is saved locally before the server is contacted; AccountChangeCallback then
         * sets it on the server and disconnects, and a failure on either step leaves the local
         * account and the updated summary in place.
         */
        private Unit onAccountDialogConfirm(MaterialDialog dialog) {
            String userName = ((TextInputLayout) dialog.findViewById(R.id.pincode_username_row))
                    .getEditText().getText().toString();
            String newPassword = ((TextInputLayout) dialog.findViewById(R.id.code_new_passwd_row))
                    .getEditText().getText().toString();

            AppSettings.getInstance().setAccount(userName, newPassword);
            try {
                FtpServerController controller = FtpServerController.getInstance();
                controller.connect(getActivity(), new AccountChangeCallback(FtpSettingsFragment.this, controller,
                        userName, newPassword));
            } catch (Exception e) {
            }
            if (userName == null || userName.length() == 0) {
                accountPref.setSummary(getText(R.string.xe) + (String) getText(R.string.l7));
            } else {
                accountPref.setSummary(getText(R.string.xe) + userName);
            }
            // The positive button is registered with its own callback, so the dialog is dismissed
            // here explicitly.
            dialog.dismiss();
            return Unit.INSTANCE;
        }

        /**
         * A blank ftpRootDir becomes "/sdcard/" without a directory being made; the path is saved
         * and pushed only if it is an existing directory, otherwise nothing changes beyond any
         * toast from ensureRootDir.
         */
        private Unit onRootDirDialogConfirm(MaterialDialog dialog) {
            ensureRootDir();
            if (isValidDirectory(ftpRootDir)) {
                settings.setRootDir(ftpRootDir);
                rootDirPref.setSummary(getText(R.string.h2) + ftpRootDir);
                pushRootDir(ftpRootDir);
            }
            return Unit.INSTANCE;
        }

        /**
         * connect returns before the server callback runs; the listener then calls setRootDir, and
         * disconnect runs only after setRootDir returns normally.
         */
        private void pushRootDir(final String path) {
            try {
                final FtpServerController controller = FtpServerController.getInstance();
                controller.connect(getActivity(),
                        new FtpServerController.ServerStartListener() {

                            @Override
                            public void onServerStarted() {
                                try {
                                    controller.setRootDir(path);
                                    controller.disconnect(getActivity());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        });
            } catch (Exception e) {
            }
        }

        /**
         * Only dialog 110 needs setup: the user name row is shown, the confirm-password row
         * hidden, and both remaining fields get their hints.
         */
        protected void prepareDialog(int id, Dialog dialog) {
            switch (id) {
                case 110:
                    dialog.findViewById(R.id.pincode_username_row).setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.code_confirm_passwd_row).setVisibility(View.GONE);
                    ((TextInputLayout) dialog.findViewById(R.id.pincode_username_row)).setHint(getText(R.string.lc));
                    ((TextInputLayout) dialog.findViewById(R.id.code_new_passwd_row)).setHint(getText(R.string.l9));
                    break;
            }
        }

        /**
         * The order matters: prepareDialog looks up views that exist only in the dialog
         * createDialog just built.
         */
        public void showDialog(int id) {
            Dialog dialog = createDialog(id);
            prepareDialog(id, dialog);
            dialog.show();
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Must be set before setupPreferences, which reads the stored account, port and root
            // directory.
            settings = AppSettings.getInstance();
            // Tablets load R.xml.d and other devices R.xml.c; both must define every key
            // setupPreferences looks up.
            if (DeviceUtils.isTablet(getActivity())) {
                addPreferencesFromResource(R.xml.d);
            } else {
                addPreferencesFromResource(R.xml.c);
            }
            setupPreferences();
        }
    }
}
