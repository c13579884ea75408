/*
 * Shows a titled message, an optional path line and an optional "don't ask again" checkbox row
 * inside a MaterialDialog hosted by a dialog fragment. The factory packs its inputs into the
 * argument bundle and shows the fragment at once. onCreateDialog inflates the binding, wires the
 * listeners, reads the bundle back and fills the views before building the dialog. Callers can
 * read checked and askEnabled from dismissCallback, which onDismiss runs after the fragment's own
 * dismiss handling.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.archive

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.ekia.files.farchiver.R
import renroro.BaseDialogFragment
import renroro.SimpleMessageBinding

class SimpleMessageDialog : BaseDialogFragment() {

    companion object Factory {
        fun newInstance(
            context: FragmentActivity,
            title: String,
            message: String,
            path: String?,
            noAsk: Boolean
        ): SimpleMessageDialog {
            // Values travel in the arguments Bundle rather than in fields, so a recreated fragment
            // can rebuild the same dialog in onCreateDialog.
            val args = Bundle()
            args.putString("title", title)
            args.putString("message", message)
            args.putString("path", path)
            args.putBoolean("no_ask", noAsk)
            val dialog = SimpleMessageDialog()
            dialog.arguments = args
            dialog.showDialog(context, SimpleMessageDialog::class.java.name)
            return dialog
        }
    }

    private lateinit var binding: SimpleMessageBinding

    private var noAsk = false
    private var title = ""
    private var message = ""
    private var path = ""
    /**
     * Mirrors the checkbox through its change listener; only this class writes it.
     */
    var checked = false
        private set
    /**
     * The positive button sets this to false and the negative button sets it to true, so a
     * dismissal through neither button leaves the default true.
     */
    var askEnabled = true
    var dismissCallback: Runnable? = null

    private fun setupListeners() {
        // Tapping the row flips the checkbox, which fires the change listener and so updates
        // checked.
        binding.rowNoAsk.setOnClickListener { binding.checkBox.isChecked = !checked }
        binding.checkBox.setOnCheckedChangeListener { _, isChecked -> checked = isChecked }
    }

    private fun populateViews() {
        // The row is only ever made visible here; when noAsk is false it keeps the visibility the
        // layout gives it.
        if (noAsk) binding.rowNoAsk.visibility = View.VISIBLE
        binding.messageView.text = message
        binding.titleView.text = title
        // A null path reaches here as "" through the bundle default, so pathView keeps its layout
        // text.
        if (path.isNotEmpty()) binding.pathView.text = path
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The binding must exist before setupListeners and populateViews touch its views.
        binding = SimpleMessageBinding.inflate(layoutInflater)
        setupListeners()
        arguments?.let {
            title = it.getString("title", "")
            message = it.getString("message", "")
            path = it.getString("path", "")
            noAsk = it.getBoolean("no_ask", false)
        }
        populateViews()

        return requireContext().let {
            val dialog = MaterialDialog(it, MaterialDialog.DEFAULT_BEHAVIOR)
                .customView(null, binding.root, true, true, false, false)
                .cancelOnTouchOutside(false)
                .positiveButton(R.string.gn) {
                    askEnabled = false
                    this.dismiss()
                }.cancelOnTouchOutside(false)
                .negativeButton(R.string.gj) {
                    askEnabled = true
                    this.dismiss()
                }
            dialog.create()
            dialog
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.run()
    }

}
