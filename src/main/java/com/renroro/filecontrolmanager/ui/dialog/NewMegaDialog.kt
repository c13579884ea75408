/*
 * Offers a dialog for adding a mega account from an email and password. showDialog opens it only
 * when no saved account already uses the mega provider. The positive button calls submit, which
 * checks both fields and starts login. login verifies the credentials off the main thread, stores
 * or removes the account, and posts the progress and toast updates back to the main thread.
 */
package com.renroro.filecontrolmanager.ui.dialog

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.ekia.files.farchiver.R
import renroro.AppSettings
import renroro.FileEntry
import renroro.FileUtil
import renroro.MainThreadRunner
import renroro.MegaClient
import renroro.ProgressDialogUtil
import renroro.ToastUtil
import java.util.ArrayList

class NewMegaDialog(private val context: Context) {
    private val dialog = MaterialDialog(context, MaterialDialog.DEFAULT_BEHAVIOR)
    private val contentView: View = LayoutInflater.from(context).inflate(R.layout.j5, null)

    init {
        dialog.view.contentLayout.addCustomView(
            null,
            contentView,
            false,
            false,
            false,
        )
        // submit runs when the positive button is pressed.
        dialog.positiveButton(R.string.gn, null) {
            submit()
        }
        dialog.negativeButton(R.string.gj, null, null)
    }

    /**
     * Loads every saved account and returns true as soon as one path has provider type mega. With
     * no saved accounts it returns false.
     */
    private fun hasMegaAccount(): Boolean {
        val accounts = ArrayList<FileEntry>()
        AppSettings.getInstance().loadAccounts(accounts)
        for (fileEntry in accounts) {
            if (TextUtils.equals("mega", FileUtil.getProviderType(fileEntry.path))) {
                return true
            }
        }
        return false
    }

    private fun submit() {
        val email = contentView.findViewById<EditText>(R.id.mega_email).text.toString()
        val password = contentView.findViewById<EditText>(R.id.mega_password).text.toString()
        // If either field is empty, only a toast appears and no progress dialog opens. If both are
        // filled, the progress dialog opens here and login dismisses it later.
        if (email.isNotEmpty() && password.isNotEmpty()) {
            ProgressDialogUtil.show(
                context,
                R.string.add_server_title,
                R.string.add_server,
            )
            login(email, password)
        } else {
            ToastUtil.show(R.string.u8)
        }
    }

    private fun login(email: String, password: String) {
        MainThreadRunner.runInBackground {
            val path = FileUtil.buildPath("mega", email, password, "/")
            // Any exception from verify counts as a failed login.
            val ok = try {
                MegaClient.verify(path)
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            // On success the account is saved under the built path. On failure any saved account
            // under that same path is removed.
            if (ok) {
                AppSettings.getInstance().addAccount(path, "mega")
            } else {
                AppSettings.getInstance().removeAccount(path, false)
            }
            // Dismissal is posted because this block runs on a background thread.
            MainThreadRunner.post {
                ProgressDialogUtil.dismiss()
            }
            if (!ok) {
                MainThreadRunner.post {
                    ToastUtil.show(context, context.getText(R.string.rg), Toast.LENGTH_LONG)
                    ProgressDialogUtil.dismiss()
                }
            }
        }
    }

    fun showDialog() {
        // When a mega account already exists, only a short toast appears and the dialog stays
        // closed.
        if (hasMegaAccount()) {
            Toast.makeText(context, context.getString(R.string.qz), Toast.LENGTH_SHORT).show()
        } else {
            dialog.show()
        }
    }
}
