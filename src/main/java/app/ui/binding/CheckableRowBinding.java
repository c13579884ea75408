/*
 * Pairs a row's root frame with a check box and stores both constructor arguments unchanged.
 */
package app.ui.binding;

import android.widget.CheckBox;
import android.widget.FrameLayout;

public final class CheckableRowBinding {
  public final CheckBox checkBox;

  public final FrameLayout root;

  public CheckableRowBinding(FrameLayout root, CheckBox checkBox) {
    this.root = root;
    this.checkBox = checkBox;
  }
}
