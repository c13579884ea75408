/*
 * Maps a lifecycle to two callbacks through annotated observer methods: dismiss runs on
 * ON_DESTROY, and resume runs on each ON_RESUME.
 */
package com.renroro.filecontrolprovider.impl.local.adbshell

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class ResumeDialogLifecycleObserver(
    private val dismiss: () -> Unit,
    private val resume: () -> Unit
) : LifecycleObserver {
    @Suppress("UNUSED")
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        dismiss.invoke()
    }

    @Suppress("UNUSED")
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        resume.invoke()
    }

}
