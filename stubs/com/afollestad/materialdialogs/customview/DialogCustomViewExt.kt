// Stand-in for material-dialogs' customView extension: puts a view into the dialog's content area.
package com.afollestad.materialdialogs.customview

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog

fun MaterialDialog.customView(
    viewRes: Int? = null,
    view: View? = null,
    scrollable: Boolean = false,
    noVerticalPadding: Boolean = false,
    horizontalPadding: Boolean = false,
    dialogWrapContent: Boolean = false
): MaterialDialog {
    this.view.contentLayout.addCustomView(viewRes, view, scrollable, horizontalPadding, noVerticalPadding)
    return this
}
