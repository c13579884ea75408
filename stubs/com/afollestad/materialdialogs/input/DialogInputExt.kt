// Stand-in for material-dialogs' input extension: an EditText in the dialog whose text goes to the callback when the positive button is pressed.
package com.afollestad.materialdialogs.input

import android.text.InputFilter
import android.widget.EditText
import com.afollestad.materialdialogs.MaterialDialog

fun MaterialDialog.input(
    hint: String?, hintRes: Int?, prefill: CharSequence?, prefillRes: Int?, inputType: Int,
    maxLength: Int?, waitForPositiveButton: Boolean, allowEmpty: Boolean,
    callback: ((MaterialDialog, CharSequence) -> Unit)?
): MaterialDialog {
    val edit = EditText(context)
    edit.hint = hint ?: hintRes?.let { context.getText(it) }
    edit.setText(prefill ?: prefillRes?.let { context.getText(it) })
    edit.inputType = inputType
    maxLength?.let { edit.filters = arrayOf(InputFilter.LengthFilter(it)) }
    view.contentLayout.addCustomView(null, edit, false, false, false)
    positiveCallbacks += { if (allowEmpty || edit.text.isNotEmpty()) callback?.invoke(it, edit.text) }
    return this
}
