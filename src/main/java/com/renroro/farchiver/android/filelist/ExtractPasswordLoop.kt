package com.renroro.farchiver.android.filelist

import app.filejob.ByteLimitStream
import app.filejob.ContentPasswordChecker
import app.ui.dialog.ArchiveProgressDialog
import com.ekia.files.farchiver.R
import common.ui.showToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import net.sf.sevenzipjbinding.ExtractOperationResult
import net.sf.sevenzipjbinding.SevenZip
import net.sf.sevenzipjbinding.SevenZipException
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream
import me.zhanghai.android.files.sevenzjbinding.PasswordOkException
import java.io.RandomAccessFile
import o.a.c.p_2

class ExtractPasswordLoop(
    private val passwordRequired: Boolean,
    var passwordHolder: String,
    private val fragment: FileListFragment,
    private val archivePath: p_2,
    private val dialog: ArchiveProgressDialog,
) {
    // Set from the password input dialog on the main thread, read by the waits below
    @Volatile
    private var promptedPassword = ""

    suspend fun run(scope: CoroutineScope) {
        if (passwordRequired) {
            val needsPassword = scope.async {
                ContentPasswordChecker().needsPassword(archivePath)
            }.await()
            // The dialog opens when a password is needed and none is held.
            if (needsPassword && passwordHolder == "") {
                scope.launch(Dispatchers.Main) {
                    fragment.showPasswordInputDialog { promptedPassword = it }
                }
            }
            // Busy-waits until the dialog has delivered a password; a held one is kept
            while (passwordHolder == "" && needsPassword) {
                passwordHolder = promptedPassword
            }

            var ok = scope.async { checkContentPassword() }.await()
            // Repeats until a password is accepted, showing an error toast and reopening the
            // dialog each round.
            while (!ok) {
                fragment.showToast(R.string.decompress_password_input_error)
                // Cleared first, so the next answer, even the rejected password again, ends the
                // wait.
                promptedPassword = ""
                scope.launch(Dispatchers.Main) {
                    fragment.reshowPasswordInputDialog()
                }
                var input: String
                // Waits for the dialog's next answer.
                do {
                    input = promptedPassword
                } while (input == "")
                passwordHolder = input
                ok = scope.async { checkContentPassword() }.await()
            }
        }
        // The progress dialog is shown in every case, after any password handling.
        scope.launch(Dispatchers.Main) {
            fragment.showProgressDialog(dialog)
        }
    }

    /**
     * Extracts item 0 into a ByteLimitStream with the held password. PasswordOkException counts as
     * acceptance, while a SevenZipException or a non-OK result counts as rejection. Other
     * exceptions propagate.
     */
    private fun checkContentPassword(): Boolean {
        var passwordOk = true
        try {
            val outStream = ByteLimitStream()
            // The archive and its file are closed after each check, whatever its outcome.
            val result = RandomAccessFile(archivePath.n0().toString(), "r").use { file ->
                SevenZip.openInArchive(null, RandomAccessFileInStream(file))
                    .use { it.extractSlow(0, outStream, passwordHolder) }
            }
            if (result != ExtractOperationResult.OK) {
                passwordOk = false
            }
        } catch (e: PasswordOkException) {
            // The password was accepted
        } catch (e: SevenZipException) {
            passwordOk = false
        }
        return passwordOk
    }
}
