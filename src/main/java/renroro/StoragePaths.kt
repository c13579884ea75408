package renroro

/** The storage folders the app works in. */
object StoragePaths {
    /** The device's built-in shared storage. */
    @JvmStatic
    val root: String
        get() = DefaultDirectory.getBuildinStoragePath()
}
