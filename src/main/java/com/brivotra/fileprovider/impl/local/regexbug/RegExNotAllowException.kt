/*
 * A FileProviderException subtype that only forwards the four usual message and cause constructor
 * forms to its parent.
 */
package com.brivotra.fileprovider.impl.local.regexbug

import com.renroro.filecontrolprovider.error.FileProviderException

class RegExNotAllowException : FileProviderException {
    constructor() : super()

    constructor(message: String?, cause: Throwable?) : super(message, cause)

    constructor(message: String?) : super(message)

    constructor(cause: Throwable?) : super(cause)
}
