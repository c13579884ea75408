package renroro

import com.afollestad.materialdialogs.MaterialDialog

/** Runs the callback when the dialog is dismissed. */
fun MaterialDialog.addCallback(onDismiss: () -> Unit): MaterialDialog {
    setOnDismissListener { onDismiss() }
    return this
}
