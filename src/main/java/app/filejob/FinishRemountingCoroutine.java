/*
 * h builds a fresh copy bound to a continuation, while m and p both run the same body. That body
 * checks the view model's state with q.y.h.i_2.j2, throws IllegalStateException if the check
 * fails, and otherwise stores a new Ready. The write goes to the view model's state, which the
 * action dialog reads through stateFlow.
 */
package app.filejob;

// Suspend lambda that ends remounting: the state must be running and is reset to ready.
@r.k.k.a.e(c = "com.renroro.farchiver.android.filejob.FileJobActionViewModel$finishRemounting$1", f = "FileJobActionViewModel.kt", l = {}, m = "invokeSuspend")
public final class FinishRemountingCoroutine extends r.k.k.a.i_2 implements r.m.a.p_2 {
    public final FileJobActionViewModel viewModel;

    public FinishRemountingCoroutine(FileJobActionViewModel viewModel, r.k.d<? super FinishRemountingCoroutine> continuation) {
        super(2, (r.k.d) continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Object m(Object obj) {
        q.y.h.i_2.S3(obj);
        // A failed check throws before any write, so the state is left as it was.
        if (!q.y.h.i_2.j2(this.viewModel.state.getValue())) {
            throw new IllegalStateException("Check failed.".toString());
        }
        this.viewModel.state.setValue(new common.util.ActionState.Ready<>());
        return r.h.a;
    }

    @Override
    public final r.k.d<r.h> h(Object obj, r.k.d<?> continuation) {
        return (r.k.d<r.h>) (r.k.d) new FinishRemountingCoroutine(this.viewModel, (r.k.d) continuation);
    }

    @Override
    public Object p(Object obj, Object obj2) {
        s.a.c0 scope = (s.a.c0) obj;
        r.k.d continuation = (r.k.d) obj2;
        FileJobActionViewModel viewModel = this.viewModel;
        if (continuation != null) {
            continuation.a();
        }
        r.h unit = r.h.a;
        q.y.h.i_2.S3(unit);
        // Same check and reset as in m, done inline here rather than through h and m.
        if (!q.y.h.i_2.j2(viewModel.state.getValue())) {
            throw new IllegalStateException("Check failed.".toString());
        }
        viewModel.state.setValue(new common.util.ActionState.Ready<>());
        return unit;
    }
}
