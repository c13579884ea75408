/*
 * Shows one properties dialog for several entries and leaves the content view and its loading to
 * MultiDetailsContent. show() builds the dialog around that view, hands the dialog to the content,
 * shows it and only then starts loading. The callback passed to addCallback calls stopLoading.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.details

import android.app.Activity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.ekia.files.farchiver.R
import com.renroro.filecontrolmanager.ui.materialdialog.MaterialDialogUtil
import renroro.FileEntry
import renroro.addCallback

class MultiDetailsDialog(
    activity: Activity?,
    list: List<FileEntry>?,
    path: String?
) {

    private val content: MultiDetailsContent = MultiDetailsContent(activity, list, path)

    fun show() {
        val contentView = content.getView()
        // The context comes from the content view because the constructor's activity may be null.
        val context = contentView.context
        val dialog = MaterialDialog(context)
            .title(R.string.z7, null)
            .customView(
                null,
                contentView,
                false,
                false,
                false,
                false
            )
            .addCallback({content.stopLoading()})
            .cancelOnTouchOutside(false)
        MaterialDialogUtil.getInstance().setButton(dialog, R.string.gj, null,null)
        content.dialog = dialog
        dialog.show()
        // Loading starts only after the dialog is showing and content.dialog is set.
        content.startLoading()
    }
}
