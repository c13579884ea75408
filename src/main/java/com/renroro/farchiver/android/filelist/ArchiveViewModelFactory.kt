/*
 * Acts as a function that returns a new ViewModelFactory built on the shared ViewModelProducer
 * each time it is called.
 */
package com.renroro.farchiver.android.filelist

import app.files.android.core.filelist.ViewModelFactory
import app.files.android.core.filelist.ViewModelProducer

internal class ArchiveViewModelFactory(block: () -> Unit) : () -> ViewModelFactory {
    override fun invoke(): ViewModelFactory {
        return ViewModelFactory(ViewModelProducer)
    }

}
