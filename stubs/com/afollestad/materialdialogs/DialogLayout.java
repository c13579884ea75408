// Stand-in for material-dialogs' DialogLayout: the dialog's root, holding the content area (j).
package com.afollestad.materialdialogs;

import android.content.Context;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.internal.message.DialogContentLayout;

public class DialogLayout extends LinearLayout {
    public final DialogContentLayout j;

    public DialogLayout(Context context) {
        super(context);
        j = new DialogContentLayout(context);
    }

    public DialogContentLayout getContentLayout() {
        return j;
    }
}
