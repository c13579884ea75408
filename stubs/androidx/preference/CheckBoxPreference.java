// Stand-in for androidx.preference's CheckBoxPreference: a Preference whose widget is a check box
// that stores its state under the key.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class CheckBoxPreference extends Preference {
    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(android.view.View view) {
        super.onBindView(view);
        CheckBox box = new CheckBox(getContext());
        box.setChecked(getPersistedBoolean(false));
        box.setOnCheckedChangeListener((button, checked) -> persistBoolean(checked));
        android.view.ViewGroup frame = view.findViewById(android.R.id.widget_frame);
        if (frame != null) {
            frame.removeAllViews();
            frame.addView(box);
        }
    }
}
