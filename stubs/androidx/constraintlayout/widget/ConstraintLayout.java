// Stand-in for androidx.constraintlayout's ConstraintLayout: a framework FrameLayout, where a child
// with no constraints sits at the top left as it does in a ConstraintLayout; children are placed by
// their gravity and margins.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {
    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
