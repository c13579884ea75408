// Stand-in for androidx.constraintlayout's ConstraintLayout: a framework LinearLayout that lays its
// children out one after another (android:orientation), with no constraint solving.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ConstraintLayout extends LinearLayout {
    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
