/*
 * Screen for a file that was handed in through an Intent. Clicking one of four actions (open,
 * share, copy, properties) passes the choice to a FileTransferPresenter. onCreate binds the views,
 * registers this activity as the click listener, then creates and starts the presenter with the
 * launching intent. The presenter calls back into the FileTransferView methods to fill the
 * thumbnail, name and size and to change the open label. handleIntent enables the actions only
 * when the intent carries a data URI, so the views and presenter must already be set when it runs.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.ekia.files.farchiver.R

import app.base.BaseActivity
import renroro.BasePresenter
import renroro.FileEntry
import renroro.FileTransferPresenter
import renroro.FileTransferView
import renroro.FileTypeUtil
import renroro.ThumbnailLoader
import renroro.ToastUtil

class RenroroFileTransferStationActivity : BaseActivity(), FileTransferView, View.OnClickListener {
    /**
     * Every lateinit view and the presenter are assigned in onCreate, after the validity check
     * passes.
     */
    private lateinit var thumbnail: ImageView
    private lateinit var fileName: TextView
    private lateinit var fileSize: TextView
    private lateinit var openFileButton: ConstraintLayout
    private lateinit var shareFileButton: ConstraintLayout
    private lateinit var copyFileButton: ConstraintLayout
    private lateinit var propertyButton: ConstraintLayout
    private lateinit var presenter: FileTransferPresenter

    /**
     * Reads the lateinit views and the presenter, so it must run after onCreate has bound them.
     */
    override fun handleIntent(intent: Intent?) {
        // Every action is disabled first, and enabled only when the intent carries a data URI.
        openFileButton.isEnabled = false
        shareFileButton.isEnabled = false
        copyFileButton.isEnabled = false
        propertyButton.isEnabled = false
        val uri = intent?.data
        if (uri != null) {
            // The raw URI text is shown as the name until showFileInfo replaces it with the name
            // the presenter supplies.
            fileName.text = uri.toString()
            openFileButton.isEnabled = true
            shareFileButton.isEnabled = true
            copyFileButton.isEnabled = true
            propertyButton.isEnabled = true
            // A valid intent triggers the open action at once, just as a click on the open button
            // does.
            presenter.openFile(this)
        } else {
            ToastUtil.show(R.string.rc)
        }
    }

    override fun setPresenter(presenter: BasePresenter) {
        // The cast limits this view to a FileTransferPresenter.
        this.presenter = presenter as FileTransferPresenter
    }

    /**
     * canOpen picks between two string resources for the open button's label.
     */
    override fun setOpenFileLabel(canOpen: Boolean) {
        if (canOpen) {
            findViewById<TextView>(R.id.open_file_tv).setText(R.string.ew)
        } else {
            findViewById<TextView>(R.id.open_file_tv).setText(R.string.ax)
        }
    }

    override fun onClick(v: View?) {
        if (v == null) return
        // Each button is matched by comparing view ids, and clicks from any other view do nothing.
        when (v.id) {
            openFileButton.id -> presenter.openFile(this)
            shareFileButton.id -> presenter.shareFile(this)
            copyFileButton.id -> presenter.copyFile(this)
            propertyButton.id -> presenter.showProperty(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the activity is not valid, it stops here, so none of the lateinit fields are set and
        // the presenter is never started.
        if (!isActivityValid()) return
        setContentView(R.layout.a6)
        title = getString(R.string.cs)
        thumbnail = findViewById<ImageView>(R.id.thumbnail_img)
        fileName = findViewById<TextView>(R.id.file_name_tv)
        fileSize = findViewById<TextView>(R.id.file_size_tv)
        openFileButton = findViewById<ConstraintLayout>(R.id.open_file_layout)
        shareFileButton = findViewById<ConstraintLayout>(R.id.share_file_layout)
        copyFileButton = findViewById<ConstraintLayout>(R.id.copy_file_layout)
        propertyButton = findViewById<ConstraintLayout>(R.id.property_layout)
        openFileButton.setOnClickListener(this)
        shareFileButton.setOnClickListener(this)
        copyFileButton.setOnClickListener(this)
        propertyButton.setOnClickListener(this)
        // The presenter gets the launching intent directly, and start runs only after every view
        // and listener is in place.
        presenter = FileTransferPresenter(this, intent)
        presenter.start()
    }

    override fun showFileInfo(fileObject: FileEntry, fileName: String, fileSize: String) {
        val icon = FileTypeUtil.getIconRes(fileObject)
        // Image files get a thumbnail loaded from their path, with the type icon passed along;
        // other files show only the type icon.
        if (FileTypeUtil.isImage(fileObject)) {
            ThumbnailLoader.loadThumbnail(fileObject.getPath(), thumbnail, fileObject, icon, true)
        } else {
            ThumbnailLoader.loadIcon(icon, thumbnail, fileObject)
        }
        this.fileName.text = fileName
        this.fileSize.text = fileSize
    }
}
