/*
 * Shows the details of one file. The path comes from the "extra_path" extra set by start, is
 * resolved through FileManager, and is shown by a DetailsPresenter.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.ekia.files.farchiver.R

import app.base.BaseActivity
import renroro.DetailsPresenter
import renroro.FileManager

class RenroroDetailsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.z7)
        // start always sets this extra; the activity does not check it for null.
        val path = intent.getStringExtra("extra_path")
        val fileEntry = FileManager.getInstance().getFileEntry(path)
        // The presenter is started before its rootView becomes the content view, and load runs
        // only after the view is attached.
        val presenter = DetailsPresenter(this, fileEntry)
        presenter.onStart()
        setContentView(presenter.rootView)
        presenter.load(null)
    }

    companion object {
        fun start(context: Context, path: String) {
            val intent = Intent(context, RenroroDetailsActivity::class.java)
            intent.putExtra("extra_path", path)
            context.startActivity(intent)
        }
    }
}
