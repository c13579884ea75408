/*
 * A file system exception that carries only the file it concerns.
 */
package com.renroro.filecontrolprovider.impl.local.adbshell

import kotlin.io.FileSystemException

import java.io.File

class TerminateException(file: File) : FileSystemException(file)
