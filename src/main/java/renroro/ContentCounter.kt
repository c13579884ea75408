package renroro

import java.io.File

/**
 * Counts on a background thread the files and folders among the given paths and under them, and
 * the files' total size; the result goes to the main thread unless the count was cancelled.
 */
class ContentCounter(
    private val paths: List<String>,
    private val onCounted: (ContentCounter) -> Unit
) : FileGetterThread("Counting files") {
    var files = 0L
        private set
    var folders = 0L
        private set
    var size = 0L
        private set

    override fun run() {
        paths.forEach { count(File(it)) }
        MainThreadRunner.post { if (!isCancelled()) onCounted(this) }
    }

    private fun count(file: File) {
        if (isCancelled()) return
        if (file.isDirectory) {
            folders++
            file.listFiles()?.forEach { count(it) }
        } else {
            files++
            size += file.length()
        }
    }
}
