/*
 * Builds a file-properties dialog around a PropertyView, either from a FileEntry given directly or
 * from a path. Local paths and paths that StorageManager knows are resolved in the constructor on
 * the calling thread. Other paths are kept and resolved by show() on a FileGetterThread while a
 * loading view is displayed, after which showProperty runs on the UI thread. Button settings take
 * effect only when withButtons is true, and showProperty reads them once, so they must be set
 * before show(). On dismiss, a modified PropertyView triggers a refresh of the main activity's
 * current fragment, and the view is released.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.details

import android.app.Activity
import android.content.DialogInterface
import android.os.Process
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.ekia.files.farchiver.R
import com.renroro.filecontrolmanager.MainActivity
import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroDetailsActivity
import com.renroro.filecontrolmanager.ui.materialdialog.MaterialDialogUtil
import renroro.FileEntry
import renroro.FileGetterThread
import renroro.FileRepository
import renroro.PropertyOptions
import renroro.PropertyView
import renroro.StorageManager
import renroro.PathUtil
import renroro.TextUtil
import renroro.ToastUtil

class DetailsDialog {

    /**
     * Null until an entry is resolved; show() uses it to choose between the immediate and the
     * background route.
     */
    private var propertyView: PropertyView? = null
    /**
     * Set only when the constructor defers the lookup to show().
     */
    private var path: String? = null
    private lateinit var dialog: MaterialDialog
    private lateinit var activity: Activity
    private var negativeTextRes = 0
    private var positiveTextRes = 0
    private var negativeListener: DialogInterface.OnClickListener? = null
    private var positiveListener: DialogInterface.OnClickListener? = null
    private var withButtons = false
    private var options: PropertyOptions? = null
    private var withDetailsLink = true

    constructor (context: Activity, entry: FileEntry?) {
        propertyView = PropertyView(context, entry)
        activity = context
        dialog = MaterialDialog(context, MaterialDialog.DEFAULT_BEHAVIOR)
            .title(R.string.z7, null)
            .cancelOnTouchOutside(false)
    }

    constructor (context: Activity, filePath: String?, showDetailsLink: Boolean) {
        activity = context
        dialog = MaterialDialog(context, MaterialDialog.DEFAULT_BEHAVIOR)
            .title(R.string.z7, null)
            .cancelOnTouchOutside(false)
        // Other paths are resolved on a background thread in show()
        if (PathUtil.isLocalPath(filePath) || StorageManager.getInstance().findEntry(filePath) != null) {
            val entry = FileRepository.getInstance().getFileObject(filePath)
            // On a failed lookup both propertyView and path stay null, so show() later does
            // nothing.
            if (entry == null) {
                ToastUtil.show(context, R.string.a3, Toast.LENGTH_LONG)
            } else {
                propertyView = PropertyView(context, entry, showDetailsLink)
            }
        } else {
            path = filePath
            withDetailsLink = showDetailsLink
        }
    }

    private fun showProperty() {
        propertyView!!.applyOptions(options)
        val extraView = propertyView!!.getView()
        dialog.view.contentLayout.addCustomView(
            null,
            extraView,
            false,
            false,
            false
        )
        // A resource id of 0 means that button was never set, so it is skipped.
        if (withButtons) {
            if (positiveTextRes != 0) dialog.positiveButton(positiveTextRes) {
                positiveListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
            }
            if (negativeTextRes != 0) dialog.negativeButton(negativeTextRes) {
                negativeListener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
            }
        } else dialog.negativeButton(R.string.gj, null, null)
        // Runs on every dismissal, including the details-link route, so release() is always
        // reached once the properties were shown.
        dialog.setOnDismissListener {
            if (propertyView!!.isModified()) {
                val mainActivity = MainActivity.getInstance()
                if (mainActivity != null) {
                    val currentList = mainActivity.getCurrentFragment()
                    currentList?.refresh(true)
                }
            }
            propertyView!!.release()
        }
        propertyView!!.dialog = dialog
        // The dialog is dismissed first, so the refresh and release above run before the details
        // activity starts for the view's path.
        propertyView!!.setOnDetailsClickListener {
            dialog.dismiss()
            RenroroDetailsActivity.start(activity, propertyView!!.path)
        }
        dialog.show()
    }

    fun setNegativeButton(res: Int, listener: DialogInterface.OnClickListener?) {
        negativeTextRes = res
        negativeListener = listener
    }

    fun setPositiveButton(res: Int, listener: DialogInterface.OnClickListener?) {
        positiveTextRes = res
        positiveListener = listener
    }

    fun setWithButtons(withButtons: Boolean) {
        this.withButtons = withButtons
    }

    fun show() {
        if (propertyView != null) {
            showProperty()
        } else if (!TextUtil.isEmpty(path)) {
            val loadingView = LayoutInflater.from(activity).inflate(R.layout.i7, null)
            loadingView.findViewById<TextView>(R.id.message).setText(R.string.yg)
            dialog.view.contentLayout.addCustomView(
                null,
                loadingView,
                false,
                false,
                false
            )
            val getterThread: FileGetterThread = object : FileGetterThread("Getting FileObject") {
                override fun run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
                    val entry = FileRepository.getInstance().getFileObject(path)
                    // Cancellation is checked only after the lookup returns, so a cancelled thread
                    // still finishes getFileObject before closing the dialog.
                    if (isCancelled()) {
                        activity.runOnUiThread {
                            if (dialog.isShowing) dialog.dismiss()
                        }
                        return
                    }
                    activity.runOnUiThread {
                        if (entry == null) {
                            if (dialog.isShowing) dialog.dismiss()
                            ToastUtil.show(activity, R.string.a3, Toast.LENGTH_LONG)
                        } else if (dialog.isShowing) {
                            // The loading view is hidden, and showProperty adds the property view
                            // to the same content layout.
                            loadingView.visibility = View.GONE
                            propertyView = PropertyView(activity, entry, withDetailsLink)
                            showProperty()
                        }
                    }
                }
            }
            getterThread.start()
            // The cancel button stops the getter if it is still running, so a late result is not
            // shown.
            MaterialDialogUtil.getInstance().setButton(dialog, R.string.gj, null) {
                if (getterThread.isAlive) getterThread.cancel()
            }
            dialog.show()
        }
    }
}
