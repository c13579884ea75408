// Stand-in for Glide's GifDrawable: the decoded image (an animated one plays), drawn
// turned clockwise by its rotation.
package renroro;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * Wraps any decoded drawable and rotates it on the canvas at draw time, swapping intrinsic width
 * and height for quarter turns; Glide's GifDrawable instead plays frames from its own GIF decoder.
 */
public final class GifDrawable extends DrawableWrapper implements Animatable {
    private final int degrees;

    GifDrawable(Drawable drawable, int degrees) {
        super(drawable);
        this.degrees = (degrees % 360 + 360) % 360;
    }

    private boolean sideways() {
        return degrees == 90 || degrees == 270;
    }

    @Override
    public int getIntrinsicWidth() {
        return sideways() ? super.getIntrinsicHeight() : super.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return sideways() ? super.getIntrinsicWidth() : super.getIntrinsicHeight();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        int width = sideways() ? bounds.height() : bounds.width();
        int height = sideways() ? bounds.width() : bounds.height();
        getDrawable().setBounds(bounds.centerX() - width / 2, bounds.centerY() - height / 2,
                bounds.centerX() - width / 2 + width, bounds.centerY() - height / 2 + height);
    }

    @Override
    public void draw(Canvas canvas) {
        int saved = canvas.save();
        canvas.rotate(degrees, getBounds().exactCenterX(), getBounds().exactCenterY());
        getDrawable().draw(canvas);
        canvas.restoreToCount(saved);
    }

    @Override
    public void start() {
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).start();
        }
    }

    @Override
    public void stop() {
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).stop();
        }
    }

    @Override
    public boolean isRunning() {
        return getDrawable() instanceof Animatable && ((Animatable) getDrawable()).isRunning();
    }
}
