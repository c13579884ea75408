package com.renroro.farchiver.android.filelist

import android.os.Bundle
import app.filejob.ArchivePasswordChecker
import app.filejob.ByteLimitStream
import app.filelist.listeners.ArchiveProgressResultListener
import app.filelist.listeners.PasswordResultListener
import app.ui.dialog.ArchivePasswordDialog
import app.ui.dialog.ArchiveProgressDialog
import com.ekia.files.farchiver.R
import common.util.showToast
import java.io.RandomAccessFile
import java8.nio.file.Path
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import me.zhanghai.android.files.sevenzjbinding.PasswordOkException
import net.sf.sevenzipjbinding.ExtractOperationResult
import net.sf.sevenzipjbinding.SevenZip
import net.sf.sevenzipjbinding.SevenZipException
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream

/**
 * mArchivePath must be set before this is called. When checkContent is false, no password is
 * checked and only the progress dialog is shown.
 */
suspend fun FileListFragment.extractWithPassword(scope: CoroutineScope, checkContent: Boolean, fragment: FileListFragment, passW: Ref.ObjectRef<String>, mArchivePath: Ref.ObjectRef<Path?>, archiveProgressDialog: ArchiveProgressDialog){
    if (checkContent) {
        val passwordRequired = scope.async {
            ArchivePasswordChecker().check(mArchivePath.element!!)
        }.await()

        // The wait loops below treat passWD1 as unanswered while it still holds this starting
        // value.
        val passWD1 = Ref.ObjectRef<String>()
        passWD1.element = ""

        // The dialog opens when a password is needed and none is held.
        if (passwordRequired && passW.element == "") {
            scope.launch(Dispatchers.Main) {
                ArchivePasswordDialog.show(fragment)
                fragment.parentFragmentManager.setFragmentResultListener(
                    "wait_password",
                    fragment,
                    PasswordResultListener(passWD1)
                )
            }
        }

        // Spins until the password dialog has delivered a value; a held password is kept.
        while (passW.element == "" && passwordRequired) {
            passW.element = passWD1.element
        }

        // Extracting item 0 decides the check. Any exception other than the two caught here
        // propagates out of await.
        var passwordCorrect = scope.async {
            fun checkPasswordCorrect(): Boolean {
                val archivePath = mArchivePath.element!!
                val password = passW.element
                return try {
                    val testSequentialOutStream = ByteLimitStream()
                    // The archive and its file are closed after each check, whatever its outcome.
                    val result = RandomAccessFile(archivePath.toAbsolutePath().toString(), "r").use { file ->
                        SevenZip.openInArchive(null, RandomAccessFileInStream(file))
                            .use { it.extractSlow(0, testSequentialOutStream, password) }
                    }
                    result == ExtractOperationResult.OK
                } catch (e: PasswordOkException) {
                    // If we're here, we know the password is correct
                    true
                } catch (e: SevenZipException) {
                    // If we're here, we know the password is incorrect
                    false
                }
            }
            checkPasswordCorrect()
        }.await()

        while (!passwordCorrect) {
            fragment.showToast(R.string.decompress_password_input_error)
            // Cleared first, so the next answer, even the rejected password again, ends the wait.
            passWD1.element = ""
            // Only the dialog moves to the main thread. This function keeps waiting on its own
            // dispatcher. The listener is set again: the first dialog, which sets it, opens only
            // when no password is held.
            scope.launch(Dispatchers.Main) {
                ArchivePasswordDialog.show(fragment)
                fragment.parentFragmentManager.setFragmentResultListener(
                    "wait_password",
                    fragment,
                    PasswordResultListener(passWD1)
                )
            }
            // Spins until the dialog delivers a password
            var newPassword: String
            do {
                newPassword = passWD1.element
            } while (newPassword == "")
            passW.element = newPassword
            passwordCorrect = scope.async {
                fun checkPasswordCorrect(): Boolean {
                    val archivePath = mArchivePath.element!!
                    val password = passW.element
                    return try {
                        val testSequentialOutStream = ByteLimitStream()
                        // The archive and its file are closed after each check, whatever its
                        // outcome.
                        val result = RandomAccessFile(archivePath.toAbsolutePath().toString(), "r").use { file ->
                            SevenZip.openInArchive(null, RandomAccessFileInStream(file))
                                .use { it.extractSlow(0, testSequentialOutStream, password) }
                        }
                        result == ExtractOperationResult.OK
                    } catch (e: PasswordOkException) {
                        // If we're here, we know the password is correct
                        true
                    } catch (e: SevenZipException) {
                        // If we're here, we know the password is incorrect
                        false
                    }
                }
                checkPasswordCorrect()
            }.await()
        }
    }

    // Runs whether or not a password was checked.
    scope.launch(Dispatchers.Main) {
        val args = Bundle()
        args.putInt("title", R.string.progress_extract_title)
        archiveProgressDialog.arguments = args
        archiveProgressDialog.show(fragment.parentFragmentManager, null)
        // Reset before the listener is registered, so an earlier cancel cannot mark this
        // extraction as cancelled.
        fragment.cancelled = false
        fragment.parentFragmentManager.setFragmentResultListener("archive_progress", fragment, ArchiveProgressResultListener(fragment))
    }
}
