/*
 * Receiving half of the conflict-dialog result. A Bundle written by ConflictResultCallbackAdapter
 * is read back as ListenerArgs. Its action, name and apply-to-all flag are then passed, in that
 * order, to the stored three-argument listener.
 */
package app.filejob;

import android.os.Bundle;

import com.renroro.farchiver.android.filejob.FileJobConflictDialogFragment;

import common.util.Extensions;

public final class ConflictArgsListenerAdapter extends r.m.b.l_2 implements r.m.a.l_2 {
    public final r.m.a.q_2<ConflictAction, String, Boolean, r.h> listener;

    public ConflictArgsListenerAdapter(r.m.a.q_2<? super ConflictAction, ? super String, ? super Boolean, r.h> listener) {
        super(1);
        this.listener = (r.m.a.q_2<ConflictAction, String, Boolean, r.h>) listener;
    }

    @Override
    public Object q(Object obj) {
        Bundle bundle = (Bundle) obj;
        r.m.b.k_2.e(bundle, "it");
        FileJobConflictDialogFragment.Args.ListenerParceler.ListenerArgs args =
                (FileJobConflictDialogFragment.Args.ListenerParceler.ListenerArgs) Extensions.getArgs(bundle
                        , r.m.b.t_2.a(FileJobConflictDialogFragment.Args.ListenerParceler.ListenerArgs.class));
        // The flag is boxed because the listener's parameters are generic.
        this.listener.o(args.action, args.name, Boolean.valueOf(args.all));
        return r.h.a;
    }
}
