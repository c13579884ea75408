package renroro;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;

/** An entry of a menu panel: its icon, title and what a click does. */
public interface ActionMenu {
    Drawable getIcon();

    CharSequence getTitle();

    MenuItem.OnMenuItemClickListener getOnMenuItemClickListener();

    ActionMenu setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener listener);
}
