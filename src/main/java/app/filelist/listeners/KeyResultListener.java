package app.filelist.listeners;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Fragment result listener that copies the "KEY" string from each result bundle into a shared
 * Ref.ObjectRef, ignoring the request key.
 */
final public class KeyResultListener implements FragmentResultListener {
    public final Ref.ObjectRef keyRef;

    public KeyResultListener(Ref.ObjectRef keyRef) {
        this.keyRef = keyRef;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        String key = bundle.getString("KEY");
        // A bundle without a "KEY" string throws here, and the previous value in the ref is kept.
        Intrinsics.checkNotNull(key);
        keyRef.element = key;
    }
}
