/*
 * Groups the views of a scrolling archive list that has a swipe-to-refresh layout and a progress
 * bar, so screen code can reach them as final fields. The constructor only stores what it is given
 * and checks nothing, so each field is non-null only if the caller passed a non-null view.
 */
package app.ui.binding;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.ThemedSwipeRefreshLayout;

public final class ArchiveListBinding {
  public final LinearLayout container;

  public final ProgressBar progressBar;

  public final FrameLayout root;

  public final NestedScrollView scrollView;

  public final ThemedSwipeRefreshLayout swipeRefresh;

  public final TextView title;

  public ArchiveListBinding(FrameLayout root, TextView title,
      LinearLayout container, ProgressBar progressBar,
      NestedScrollView scrollView, ThemedSwipeRefreshLayout swipeRefresh) {
    this.root = root;
    this.title = title;
    this.container = container;
    this.progressBar = progressBar;
    this.scrollView = scrollView;
    this.swipeRefresh = swipeRefresh;
  }
}
