/*
 * Shows a confirmation dialog for extracting either one archive or a list of archives. The user
 * picks a target folder, how existing files are handled, whether to flatten the directory tree and
 * whether to extract into a subfolder named after the archive. The companion factories put the
 * caller's choices into the arguments Bundle and show the fragment. onCreateDialog reads those
 * back, fills the views and routes every option row through onOptionClicked, which changes the
 * fragment's publicly readable settings. On confirm, positiveListener either queues a
 * MultiFilesExtractJob with ArchiveJobService or starts a single extraction that reports to
 * progressListener; closing the dialog any other way reports USER_STOP.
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
import com.renroro.compress.archive.common.ArchiveJobService
import com.renroro.compress.archive.common.MultiFilesExtractJob
import com.renroro.compress.archive.common.startExtraction
import com.github.dalvavel.DalvaVelApi
import com.github.dalvavel.ExtractBean
import renroro.BaseDialogFragment
import renroro.DefaultDirectory
import renroro.ExtractCallback
import renroro.ExtractDialogBinding
import renroro.FileBrowserDialog
import renroro.FileSelectionOptions
import renroro.PathUtil

class ExtractDialogFragment : BaseDialogFragment() {

    /**
     * Inflated in onCreateDialog, and this is lateinit, so touching any view before then throws.
     */
    private lateinit var binding: ExtractDialogBinding
    /**
     * Assigned from requireActivity in onCreateDialog; the multi-file branch of positiveListener
     * needs it for the job and the progress dialog.
     */
    lateinit var hostActivity: FragmentActivity
    private var dismissCallback: ((MaterialDialog) -> Unit)? = null

    /**
     * populateViews resets this to DECISION every time it runs, so only the option rows change it
     * afterwards.
     */
    var overwriteMode = OverwriteMode.DECISION
        private set

    /**
     * True keeps the archive's folder hierarchy; the flatten checkbox always shows the inverse of
     * this flag.
     */
    var keepFileTreeStruct = true
        private set
    var extractToChild = false
        private set
    /**
     * positiveListener force-unwraps this, so it must be non-null by the time the user confirms.
     */
    var defaultPath: String? = ""
        private set
    /**
     * In multi-file mode populateViews overwrites this with the last entry of files, and it then
     * serves only to name the subfolder in the path preview.
     */
    var archivePath = ""
        private set
    /**
     * A non-empty list switches both the title and positiveListener into multi-archive mode.
     */
    val files = mutableListOf<String>()

    /**
     * The extraction gets the base folder plus the extractToChild flag, not the joined path shown
     * in pathText, which is only a preview.
     */
    var positiveListener: (MaterialDialog) -> Unit = {
        if (files.isNotEmpty()) {
            val job = MultiFilesExtractJob(
                files, defaultPath!!, hostActivity,
                extractToChild, overwriteMode, overwriteChosen, keepFileTreeStruct
            )
            // The progress dialog is created for the job before the job is handed to the service.
            ArchiveProgressDialogFragment.newInstance(job, hostActivity, true)
            ArchiveJobService.startJob(job, hostActivity)
        } else {
            val requestBean = ExtractBean(archivePath, defaultPath, null, keepFileTreeStruct)
            // The output path is set before extraction starts; with no progressListener both this
            // call and progress reporting are skipped.
            progressListener?.setOutputPath(defaultPath!!)
            startExtraction(
                requestBean, extractToChild, overwriteMode,
                overwriteChosen, progressListener
            )
        }
        dismiss()
    }

    /**
     * All seven rows share one dispatcher, which tells them apart by comparing view identity with
     * the binding's views.
     */
    private fun bindClickListeners() {
        binding.pathPicker.setOnClickListener { onOptionClicked(it) }
        binding.overwriteItem.setOnClickListener { onOptionClicked(it) }
        binding.askItem.setOnClickListener { onOptionClicked(it) }
        binding.skipItem.setOnClickListener { onOptionClicked(it) }
        binding.autoRenameItem.setOnClickListener { onOptionClicked(it) }
        binding.flattenItem.setOnClickListener { onOptionClicked(it) }
        binding.extractToChildItem.setOnClickListener { onOptionClicked(it) }
    }

    /**
     * Runs twice in onCreateDialog, first with the field defaults and again after the arguments
     * are read. It resets the overwrite mode to DECISION but leaves overwriteChosen unchanged.
     */
    private fun populateViews() {
        binding.pathText.text = defaultPath
        binding.flattenCheck.isChecked = !keepFileTreeStruct
        binding.extractToChildCheck.isChecked = extractToChild
        if (files.isNotEmpty()) {
            binding.titleText.setText(R.string.extract_multiple_title)
            archivePath = files.last()
        }
        updateOverwriteMode(OverwriteMode.DECISION)
    }

    /**
     * When checked, pathText shows defaultPath joined with the base name PathUtil derives from the
     * archive's file name; otherwise it shows defaultPath unchanged. Nothing here is stored.
     */
    private fun updatePathText(isChecked: Boolean) {
        val path = if (isChecked) {
            PathUtil.join(defaultPath, PathUtil.getBaseName(PathUtil.getFileName(archivePath)))
        } else {
            defaultPath
        }
        binding.pathText.text = path
    }

    /**
     * The browser opens at the current defaultPath; its confirm button commits the folder, while
     * cancel leaves every setting unchanged.
     */
    private fun showFileBrowser() {
        val context = requireContext()
        val fileBrowser = FileBrowserDialog(
            context,
            defaultPath,
            FileSelectionOptions(),
            true,
            false
        )
        fileBrowser.setNegativeButton(context.getString(R.string.cancel), null)
        fileBrowser.setTitle(context.getString(R.string.choose_target_folder))
        fileBrowser.setPositiveButton(context.getString(R.string.confirm)) { di, which ->
            onFileBrowserConfirmed(fileBrowser, di, which)
        }
        fileBrowser.show()
    }

    /**
     * Stores the browser's current folder as the new target, then rebuilds the preview so the
     * subfolder suffix stays in step with extractToChild.
     */
    private fun onFileBrowserConfirmed(fileBrowser: FileBrowserDialog, di: DialogInterface, position: Int) {
        defaultPath = fileBrowser.getCurrentFolder().getAbsolutePath()
        updatePathText(extractToChild)
        fileBrowser.dismiss()
    }

    /**
     * Exactly one radio ends up checked, because each compares against the same mode.
     */
    private fun updateOverwriteMode(mode: OverwriteMode) {
        overwriteMode = mode
        binding.askRadio.isChecked = mode == OverwriteMode.DECISION
        binding.skipRadio.isChecked = mode == OverwriteMode.SKIP
        binding.overwriteRadio.isChecked = mode == OverwriteMode.OVERWRITE
        binding.autoRenameRadio.isChecked = mode == OverwriteMode.AUTO_RENAME
    }

    /**
     * False only while DECISION is selected and true after any explicit mode is picked; both
     * extraction paths receive it alongside overwriteMode.
     */
    var overwriteChosen = false
        private set

    private fun onOptionClicked(view: View) {
        when (view) {
            binding.pathPicker -> showFileBrowser()
            binding.askItem -> {
                updateOverwriteMode(OverwriteMode.DECISION)
                overwriteChosen = false
            }
            binding.overwriteItem -> {
                updateOverwriteMode(OverwriteMode.OVERWRITE)
                overwriteChosen = true
            }
            binding.skipItem -> {
                updateOverwriteMode(OverwriteMode.SKIP)
                overwriteChosen = true
            }
            binding.autoRenameItem -> {
                updateOverwriteMode(OverwriteMode.AUTO_RENAME)
                overwriteChosen = true
            }
            // Flipping the flag and the checkbox together keeps the checkbox equal to the inverse
            // of keepFileTreeStruct.
            binding.flattenItem -> {
                keepFileTreeStruct = !keepFileTreeStruct
                binding.flattenCheck.isChecked = !keepFileTreeStruct
            }
            // The preview is rebuilt right away, so turning this on and then off restores the
            // plain defaultPath.
            binding.extractToChildItem -> {
                extractToChild = !extractToChild
                binding.extractToChildCheck.isChecked = extractToChild
                updatePathText(extractToChild)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = ExtractDialogBinding.inflate(layoutInflater)
        hostActivity = requireActivity()
        populateViews()
        bindClickListeners()

        // Argument values replace the field defaults, and populateViews runs again to show them.
        // With no arguments Bundle the first fill stays in place.
        arguments?.apply {
            archivePath = getString("archive_path", "")
            files.addAll(getStringArrayList("archive_paths") ?: emptyList())
            // The built-in storage path is used only when the key is absent or null; both
            // factories always put a value under this key.
            defaultPath = getString("default_path", DefaultDirectory.getBuildinStoragePath())
            keepFileTreeStruct = getBoolean("keepFileTreeStruct", true)
            extractToChild = getBoolean("extractToChild", false)
            populateViews()
        }

        val dialog = MaterialDialog(requireContext(), MaterialDialog.DEFAULT_BEHAVIOR)
        val result = dialog
            .customView(null, binding.root, true, true, false, false)
            .positiveButton(R.string.confirm) {
                // Cleared before positiveListener runs, because its dismiss() would otherwise
                // report USER_STOP through onDismiss.
                notifyOnDismiss = false
                positiveListener.invoke(it)
            }
            .cancelOnTouchOutside(false)
            .negativeButton(R.string.cancel) { dismiss() }
        result.create()
        return result
    }

    private var notifyOnDismiss = true

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.invoke(getDialog() as MaterialDialog)
        // USER_STOP is reported when the dialog closes without the positive button
        if (notifyOnDismiss) progressListener?.onResult(DalvaVelApi.USER_STOP)
    }

    /**
     * Assigned by the caller on the returned fragment; it receives the output path and the
     * USER_STOP result.
     */
    var progressListener: ExtractCallback? = null

    companion object {

        /**
         * Uses the defaults of newArchiveDialogFlags: the tree is kept and extractToChild is off.
         */
        @JvmStatic
        fun newArchiveDialog(
            context: FragmentActivity,
            archivePath: String,
            defaultPath: String
        ): ExtractDialogFragment = newArchiveDialogFlags(context, archivePath, defaultPath)

        @JvmStatic
        fun newArchiveDialogKeep(
            context: FragmentActivity,
            archivePath: String,
            defaultPath: String,
            showKeepFileTreeStructButton: Boolean
        ): ExtractDialogFragment =
            newArchiveDialogFlags(context, archivePath, defaultPath, showKeepFileTreeStructButton)

        /**
         * keepFileTreeStruct is stored as the inverse of showKeepFileTreeStructButton, so passing
         * true opens the dialog with flattening checked. showDialog is called before the instance
         * is returned, so callers attach listeners to the returned object.
         */
        @JvmStatic
        fun newArchiveDialogFlags(
            context: FragmentActivity,
            archivePath: String,
            defaultPath: String,
            showKeepFileTreeStructButton: Boolean = false,
            extractToChild: Boolean = false
        ): ExtractDialogFragment {
            val args = Bundle().apply {
                putString("archive_path", archivePath)
                putString("default_path", defaultPath)
                putBoolean("keepFileTreeStruct", !showKeepFileTreeStructButton)
                putBoolean("extractToChild", extractToChild)
            }
            return ExtractDialogFragment().apply {
                arguments = args
                showDialog(context, ExtractDialogFragment::class.java.name)
            }
        }

        @JvmStatic
        fun newFilesDialog(
            context: FragmentActivity,
            files: List<String>,
            defaultPath: String
        ): ExtractDialogFragment = createFilesDialog(context, files, defaultPath)

        /**
         * Unlike the single-archive factory, extractToChild defaults to true here. The list is
         * copied into an ArrayList because the Bundle needs one.
         */
        fun createFilesDialog(
            context: FragmentActivity,
            files: List<String>,
            defaultPath: String,
            showKeepFileTreeStructButton: Boolean = false,
            extractToChild: Boolean = true
        ): ExtractDialogFragment {
            val args = Bundle().apply {
                putStringArrayList("archive_paths", ArrayList(files))
                putString("default_path", defaultPath)
                putBoolean("keepFileTreeStruct", !showKeepFileTreeStructButton)
                putBoolean("extractToChild", extractToChild)
            }
            return ExtractDialogFragment().apply {
                arguments = args
                showDialog(context, ExtractDialogFragment::class.java.name)
            }
        }
    }
}
