/*
 * Reserves a strip below every RecyclerView item and fills it with the paint's colour. The size is
 * converted from dp each time it is used, so a later setSize is picked up on the next layout and
 * draw.
 */
package renroro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A line of one colour under each list item; its size is in dp. */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final float density;
    private int size;

    public DividerDecoration(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setSize(int size) {
        this.size = size;
    }

    private int sizePx() {
        // Rounded to whole pixels: size 1 at density 2.75 gives 3 px, and the default size 0 gives
        // no strip at all.
        return Math.round(size * density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, sizePx());
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + sizePx(), paint);
        }
    }
}
