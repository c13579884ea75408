/*
 * Runnable that calls a Function0 when run and discards its result. HandlerPostFunction uses it to
 * post actions to a Handler.
 */
package app.filelist.listeners;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

final public class RunnableInvoker implements Runnable {
    public final Function0 action;

    public RunnableInvoker(Function0 action) {
        this.action = action;
    }

    @Override
    public final void run() {
        Function0 action = this.action;
        Intrinsics.checkNotNullParameter(action, "$tmp0");
        action.invoke();
    }
}
