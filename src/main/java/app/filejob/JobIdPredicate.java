/*
 * Matches a FileJob by id: q returns true only when the job's id equals jobId.
 */
package app.filejob;

public final class JobIdPredicate extends r.m.b.l_2 implements r.m.a.l_2 {
    public final int jobId;

    public JobIdPredicate(int jobId) {
        super(1);
        this.jobId = jobId;
    }

    @Override
    public Object q(Object obj) {
        FileJob job = (FileJob) obj;
        r.m.b.k_2.e(job, "it");
        return job.id == this.jobId;
    }
}
