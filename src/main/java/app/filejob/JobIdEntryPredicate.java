/*
 * Predicate over map entries keyed by FileJob. q yields true only when the key's id equals the
 * stored jobId. A key that is not a FileJob makes the cast throw.
 */
package app.filejob;

import java.util.Map;

public final class JobIdEntryPredicate extends r.m.b.l_2 implements r.m.a.l_2 {
    public final int jobId;

    public JobIdEntryPredicate(int jobId) {
        super(1);
        this.jobId = jobId;
    }

    @Override
    public Object q(Object obj) {
        Map.Entry entry = (Map.Entry) obj;
        r.m.b.k_2.e(entry, "it");
        return ((FileJob) entry.getKey()).id == this.jobId;
    }
}
