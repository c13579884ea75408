package renroro

import android.app.Activity
import android.widget.ScrollView

/** The full details page of one entry: its PropertyView, without the link to this page. */
class DetailsPresenter(private val activity: Activity, private val entry: FileEntry?) {
    val rootView = ScrollView(activity)
    private var propertyView: PropertyView? = null

    fun onStart() {
        propertyView = PropertyView(activity, entry, false)
    }

    /** Shows the entry's properties with the given options; a folder's count starts. */
    fun load(options: PropertyOptions?) {
        val propertyView = propertyView!!
        propertyView.applyOptions(options)
        rootView.addView(propertyView.getView())
    }
}
