/*
 * Holds two navigation list views as one unit. The constructor stores both as given, with no null
 * checks and no root view.
 */
package app.ui.binding;

import com.renroro.farchiver.android.navigation.NavigationRecyclerView;

public final class DualListBinding {
  public final NavigationRecyclerView primaryList;

  public final NavigationRecyclerView secondaryList;

  public DualListBinding(NavigationRecyclerView primaryList,
      NavigationRecyclerView secondaryList) {
    this.primaryList = primaryList;
    this.secondaryList = secondaryList;
  }
}
