/*
 * Function object that always returns the same shared ViewModelProducer instance.
 */
package com.renroro.farchiver.android.filelist

import app.files.android.core.filelist.ViewModelProducer

internal object SharedInstanceProvider : () -> ViewModelProducer {

    override fun invoke(): ViewModelProducer {
        return ViewModelProducer
    }

}
