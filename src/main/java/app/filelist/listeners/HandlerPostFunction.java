/*
 * Adapts an action into a Function0 that, when invoked, posts the action to a Handler wrapped in a
 * RunnableInvoker and returns Unit at once. The action itself runs later on the handler's thread.
 */
package app.filelist.listeners;

import android.os.Handler;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final public class HandlerPostFunction extends Lambda implements Function0 {
    public final Handler handler;
    public final Function0<Unit> action;

    public HandlerPostFunction(Handler handler, Function0<Unit> action) {
        super(0);
        this.handler = handler;
        this.action = action;
    }

    @Override
    public Object invoke() {
        this.handler.post(new RunnableInvoker(this.action));
        return Unit.INSTANCE;
    }
}
