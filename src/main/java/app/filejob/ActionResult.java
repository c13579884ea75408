/*
 * Immutable holder that pairs a pressed dialog button with a boolean flag. Both are fixed at
 * construction.
 */
package app.filejob;

public final class ActionResult {
    public final DialogButton action;
    public final boolean flag;

    public ActionResult(DialogButton action, boolean flag) {
        r.m.b.k_2.e(action, "action");
        this.action = action;
        this.flag = flag;
    }
}
