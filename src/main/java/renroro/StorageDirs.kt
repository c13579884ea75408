package renroro

import com.renroro.filecontrolmanager.RenroroApplication

/** The app's own folders. */
object StorageDirs {
    /** Scratch space for a job's intermediate files, such as the inner tar of a tar.* archive. */
    val cacheDir: String
        get() = RenroroApplication.getInstance().cacheDir.path
}
