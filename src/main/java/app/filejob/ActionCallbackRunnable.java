/*
 * Lets a call be posted as a Runnable for later. The constructor captures the target and a
 * boolean, and run later passes that boolean to the target's q method.
 */
package app.filejob;

// Runs the given callback with the stored value.
public final class ActionCallbackRunnable implements Runnable {
    public final r.m.a.l_2 action;
    public final boolean value;

    public ActionCallbackRunnable(r.m.a.l_2 action, boolean value) {
        this.action = action;
        this.value = value;
    }

    @Override
    public final void run() {
        r.m.a.l_2 action = this.action;
        boolean value = this.value;
        r.m.b.k_2.e(action, "$it");
        action.q(value);
    }
}
