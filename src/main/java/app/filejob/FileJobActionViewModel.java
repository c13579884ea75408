package app.filejob;

import common.provider.store.ProviderFileStore;
import common.util.ActionState;

/**
 * Holds the action dialog's state, which starts as Ready. state is the writable side, which
 * FinishRemountingCoroutine resets. stateFlow is a view of it that the click handler reads.
 */
public final class FileJobActionViewModel extends j.r.i0 {
    public final s.a.j2.i_2<ActionState<ProviderFileStore, r.h>> state = s.a.j2.m_2.a(new ActionState.Ready<>());
    public final s.a.j2.k_2<ActionState<ProviderFileStore, r.h>> stateFlow = q.y.h.i_2.r(state);
}
