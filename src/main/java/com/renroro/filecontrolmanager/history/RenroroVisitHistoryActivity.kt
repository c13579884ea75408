/*
 * Shows the current tab's visit history in a list and hands a chosen path back to the launching
 * activity as a result. setupHistoryList fills the list and registers this activity as the
 * adapter's PathSelectionListener. onPathSelected sorts the chosen path into handle type 1, 2 or
 * 3, and finishWithResult returns that code and the path. closeAll empties the history stores and
 * refreshes the list.
 */
package com.renroro.filecontrolmanager.history

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ListView
import com.ekia.files.farchiver.R
import com.renroro.filecontrolmanager.MainActivity
import com.renroro.filecontrolprovider.error.FileProviderException
import app.base.BaseActivity
import renroro.FileProviderRegistry
import renroro.FileUtil
import renroro.HistoryAdapter
import renroro.HistoryManager
import renroro.PathSelectionListener

class RenroroVisitHistoryActivity : BaseActivity(), PathSelectionListener {
    private lateinit var adapter: HistoryAdapter

    private fun finishWithResult(path: String?, handleType: Int) {
        val result = Intent().apply {
            putExtra("history_result_handle_type", handleType)
            putExtra("history_activity_result_path", path)
        }
        // The caller reads the handle type and the path back under these two extra keys.
        setResult(RESULT_OK, result)
        finish()
    }

    private fun setupHistoryList() {
        val list = findViewById<ListView>(R.id.listview_history)
        adapter = HistoryAdapter(this, true)
        list.adapter = adapter
        list.onItemClickListener = adapter
        adapter.setListener(this)
        // currentTab() may return null, and then setHistory receives null.
        adapter.setHistory(MainActivity.instance().currentTab()?.history)
    }

    /**
     * Clears recent entries, favorites and thumbnails in the shared HistoryManager, then notifies
     * the adapter so the list redraws. The menu item argument is not used.
     */
    fun closeAll(item: MenuItem?) {
        HistoryManager.getInstance().clearRecent()
        HistoryManager.getInstance().clearFavorites()
        HistoryManager.getInstance().clearThumbnails()
        adapter.notifyDataSetChanged()
    }

    /**
     * Install requests return early and the activity stays open. Otherwise the first matching
     * branch sets the code. Any of the six special path kinds gives 1. A path with a registered
     * provider gives 1 if it is read-only, shared or removable, and 2 if not. Any other path gives
     * 3.
     */
    override fun onPathSelected(path: String?, apkInstall: Boolean) {
        if (apkInstall) {
            return
        }
        try {
            if (FileUtil.isNetworkPath(path) ||
                FileUtil.isArchivePath(path) ||
                FileUtil.isTrashPath(path) ||
                FileUtil.isRecyclePath(path) ||
                FileUtil.isSystemPath(path) ||
                FileUtil.isHiddenPath(path)
            ) {
                finishWithResult(path!!, 1)
            } else if (FileProviderRegistry.get(this).hasProvider(path)) {
                if (FileProviderRegistry.get(this).isReadOnly(path) ||
                    FileUtil.isSharedPath(path) ||
                    FileUtil.isRemovablePath(path)
                ) {
                    finishWithResult(path, 1)
                } else {
                    finishWithResult(path, 2)
                }
            } else {
                finishWithResult(path, 3)
            }
        } catch (e: FileProviderException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.pj)
        setContentView(R.layout.a7)
        supportActionBar!!.elevation = 0.0F
        setupHistoryList()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.e, menu)
        return true
    }

    companion object Launcher {
        fun start(activity: Activity) {
            // The launching activity receives request code 4151 in onActivityResult, together with
            // the handle type and path extras.
            activity.startActivityForResult(
                Intent(activity, RenroroVisitHistoryActivity::class.java),
                4151,
            )
        }
    }
}
