/*
 * Progress callback for a FileJob. Each call adds the given byte count to the shared
 * ProgressState's transferredSize, then passes the job and state to R$string.S0. Counts
 * accumulate, so calls of 100 then 50 raise transferredSize by 150.
 */
package app.filejob;

import androidx.preference.R$string;

public final class ProgressUpdater extends r.m.b.l_2 implements r.m.a.l_2 {
    public final ProgressState progressState;
    public final FileJob job;

    public ProgressUpdater(ProgressState progressState, FileJob job) {
        super(1);
        this.progressState = progressState;
        this.job = job;
    }

    @Override
    public Object q(Object obj) {
        long bytes = ((Number) obj).longValue();
        ProgressState progressState = this.progressState;
        progressState.transferredSize += bytes;
        R$string.S0(this.job, progressState);
        return r.h.a;
    }
}
