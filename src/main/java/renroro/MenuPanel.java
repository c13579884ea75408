package renroro;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list of menu entries, each a row with its icon (when shown) and title; a click on a row calls
 * the entry's listener (with no MenuItem).
 */
public class MenuPanel {
    private final LinearLayout contentView;
    private boolean showIcon;

    public MenuPanel(Context context, boolean vertical) {
        contentView = new LinearLayout(context);
        contentView.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public View getContentView() {
        return contentView;
    }

    /** Shows the entry, after those already there when append, else alone. */
    public void setMenu(ActionMenu menu, boolean append) {
        if (!append) {
            contentView.removeAllViews();
        }
        Context context = contentView.getContext();
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView row = new TextView(context);
        row.setText(menu.getTitle());
        row.setTextColor(Color.WHITE);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding * 2, padding);
        row.setCompoundDrawablePadding(padding);
        if (showIcon) {
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(menu.getIcon(), null, null, null);
        }
        row.setOnClickListener(v -> menu.getOnMenuItemClickListener().onMenuItemClick(null));
        contentView.addView(row);
    }

    public void dismiss() {
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
    }
}
