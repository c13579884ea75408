/*
 * Wraps a single root frame layout, stored exactly as passed to the constructor.
 */
package app.ui.binding;

import android.widget.FrameLayout;

public final class RootBinding {
  public final FrameLayout root;

  public RootBinding(FrameLayout root) {
    this.root = root;
  }
}
