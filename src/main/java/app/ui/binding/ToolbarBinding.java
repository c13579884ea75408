/*
 * Pairs a coordinator layout with a toolbar and stores both constructor references as given,
 * without checks.
 */
package app.ui.binding;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class ToolbarBinding {
  public final CoordinatorLayout coordinator;

  public final Toolbar toolbar;

  public ToolbarBinding(CoordinatorLayout coordinator, Toolbar toolbar) {
    this.coordinator = coordinator;
    this.toolbar = toolbar;
  }
}
