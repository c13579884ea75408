// Stand-in for material-dialogs' lifecycleOwner extension: the dialog is dismissed when the activity is destroyed.
package com.afollestad.materialdialogs.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.afollestad.materialdialogs.MaterialDialog

/**
 * Takes an Activity, watched through application callbacks; the library takes an optional
 * LifecycleOwner and observes its Lifecycle.
 */
fun MaterialDialog.lifecycleOwner(owner: Activity): MaterialDialog {
    val dialog = this
    owner.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
        override fun onActivityDestroyed(activity: Activity) {
            if (activity === owner) {
                dialog.dismiss()
                owner.application.unregisterActivityLifecycleCallbacks(this)
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    })
    return this
}
