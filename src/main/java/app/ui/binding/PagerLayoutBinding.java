/*
 * Holds a paged screen's toolbar and view pager, plus frames for header and bottom content.
 * Constructor arguments run header, bottom, toolbar, pager, and are stored unchecked.
 */
package app.ui.binding;

import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

public final class PagerLayoutBinding {
  public final FrameLayout bottomContainer;

  public final FrameLayout headerContainer;

  public final ViewPager2 pager;

  public final Toolbar toolbar;

  public PagerLayoutBinding(FrameLayout headerContainer,
      FrameLayout bottomContainer, Toolbar toolbar,
      ViewPager2 pager) {
    this.headerContainer = headerContainer;
    this.bottomContainer = bottomContainer;
    this.toolbar = toolbar;
    this.pager = pager;
  }
}
