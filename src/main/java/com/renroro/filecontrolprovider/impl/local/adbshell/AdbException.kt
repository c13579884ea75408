package com.renroro.filecontrolprovider.impl.local.adbshell

/**
 * adb shell 通用错误类型
 */
open class AdbException(message: String) : Exception(message)
