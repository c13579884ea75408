/*
 * Polls a running ArchiveJob on the main thread every 200 ms while the dialog is started, copying
 * its title, percent, text and current item into a horizontal bar and a text view. newInstance
 * ties the fragment to the job and adds a callback whose onResult marks it finished and dismisses
 * it if it is added. onStart closes the dialog at once when the job already ended or is missing.
 * Cancel asks ArchiveJobService to stop the job by id and leaves the dialog open until that result
 * arrives.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.archive

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.ekia.files.farchiver.R
import com.github.dalvavel.OpenArchive
import com.renroro.compress.archive.common.ArchiveJobService
import renroro.ArchiveJob
import renroro.ArchiveJobCallback
import renroro.BaseDialogFragment

/**
 * Shows what a running ArchiveJob's notification shows, until the job ends. Cancel stops the job;
 * with runInBackground the dialog can also be closed, leaving the job to its notification. While
 * the job asks a question (suspended progress) the dialog hides.
 */
class ArchiveProgressDialogFragment : BaseDialogFragment() {
    /**
     * A plain field that is not saved in the bundle, so a fragment the system recreates has null
     * here and closes in onStart.
     */
    private var job: ArchiveJob? = null
    private var runInBackground = false
    /**
     * Set by onResult even before the fragment is added, so a dialog whose job ended before
     * onStart closes there instead of polling.
     */
    private var finished = false
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var bar: ProgressBar
    private lateinit var textView: TextView
    private val update = object : Runnable {
        override fun run() {
            refresh()
            // Reposts itself, so polling runs until onStop removes it.
            handler.postDelayed(this, 200)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
        textView = TextView(context)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(bar)
        layout.addView(textView)
        // The buttons do not close the dialog; only Background or the job's result does.
        val dialog = MaterialDialog(context).customView(view = layout).noAutoDismiss().cancelOnTouchOutside(false)
        if (runInBackground) {
            dialog.positiveButton(R.string.background) { dismiss() }
        }
        return dialog.negativeButton(R.string.cancel) { job?.let { ArchiveJobService.cancelJob(it.id) } }
    }

    override fun onStart() {
        super.onStart()
        if (finished || job == null) {
            dismissAllowingStateLoss()
        } else {
            handler.post(update)
        }
    }

    override fun onStop() {
        super.onStop()
        handler.removeCallbacks(update)
    }

    private fun refresh() {
        val job = job ?: return
        // Null before onCreateDialog has made the dialog, so refresh skips that tick.
        val dialog = dialog as MaterialDialog? ?: return
        job.progressTitle?.let { dialog.title(text = it) }
        bar.progress = job.percent
        textView.text = listOfNotNull(job.progressText, job.currentName).joinToString("\n")
        // A suspended job hides the dialog; the next tick after setCompleted clears the suspension
        // shows it again.
        if (job.isSilent) dialog.hide() else if (!dialog.isShowing) dialog.show()
    }

    companion object {
        @JvmStatic
        fun newInstance(job: ArchiveJob, activity: Activity?, runInBackground: Boolean): ArchiveProgressDialogFragment {
            val fragment = ArchiveProgressDialogFragment()
            fragment.job = job
            fragment.runInBackground = runInBackground
            job.addCallback(object : ArchiveJobCallback() {
                override fun onOpenArchive(openArchive: OpenArchive) {}

                override fun onResult(resultCode: Int) {
                    fragment.finished = true
                    if (fragment.isAdded) fragment.dismissAllowingStateLoss()
                }
            })
            // With a null activity the fragment is returned but never shown.
            activity?.let { fragment.showDialog(it, ArchiveProgressDialogFragment::class.java.name) }
            return fragment
        }
    }
}
