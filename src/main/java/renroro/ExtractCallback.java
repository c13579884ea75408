package renroro;

/**
 * Hears a whole extraction that startExtraction runs: the jobs it creates (one, or two for a
 * tar.* archive), and their results.
 */
public abstract class ExtractCallback extends ArchiveJobCallback {
    /** True before the first stage of a tar.* archive, false before the extraction proper. */
    public void setTarMode(boolean tarMode) {
    }

    public void setOutputPath(String outputPath) {
    }

    public void onJobCreated(int jobId) {
    }

    /** The first item of the archive being extracted. */
    public void onFirstFile(String path) {
    }
}
