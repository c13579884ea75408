// Stand-in for material-dialogs' DialogLayout: the dialog's root, holding the content area.
package com.afollestad.materialdialogs;

import android.content.Context;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.internal.message.DialogContentLayout;

public class DialogLayout extends LinearLayout {
    private final DialogContentLayout contentLayout;

    public DialogLayout(Context context) {
        super(context);
        contentLayout = new DialogContentLayout(context);
    }

    public DialogContentLayout getContentLayout() {
        return contentLayout;
    }
}
