// Stand-in for Glide's Target: the ImageView a load goes into.
package renroro;

import android.widget.ImageView;

public final class Target<R> {
    final ImageView view;

    Target(ImageView view) {
        this.view = view;
    }
}
