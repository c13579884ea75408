/*
 * Shows a MenuPanel inside this scroll view, creating it on the first showMenu and reusing it
 * afterwards. The panel's content is added to the child with panelViewId when one exists,
 * otherwise directly to this view. dismissMenu dismisses and drops the panel, so the next showMenu
 * builds a new one. setShowIcon and setPanelViewId only affect panels created after they are
 * called.
 */
package com.renroro.filecontrolmanager.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.ekia.files.farchiver.R;

import renroro.ActionMenu;
import renroro.MenuPanel;

public class RenroroMenuScrollView extends RenroroBaseScrollView {


    /**
     * The id of the child that receives the panel content, looked up when a panel is created.
     */
    private int panelViewId = R.id.extra_edit_layout;

    MenuPanel menuPanel;
    private Context context;
    private boolean showIcon;

    public RenroroMenuScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void showMenu(ActionMenu menu, MenuItem.OnMenuItemClickListener listener) {
        if (menuPanel == null) {
            menuPanel = new MenuPanel(context, true);
            menuPanel.setShowIcon(showIcon);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            View panel = findViewById(panelViewId);
            if (panel != null) {
                ((LinearLayout) panel).addView(menuPanel.getContentView(), layoutParams);
            } else {
                addView(menuPanel.getContentView(), layoutParams);
            }
        }

        // Runs on every call, including reuse, so the menu and its click listener are replaced
        // each time.
        menuPanel.setMenu(menu.setOnMenuItemClickListener(listener), true);
    }

    public void dismissMenu() {
        if (menuPanel != null) {
            menuPanel.dismiss();
        }
        // Cleared even when there was no panel, leaving the next showMenu to create and attach a
        // fresh one.
        menuPanel = null;
    }

    public void setPanelViewId(int panelViewId) {
        this.panelViewId = panelViewId;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }
}
