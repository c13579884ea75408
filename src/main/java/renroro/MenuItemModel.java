/*
 * Holds a menu entry: its icon and title are fixed at construction, and its click listener can be
 * replaced. The setter returns the model, so calls can be chained.
 */
package renroro;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;

public class MenuItemModel implements ActionMenu {
    private final Drawable icon;
    private final CharSequence title;
    /**
     * This is null until set. MenuPanel calls it on a row click without a null check.
     */
    private MenuItem.OnMenuItemClickListener listener;

    public MenuItemModel(Drawable icon, CharSequence title) {
        this.icon = icon;
        this.title = title;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public MenuItem.OnMenuItemClickListener getOnMenuItemClickListener() {
        return listener;
    }

    @Override
    public ActionMenu setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
        this.listener = listener;
        return this;
    }
}
