package com.renroro.filecontrolmanager.ui.materialdialog

import com.afollestad.materialdialogs.MaterialDialog

/** Helpers for the app's material dialogs. */
class MaterialDialogUtil private constructor() {
    /** Sets the dialog's (negative) close button: its text and what a press runs besides closing. */
    fun setButton(dialog: MaterialDialog, res: Int, text: CharSequence?, click: ((MaterialDialog) -> Unit)?) {
        dialog.negativeButton(res, text, click)
    }

    companion object {
        private val INSTANCE = MaterialDialogUtil()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
