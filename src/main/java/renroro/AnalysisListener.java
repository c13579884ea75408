package renroro;

/** What the storage analysis screen hears from AnalysisPresenter. */
public interface AnalysisListener {
    /** The results are ready to show. */
    void onAnalysisFinished();

    /** The path is no folder to analyse. */
    void onAnalysisExit();
}
