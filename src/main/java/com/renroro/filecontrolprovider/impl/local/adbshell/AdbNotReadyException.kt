/*
 * AdbException subtype for an adb shell that is not ready.
 */
package com.renroro.filecontrolprovider.impl.local.adbshell

class AdbNotReadyException(message: String) : AdbException(message)
