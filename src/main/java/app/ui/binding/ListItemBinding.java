/*
 * Gathers the views of one list row: the row layout, its title and summary texts, and a footer
 * row. The constructor stores each argument unchecked.
 */
package app.ui.binding;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class ListItemBinding {
  public final LinearLayout footerRow;

  public final LinearLayout row;

  public final TextView summaryText;

  public final TextView titleText;

  public ListItemBinding(LinearLayout row, TextView titleText,
      TextView summaryText, LinearLayout footerRow) {
    this.row = row;
    this.titleText = titleText;
    this.summaryText = summaryText;
    this.footerRow = footerRow;
  }
}
