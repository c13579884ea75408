/*
 * Hosts the dialog that collects settings for a new archive and starts the compression job.
 * Arguments are read into the selected files and a default path, which yield the source path, the
 * initial output directory and name, and the formats the format spinner offers. Spinner listeners
 * write into the shared `options` bean and call `updateFormat`, which rebuilds the output name and
 * the encryption, volume and level widgets for the chosen format. `startCompression` then fills
 * the remaining fields of `options`, picks a tar or plain job from `selectedFormat`, and hands it
 * to the job service with a progress dialog. The binding must be inflated before the arguments are
 * read, because reading them already writes to the edit fields.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.archive

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.AdapterView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.ekia.files.farchiver.R
import com.renroro.compress.archive.CreateArchiveFormat
import com.renroro.compress.archive.common.ArchiveJobService
import com.renroro.compress.archive.common.CompressFilesJob
import com.renroro.compress.archive.common.CompressTarJob
import com.renroro.filecontrolmanager.MainActivity
import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroSettingActivity
import com.github.dalvavel.CompressBean
import com.github.dalvavel.archive.CompressEncryption
import com.github.dalvavel.archive.CompressLevel
import com.github.dalvavel.archive.StorageUnit
import renroro.ArchiveJob
import renroro.BaseDialogFragment
import renroro.CompressDialogBinding
import renroro.DefaultDirectory
import renroro.FileNameValidator
import renroro.PathUtil
import renroro.FileSelectionOptions
import renroro.FileUtil
import renroro.ToastUtil
import androidx.fragment.app.FragmentActivity

/**
 * 压缩对话框，支持 7z/zip/tar/xz/bzip2/gzip/zstd/lz4 格式，支持密码/分卷
 */
class CompressDialogFragment : BaseDialogFragment() {

    companion object {

        @JvmStatic
        fun launch(activity: FragmentActivity): CompressDialogFragment {
            // Uses the default arguments of `create`, so the path comes from the main activity's
            // current path and the file list is empty.
            return create(activity)
        }

        @JvmStatic
        fun launch(activity: FragmentActivity, defaultPath: String?): CompressDialogFragment {
            return create(activity, defaultPath, emptyList())
        }

        @JvmStatic
        fun launch(activity: FragmentActivity, defaultPath: String?, files: List<String>): CompressDialogFragment {
            return create(activity, defaultPath, files)
        }

        /**
         * The default for `defaultPath` is evaluated on each call, so it reflects the main
         * activity's path at that moment.
         */
        fun create(
            activity: FragmentActivity,
            defaultPath: String? = MainActivity.getInstance().getCurrentPath(),
            files: List<String> = emptyList(),
        ): CompressDialogFragment {
            val args = Bundle()
            // A null or empty path is replaced by the built-in storage path, so the fragment
            // always receives a non-empty default directory.
            args.putString("default_path", if (defaultPath.isNullOrEmpty()) DefaultDirectory.getBuildinStoragePath() else defaultPath)
            args.putStringArray("compress_files", files.toTypedArray())
            val fragment = CompressDialogFragment()
            fragment.arguments = args
            // The fragment is shown here, so every launch variant displays the dialog as well as
            // returning it.
            fragment.showDialog(activity, CompressDialogFragment::class.java.name)
            return fragment
        }
    }

    lateinit var binding: CompressDialogBinding
    private var sourcePath = ""
    private val selectedFiles: MutableList<String> = ArrayList()
    private var defaultPath: String = DefaultDirectory.getBuildinStoragePath()
    /**
     * This starts as TAR so that the first `updateFormat(SEVEN_ZIP)` in `onCreateDialog` counts as
     * a change and builds the widgets.
     */
    var currentFormat: CreateArchiveFormat = CreateArchiveFormat.TAR
        private set
    val options = CompressBean()
    /**
     * Drives the choice of job class in `startCompression`, while `currentFormat` drives what the
     * widgets show.
     */
    var selectedFormat: CreateArchiveFormat = CreateArchiveFormat.SEVEN_ZIP
    /**
     * While false, the unit spinner lists preset sizes; once true, it lists storage units and the
     * size comes from the edit field.
     */
    var volumeEnabled = false

    /**
     * Remembers the last level chosen per format, so switching formats restores it; 7z and ZIP
     * start from the stored settings.
     */
    val levelByFormat = mutableMapOf(
        CreateArchiveFormat.SEVEN_ZIP to RenroroSettingActivity.get7zCompressLevel(),
        CreateArchiveFormat.ZIP to RenroroSettingActivity.getZipCompressLevel(),
        CreateArchiveFormat.XZ to CompressLevel.NORMAL,
        CreateArchiveFormat.BZIP2 to CompressLevel.NORMAL,
        CreateArchiveFormat.GZIP to CompressLevel.NORMAL,
        CreateArchiveFormat.ZSTD to CompressLevel.FAST,
        CreateArchiveFormat.LZ4 to CompressLevel.FAST,
        CreateArchiveFormat.TAR to CompressLevel.STORE,
        CreateArchiveFormat.TAR_XZ to CompressLevel.NORMAL,
        CreateArchiveFormat.TAR_BZIP2 to CompressLevel.NORMAL,
        CreateArchiveFormat.TAR_GZIP to CompressLevel.NORMAL,
        CreateArchiveFormat.TAR_ZSTD to CompressLevel.FAST,
        CreateArchiveFormat.TAR_LZ4 to CompressLevel.FAST,
    )

    /**
     * These getters return an empty string until `binding` is inflated, so they are safe to call
     * before the view exists.
     */
    private fun getPathText(): String = if (::binding.isInitialized) binding.pathEdit.text.toString() else ""
    private fun getOutputName(): String = if (::binding.isInitialized) binding.outputNameEdit.text.toString() else ""
    fun getPassword(): String = if (::binding.isInitialized) binding.passwordEdit.text.toString() else ""

    /**
     * For example, a single file "/a/b.tar" gets the formats without tar, a single other file or
     * no files gets the compress formats, and several files or one directory get the multi-file
     * formats.
     */
    private fun getAvailableFormats(): List<CreateArchiveFormat> {
        return if (selectedFiles.isEmpty()) {
            getCompressFormats()
        } else if (selectedFiles.size == 1 && !FileUtil.isDirectory(selectedFiles[0])) {
            if (selectedFiles[0].endsWith(".tar")) getNoTarFormats() else getCompressFormats()
        } else {
            getMultiFileFormats()
        }
    }

    private fun setupFormatSpinner() {
        val formats = getAvailableFormats()
        val formatStrings = formats.map { it.typeName }.toTypedArray()
        binding.formatSpinner.adapter = createArrayAdapter(formatStrings, requireContext())
        binding.formatSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // `formats` is captured when the spinner is built, so the position indexes the
                // same list the adapter was made from.
                val format = formats[position]
                // Reselecting the current format does nothing, so the level and volume choices are
                // not reset.
                if (format.typeName != currentFormat.typeName) {
                    selectedFormat = format
                    options.format = format.typeName
                    updateFormat(format)
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun readArguments() {
        arguments?.let { args ->
            selectedFiles.addAll(args.getStringArray("compress_files") ?: arrayOf())
            defaultPath = args.getString("default_path", DefaultDirectory.getBuildinStoragePath())
        }
        // Sorting makes the first entry, which becomes the source path, independent of the order
        // the caller passed.
        selectedFiles.sort()
        sourcePath = if (selectedFiles.isNotEmpty()) selectedFiles[0] else defaultPath
        // `applyPath` also sets the output name, so this needs the binding to be inflated already.
        setPathText(applyPath(sourcePath) ?: DefaultDirectory.getBuildinStoragePath())
    }

    private fun setupListeners() {
        setupFormatSpinner()

        binding.passwordToggle.setOnClickListener { view -> togglePasswordVisibility(view) }
        binding.folderButton.setOnClickListener { view -> showFolderPicker(view) }

        binding.levelSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position indexes `CompressLevel.values()`, so the adapter from
                // `getLevelsUpTo` must list levels in enum order.
                options.level = CompressLevel.values()[position]
                levelByFormat[currentFormat] = CompressLevel.values()[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })

        binding.unitSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (volumeEnabled) {
                    options.unit = StorageUnit.values()[position]
                    val volumeSize = binding.volumeSizeEdit.getText().toString()
                    if (volumeSize.isNotEmpty()) {
                        options.volumeSize = volumeSize.toInt()
                    }
                } else {
                    options.unit = StorageUnit.MB
                    // Preset positions map to MB sizes, for example position 3 gives 50 MB and
                    // position 0 gives 0.
                    options.volumeSize = when (position) {
                        0 -> 0
                        1 -> 10
                        2 -> 25
                        3 -> 50
                        4 -> 100
                        5 -> 500
                        else -> {
                            volumeEnabled = true
                            binding.volumeSizeEdit.setVisibility(View.VISIBLE)
                            binding.unitSpinner.setAdapter(createArrayAdapter(getStorageUnitNames(), requireContext()))
                            binding.unitSpinner.setSelection(2)
                            binding.volumeSizeEdit.setText(options.volumeSize.toString())
                            updateFormat(null)
                            options.volumeSize
                        }
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })

        binding.encryptionSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // For 7z, the first position leaves names unencrypted and any other position sets
                // `encryptName`.
                if (currentFormat == CreateArchiveFormat.SEVEN_ZIP) {
                    options.compressEncryption = null
                    options.encryptName = position != 0
                }
                // For ZIP, positions map to ZipCrypto, aes128, aes192, aes256. Other formats leave
                // the encryption options untouched.
                if (CreateArchiveFormat.ZIP == currentFormat) {
                    options.compressEncryption = when (position) {
                        0 -> CompressEncryption.ZipCrypto
                        1 -> CompressEncryption.aes128
                        2 -> CompressEncryption.aes192
                        3 -> CompressEncryption.aes256
                        else -> null
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })

        binding.deleteCheckBox.setOnClickListener { toggleDeleteAfterCompress(it) }
    }

    /**
     * This switches between two input-type values and swaps the icon to match. Any value other
     * than TYPE_TEXT_VARIATION_VISIBLE_PASSWORD becomes that one.
     */
    private fun togglePasswordVisibility(view: View) {
        binding.passwordEdit.setInputType(
            if (binding.passwordEdit.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                binding.passwordToggle.setImageResource(R.drawable.nm)
                // The hidden state needs the text class combined with the password variation.
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            } else {
                binding.passwordToggle.setImageResource(R.drawable.os)
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            }
        )
    }

    private fun showFolderPicker(view: View) {
        // The picker always opens at the built-in storage path, not at the path currently in the
        // field.
        val fileBrowser = FolderPickerDialog(FileSelectionOptions(), requireContext(), DefaultDirectory.getBuildinStoragePath())
        fileBrowser.setTitle(requireContext().getString(R.string.gj), null)
        fileBrowser.setMessage(requireContext().getString(R.string.a3u))
        fileBrowser.setPositiveButton(requireContext().getString(R.string.gn)) { di, i -> onFolderPicked(fileBrowser, di, i) }
        fileBrowser.show()
    }

    private fun onFolderPicked(fileBrowser: FolderPickerDialog, di: DialogInterface, i: Int) {
        fileBrowser.getSelectionOptions().selectedPath?.let { path ->
            if (getOutputName().isEmpty()) {
                setOutputName(PathUtil.getFileName(path) ?: "")
            }
            setPathText(path)
            // Passing null keeps the current format and only rebuilds the output name with its
            // extension.
            updateFormat(null)
        }
        // The picker is closed whether or not a folder was selected.
        fileBrowser.dismiss()
    }

    private fun toggleDeleteAfterCompress(view: View) {
        options.deleteAfterCompress = !options.deleteAfterCompress
        // The checkbox is set from `options`, so the visible state always mirrors the flag.
        binding.deleteCheckBox.setChecked(options.deleteAfterCompress)
    }

    private fun applyPath(path: String?): String? {
        if (path == null) {
            // Null yields an empty path and leaves the output name unchanged.
            return ""
        }
        setOutputName(PathUtil.getFileName(path) ?: "archive")
        // A directory source puts the archive in `defaultPath`, while a file source puts it next
        // to the file.
        return if (FileUtil.isDirectory(path)) defaultPath else PathUtil.getParentPath(path)
    }

    private fun setOutputName(name: String) {
        binding.outputNameEdit.setText(name)
    }

    private fun setPathText(path: String) {
        binding.pathEdit.setText(path)
    }

    private fun updateFormat(format: CreateArchiveFormat?) {
        // A null format means "re-derive the name for the current format" without touching the
        // widgets.
        val targetFormat = format ?: currentFormat

        // Single-stream formats derive the name from the source file
        val stem = when (targetFormat) {
            CreateArchiveFormat.XZ, CreateArchiveFormat.ZSTD,
            CreateArchiveFormat.LZ4, CreateArchiveFormat.BZIP2,
            CreateArchiveFormat.GZIP -> {
                val sourceStem = PathUtil.getBaseName(PathUtil.getFileName(sourcePath))
                PathUtil.withSeparator(getOutputName()) + sourceStem
            }
            else -> PathUtil.getOutputStem(getOutputName())
        }
        // For example, a 7z archive gets the stem of the typed name plus the 7z extension,
        // replacing any earlier extension.
        setOutputName(stem + targetFormat.extensionName)

        // The widget rebuild runs only on a real change, since setting new adapters resets their
        // selections.
        if (format != null && format != currentFormat) {
            if (format.encryptSupport) {
                binding.encryptionLabel.setVisibility(View.VISIBLE)
                binding.encryptionHint.setVisibility(View.VISIBLE)
                binding.encryptionSpinner.setAdapter(
                    if (format == CreateArchiveFormat.ZIP) {
                        createArrayAdapter(getZipEncryptionArray(), requireContext())
                    } else {
                        createArrayAdapter(getSzEncryptionArray(), requireContext())
                    }
                )
            } else {
                binding.encryptionLabel.setVisibility(View.GONE)
                binding.encryptionHint.setVisibility(View.GONE)
            }
            binding.volumeContainer.setVisibility(
                if (format.volumeSupport) {
                    if (volumeEnabled) {
                        // The unit adapter is swapped only when coming from a format without
                        // volume support, so custom units survive a switch between two volume
                        // formats.
                        if (!currentFormat.volumeSupport)  {
                            binding.volumeSizeEdit.setVisibility(View.VISIBLE)
                            binding.unitSpinner.setAdapter(createArrayAdapter(getStorageUnitNames(), requireContext()))
                        }
                    }
                    else {
                        binding.volumeSizeEdit.setVisibility(View.GONE)
                        binding.unitSpinner.setAdapter(createArrayAdapter(getVolumeArray(), requireContext()))
                    }
                    View.VISIBLE
                } else View.GONE
            )
            val levels = getLevelsUpTo(format.compressLevelSupport)

            binding.levelSpinner.setAdapter(createArrayAdapter(levels, requireContext()))
            // The remembered level is restored after the adapter is replaced, using its ordinal as
            // the spinner position.
            levelByFormat[format]?.let { binding.levelSpinner.setSelection(it.ordinal) }
            currentFormat = format
        }
    }

    /**
     * Returns true only when a job was started, so the caller closes the dialog. With no files, it
     * shows a multi-select picker whose confirm button calls back into this method, and returns
     * false.
     */
    private fun startCompression(): Boolean {
        if (selectedFiles.isEmpty()) {
            val filePicker = FilePickerDialog(requireContext(), DefaultDirectory.getBuildinStoragePath(), FileSelectionOptions())
            filePicker.setTitle(requireContext().getString(R.string.gj), null)
            filePicker.setMessage(requireContext().getString(R.string.a3t))
            filePicker.setPositiveButton(requireContext().getString(R.string.gn)) { di, i -> onFilesPicked(filePicker, di, i) }
            filePicker.setMultiSelect(true)
            filePicker.show()
            return false
        }
        // An invalid output name shows a toast and keeps the dialog open.
        if (!FileNameValidator.isValid(getOutputName())) {
            ToastUtil.show(R.string.s5)
            return false
        }
        // A non-empty custom size field overrides any preset size chosen earlier.
        val volumeSize = binding.volumeSizeEdit.getText().toString()
        if (volumeSize.isNotEmpty()) {
            options.volumeSize = volumeSize.toInt()
        }
        options.files = selectedFiles
        // The final archive path is the directory field joined with the output name, which already
        // carries the extension.
        options.outFileName = PathUtil.join(getPathText(), getOutputName())
        options.password = getPassword()
        // The combined tar formats use `CompressTarJob` with the selected format; every other
        // format goes through `CompressFilesJob` with the options alone.
        val job: ArchiveJob = if (selectedFormat in listOf(
                CreateArchiveFormat.TAR_BZIP2,
                CreateArchiveFormat.TAR_GZIP,
                CreateArchiveFormat.TAR_XZ,
                CreateArchiveFormat.TAR_ZSTD,
                CreateArchiveFormat.TAR_LZ4,
            )) CompressTarJob(options, selectedFormat) else CompressFilesJob(options)
        job.addCallback(CompressResultCallback())
        // The progress dialog is attached to the job before the service starts it.
        ArchiveProgressDialogFragment.newInstance(job, activity, true)
        ArchiveJobService.startJob(job, requireContext())
        return true
    }

    private fun onFilesPicked(fileBrowser: FilePickerDialog, di: DialogInterface, i: Int) {
        for (file in fileBrowser.getSelectedFiles()) {
            // Entries without a path are skipped.
            file.path?.let { selectedFiles.add(it) }
        }
        fileBrowser.dismiss()
        // An empty selection closes only the picker and leaves the compress dialog open.
        if (!selectedFiles.isEmpty()) {
            startCompression()
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = CompressDialogBinding.inflate(layoutInflater)
        val view = binding.root
        // `onViewCreated` is called by hand here so that arguments and listeners are set up on the
        // freshly inflated binding.
        onViewCreated(view, savedInstanceState)

        // This applies 7z as the starting format and builds its encryption, volume and level
        // widgets.
        updateFormat(CreateArchiveFormat.SEVEN_ZIP)
        val dialog = MaterialDialog(requireContext(), MaterialDialog.DEFAULT_BEHAVIOR)
            .customView(null, binding.root, true, true, false, false)
            .positiveButton(R.string.gn) {
                if (startCompression()) {
                    dismissAllowingStateLoss()
                }
            }
            .cancelOnTouchOutside(false)
            .negativeButton(R.string.gj, null) { dismiss() }
        // Auto-dismiss is disabled so the positive button can keep the dialog open when
        // `startCompression` returns false.
        dialog.noAutoDismiss()
        dialog.create()

        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments()
        setupListeners()
    }
}
