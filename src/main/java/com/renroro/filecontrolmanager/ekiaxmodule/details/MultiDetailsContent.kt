package com.renroro.filecontrolmanager.ekiaxmodule.details

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.ekia.files.farchiver.R
import renroro.ContentCounter
import renroro.FileEntry
import renroro.PropertyView

/**
 * The details of several entries of one folder: the folder, and the files and folders among the
 * entries and under them with their total size, counted in the background ("counting" till then).
 */
class MultiDetailsContent(
    private val activity: Activity?,
    private val list: List<FileEntry>?,
    private val path: String?
) {
    var dialog: MaterialDialog? = null
    private var view: View? = null
    private var counter: ContentCounter? = null

    fun getView(): View {
        view?.let { return it }
        val root = LayoutInflater.from(activity).inflate(R.layout.details_property, null)
        for (id in intArrayOf(R.id.details_name, R.id.details_type, R.id.details_modified, R.id.details_link)) {
            root.requireViewById<View>(id).visibility = View.GONE
        }
        root.requireViewById<TextView>(R.id.details_path).text = activity!!.getString(R.string.details_path, path)
        PropertyView.showCount(root, null)
        view = root
        return root
    }

    fun startLoading() {
        val root = getView()
        counter = ContentCounter(list.orEmpty().map { it.path }) { PropertyView.showCount(root, it) }
            .also { it.start() }
    }

    fun stopLoading() {
        counter?.cancel()
    }
}
