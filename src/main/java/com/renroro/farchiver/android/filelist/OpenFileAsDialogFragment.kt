/*
 * Shows a dialog for choosing how to open a file. Each choice is a type name paired with a MIME
 * type. The file's path arrives through Parcelable Args, and its display name goes into the dialog
 * title. Clicks on the list go to OpenFileAsListener. Cancelling the dialog finishes the fragment.
 */
package com.renroro.farchiver.android.filelist

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.appcompat.app.AppCompatDialogFragment
import app.files.android.core.compat.ClassLoaders
import app.filelist.listeners.OpenFileAsListener
import com.ekia.files.farchiver.R
import com.renroro.farchiver.android.file.MimeType
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import me.zhanghai.android.files.util.ParcelableArgs
import o.a.c.p_2
import shared.common.android.fragment.ParcelableArgsLazy
import shared.common.android.fragment.finish
import unnamed.ArgumentsProducer
import androidx.preference.R as PreferenceR

class OpenFileAsDialogFragment : AppCompatDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireContext(), theme)
        val name = PreferenceR.string.g0(args.path)
        builder.setTitle(getString(R.string.file_open_as_title_format, name))
        // Names are built in FILE_TYPES order, so list position i matches FILE_TYPES[i].
        val fileTypeNames = FILE_TYPES.map { (nameRes, _) -> getString(nameRes) }.toTypedArray<CharSequence>()
        builder.setItems(fileTypeNames, OpenFileAsListener(this))
        return builder.create()
    }

    override fun onCancel(dialog: DialogInterface) {
        // Cancelling, for example with back or an outside tap, ends the fragment instead of
        // leaving it with no dialog.
        finish(this)
    }

    /**
     * Lazily read from the fragment's arguments the first time it is accessed.
     */
    val args: Args by ParcelableArgsLazy(Args::class, ArgumentsProducer(1, this))

    class Args(
        val path: p_2
    ) : ParcelableArgs {

        override fun writeToParcel(out: Parcel, flags: Int) {
            // The cast throws ClassCastException at write time if the path is not Parcelable.
            out.writeParcelable(path as Parcelable, flags)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Args> {
                override fun createFromParcel(parcel: Parcel): Args =
                    Args(parcel.readParcelable<Parcelable>(ClassLoaders.appClassLoader) as p_2)

                override fun newArray(size: Int): Array<Args?> = arrayOfNulls(size)
            }
        }
    }

    companion object {
        /**
         * Each entry pairs a string resource for the label with its parsed MimeType. The list
         * order sets the order of the dialog items.
         */
        val FILE_TYPES = listOf(
            R.string.file_open_as_type_text to "text/plain",
            R.string.file_open_as_type_image to "image/*",
            R.string.file_open_as_type_audio to "audio/*",
            R.string.file_open_as_type_video to "video/*",
            R.string.file_open_as_type_directory to MimeType.DIRECTORY,
            R.string.file_open_as_type_any to "*/*"
        ).map { (fileTypeNameRes, mimeTypeString) ->
            PreferenceR.string.j(mimeTypeString)
            fileTypeNameRes to MimeType(mimeTypeString)
        }
    }
}
