/*
 * Provides one shared binder death recipient whose callback passes two nulls to Shizuku.d.
 */
package app.binder;

import android.os.IBinder;

import rikka.shizuku.Shizuku;

public final class BinderDeathListener implements IBinder.DeathRecipient {

    public static final BinderDeathListener INSTANCE = new BinderDeathListener();

    @Override
    public final void binderDied() {
        Shizuku.d(null, null);
    }
}
