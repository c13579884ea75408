package renroro;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;

/** The app's dialog fragments; each factory shows its dialog through showDialog. */
public class BaseDialogFragment extends DialogFragment {
    public void showDialog(Activity activity, String tag) {
        show(activity.getFragmentManager(), tag);
    }
}
