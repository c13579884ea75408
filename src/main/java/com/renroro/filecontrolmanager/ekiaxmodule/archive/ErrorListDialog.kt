/*
 * Shows a list of error strings for one path in a non-scrolling MaterialDialog. show() packs the
 * errors and path into fragment arguments. onCreateDialog reads them back, inflates the binding
 * and calls updateViews to fill the RecyclerView through ErrorAdapter. Because the data lives in
 * arguments rather than only in fields, the framework can rebuild the dialog with the same content
 * after recreation.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.archive

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.ekia.files.farchiver.R
import com.renroro.compress.archive.common.matchArchiveError
import renroro.BaseDialogFragment
import renroro.ErrorListDialogBinding
import renroro.ErrorListItemBinding

class ErrorListDialog : BaseDialogFragment() {
    /**
     * Stays null when there are no arguments or no "errors" key, which leaves the list without an
     * adapter and so empty.
     */
    private var errors: Array<String>? = null
    private var path: String = ""
    private lateinit var binding: ErrorListDialogBinding
    private var dismissListener: Runnable? = null

    /**
     * Needs the binding to be inflated and the arguments to be read first, which is the order
     * onCreateDialog follows.
     */
    private fun updateViews() {
        binding.errorList.adapter = errors?.let { ErrorAdapter(it) }
        binding.errorList.layoutManager = LinearLayoutManager(context)
        binding.pathText.text = path
    }

    private class ErrorAdapter(private val errors: Array<String>) :
        RecyclerView.Adapter<ErrorViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ErrorViewHolder {
            return ErrorViewHolder(ErrorListItemBinding.inflate(LayoutInflater.from(parent.context)))
        }


        override fun onBindViewHolder(holder: ErrorViewHolder, position: Int) {
            // Numbering is 1-based, so position 0 is shown as "1.".
            holder.binding.indexText.text = "${position + 1}."
            holder.binding.messageText.text = matchArchiveError(errors[position], errors[position])
        }

        override fun getItemCount(): Int {
            return errors.size
        }
    }

    private class ErrorViewHolder(val binding: ErrorListItemBinding) :
        RecyclerView.ViewHolder(binding.root)


    /**
     * The optional listener runs after the fragment's own dismissal handling has finished.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.run()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = ErrorListDialogBinding.inflate(layoutInflater)

        arguments?.let {
            errors = it.getStringArray("errors")
            // A missing path key falls back to the empty string, matching the field's initial
            // value.
            path = it.getString("path", "")
        }

        updateViews()

        val errorDialog = MaterialDialog(
            requireContext(), MaterialDialog.DEFAULT_BEHAVIOR
        ).customView(
            viewRes = null,
            view = binding.root,
            scrollable = false,
            horizontalPadding = false,
            noVerticalPadding = false,
            dialogWrapContent = false,
        ).cancelable(false).positiveButton(R.string.gn) {
            // The positive button closes through the fragment's dismiss, so onDismiss and its
            // listener still run.
            dismiss()
        }

        errorDialog.cancelable(true)

        errorDialog.create()

        return errorDialog
    }

    companion object {
        fun show(
            context: FragmentActivity,
            errors: List<String>,
            path: String
        ): ErrorListDialog {
            val args = Bundle()
            // Stored as an array because onCreateDialog reads it back with getStringArray under
            // the same key.
            args.putStringArray("errors", errors.toTypedArray())
            args.putString("path", path)

            val dialog = ErrorListDialog()
            dialog.arguments = args
            dialog.showDialog(context, PasswordDialogFragment::class.java.name)
            return dialog
        }
    }
}
