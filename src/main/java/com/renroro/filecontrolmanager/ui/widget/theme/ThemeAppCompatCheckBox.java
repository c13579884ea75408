package com.renroro.filecontrolmanager.ui.widget.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/** The app's check box; it takes its colours from the theme. */
public class ThemeAppCompatCheckBox extends CheckBox {
    public ThemeAppCompatCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
