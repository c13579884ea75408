// Stand-in for Glide's RequestListener (minified pk1): told whether a load failed (g) or is ready (j);
// true means the listener has handled it and the target is left alone.
package renroro;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

public interface pk1<R> {
    boolean g(@Nullable GlideException e, Object model, Target<R> target, boolean isFirstResource);

    boolean j(R resource, Object model, Target<R> target, DataSource dataSource, boolean isFirstResource);
}
