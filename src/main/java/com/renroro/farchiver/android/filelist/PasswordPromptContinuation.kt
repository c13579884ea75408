/*
 * Shows the password dialog and registers a listener for the wait_password result. The listener is
 * handed passwordRef for the entered value, with the fragment as its lifecycle owner.
 */
package com.renroro.farchiver.android.filelist

import app.ui.dialog.ArchivePasswordDialog
import app.main.ui.screens.listeners.PasswordResultListener
import kotlin.jvm.internal.Ref

internal class PasswordPromptContinuation(
    private val fragment: FileListFragment,
    private val passwordRef: Ref.ObjectRef<String?>,
) {
    fun run() {
        ArchivePasswordDialog.show(fragment)
        fragment.parentFragmentManager.setFragmentResultListener(
            "wait_password", fragment, PasswordResultListener(passwordRef)
        )
    }
}
