package renroro;

/** Hears each folder AnalysisPresenter reads. */
public interface AnalysisProgressListener {
    void onProgress(String path);
}
