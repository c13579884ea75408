// Stand-in for Glide's Target (minified ty1): the ImageView a load goes into.
package renroro;

import android.widget.ImageView;

public final class ty1<R> {
    final ImageView view;

    ty1(ImageView view) {
        this.view = view;
    }
}
