// Stand-in for androidx.recyclerview's LinearLayoutManager: the vertical list RecyclerView always is.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }
}
