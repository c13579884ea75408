// Stand-in for androidx.fragment's DialogFragment: android.app.DialogFragment with the androidx members the code calls.
package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

public class DialogFragment extends android.app.DialogFragment {
    private boolean creatingDialog;

    public final Context requireContext() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }

    public final FragmentActivity requireActivity() {
        return (FragmentActivity) requireContext();
    }

    /** onCreateDialog may inflate its view through getLayoutInflater(), which lands here again. */
    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        if (creatingDialog) {
            return LayoutInflater.from(requireContext());
        }
        creatingDialog = true;
        try {
            return super.onGetLayoutInflater(savedInstanceState);
        } finally {
            creatingDialog = false;
        }
    }
}
