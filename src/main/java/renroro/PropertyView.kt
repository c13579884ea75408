package renroro

import android.app.Activity
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.ekia.files.farchiver.R
import java.io.File
import java.text.DateFormat
import java.util.Date

/**
 * The properties of one file or folder: name, path, type, size and modified date; for a folder
 * the files and folders it holds and their total size, counted in the background. The details
 * link (shown unless withDetailsLink is false) runs the listener set for it.
 */
class PropertyView @JvmOverloads constructor(
    private val activity: Activity,
    private val entry: FileEntry?,
    private val withDetailsLink: Boolean = true
) {
    var dialog: MaterialDialog? = null
    val path: String
        get() = entry!!.path
    private val shownModifiedTime = entry?.lastModifiedTime
    private var options: PropertyOptions? = null
    private var view: View? = null
    private var counter: ContentCounter? = null
    private var onDetailsClick: (() -> Unit)? = null

    fun applyOptions(options: PropertyOptions?) {
        this.options = options
    }

    fun setOnDetailsClickListener(listener: () -> Unit) {
        onDetailsClick = listener
    }

    /** The view, made on the first call; a folder's count starts then. */
    fun getView(): View {
        view?.let { return it }
        val root = LayoutInflater.from(activity).inflate(R.layout.details_property, null)
        view = root
        val entry = entry!!
        text(R.id.details_name, R.string.details_name, entry.name)
        text(R.id.details_path, R.string.details_path, entry.path)
        val folder = entry.type.isDirectory
        text(R.id.details_type, R.string.details_type, activity.getString(
            if (folder) R.string.details_type_folder else R.string.details_type_file))
        text(R.id.details_modified, R.string.details_modified,
            DateFormat.getDateTimeInstance().format(Date(entry.lastModifiedTime)))
        val link = root.requireViewById<View>(R.id.details_link)
        link.visibility = if (withDetailsLink) View.VISIBLE else View.GONE
        link.setOnClickListener { onDetailsClick?.invoke() }
        if (folder) {
            showCount(root, null)
            val children = File(entry.path).list()?.map { PathUtil.join(entry.path, it) }.orEmpty()
            counter = ContentCounter(children) { showCount(root, it) }.also { it.start() }
        } else {
            showSize(root, entry.size)
            root.requireViewById<View>(R.id.details_contents).visibility = View.GONE
        }
        return root
    }

    private fun text(id: Int, format: Int, value: Any) {
        view!!.requireViewById<TextView>(id).text = activity.getString(format, value)
    }

    /** Whether the file was changed or removed since the view was made. */
    fun isModified(): Boolean = entry != null && File(entry.path).lastModified() != shownModifiedTime

    /** Stops a count that still runs. */
    fun release() {
        counter?.cancel()
    }

    companion object {
        /** Shows the count's files, folders and size in a details_property view; "counting" while it is null. */
        @JvmStatic
        fun showCount(root: View, count: ContentCounter?) {
            val contents = root.requireViewById<TextView>(R.id.details_contents)
            if (count == null) {
                contents.setText(R.string.details_counting)
                root.requireViewById<TextView>(R.id.details_size).setText(R.string.details_counting)
            } else {
                contents.text = root.context.getString(R.string.details_contents, count.files, count.folders)
                showSize(root, count.size)
            }
        }

        private fun showSize(root: View, size: Long) {
            root.requireViewById<TextView>(R.id.details_size).text = root.context.getString(
                R.string.details_size, Formatter.formatFileSize(root.context, size), size)
        }
    }
}
