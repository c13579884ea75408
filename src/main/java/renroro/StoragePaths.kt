package renroro

import android.os.Environment

/** The device storage folders the app indexes and watches. */
object StoragePaths {
    /** The device storage. */
    @JvmStatic
    val root: String
        get() = Environment.getExternalStorageDirectory().path

    /** The folders the storage index walks. */
    @JvmStatic
    fun getScanRoots(): List<String> = listOf(root)

    /** The folders whose removal the monitor watches for: the scan roots. */
    @JvmStatic
    fun getMonitorRoots(): List<String> = getScanRoots()
}
