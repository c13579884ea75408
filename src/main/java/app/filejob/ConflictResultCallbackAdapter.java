/*
 * Sending half of the conflict result. Given an action, an optional new name and an apply-to-all
 * flag, it packs them into a fresh Bundle as ListenerArgs. It then delivers that Bundle through
 * the RemoteCallback, where ConflictArgsListenerAdapter unpacks it.
 */
package app.filejob;

import android.os.Bundle;

import com.renroro.farchiver.android.filejob.FileJobConflictDialogFragment;

import common.util.Extensions;

import me.zhanghai.android.files.util.RemoteCallback;

public final class ConflictResultCallbackAdapter extends r.m.b.l_2 implements r.m.a.q_2 {
    public final RemoteCallback callback;

    public ConflictResultCallbackAdapter(RemoteCallback callback) {
        super(3);
        this.callback = callback;
    }

    @Override
    public Object o(Object action, Object name, Object applyAll) {
        ConflictAction action1 = (ConflictAction) action;
        String name1 = (String) name;
        // Unboxing throws NullPointerException if applyAll is null. name may be null, and the
        // conflict dialog leaves it null for every action except RENAME.
        boolean applyAll1 = (Boolean) applyAll;
        r.m.b.k_2.e(action1, "action");
        // A new Bundle on each call, so no two results share one.
        Bundle bundle = new Bundle();
        Extensions.putArgs(bundle,
                new FileJobConflictDialogFragment.Args.ListenerParceler.ListenerArgs(action1, name1, applyAll1),
                r.m.b.t_2.a(FileJobConflictDialogFragment.Args.ListenerParceler.ListenerArgs.class));
        this.callback.sendResult(bundle);
        return r.h.a;
    }
}
