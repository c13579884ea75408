// Stand-in for material-dialogs' DialogContentLayout: the area that holds a dialog's custom view.
package com.afollestad.materialdialogs.internal.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

public class DialogContentLayout extends FrameLayout {
    public DialogContentLayout(Context context) {
        super(context);
    }

    /** The view, or else the layout viewRes, in a ScrollView when scrollable; paddings are kept as they are. */
    public View addCustomView(Integer viewRes, View view, boolean scrollable, boolean horizontalPadding,
                              boolean noVerticalPadding) {
        View custom = view != null ? view : LayoutInflater.from(getContext()).inflate(viewRes, this, false);
        if (scrollable) {
            ScrollView scroll = new ScrollView(getContext());
            scroll.addView(custom);
            addView(scroll);
        } else {
            addView(custom);
        }
        return custom;
    }
}
