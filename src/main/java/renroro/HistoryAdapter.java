/*
 * Adapts a list of folder paths to a list view and also acts as that view's click listener.
 * setHistory swaps the list and refreshes the view, getView fills one two-line platform row per
 * path, and onItemClick passes the tapped path to the listener given through setListener.
 */
package renroro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

/** The visited folders as rows (name, and the full path when asked); a tap picks the folder. */
public class HistoryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private final Context context;
    private final boolean showFullPath;
    private List<String> history = Collections.emptyList();
    /**
     * Stays null until setListener is called; taps are ignored while it is null.
     */
    private PathSelectionListener listener;

    public HistoryAdapter(Context context, boolean showFullPath) {
        this.context = context;
        this.showFullPath = showFullPath;
    }

    public void setListener(PathSelectionListener listener) {
        this.listener = listener;
    }

    /** Shows the list; null shows none. */
    public void setHistory(List<String> history) {
        this.history = history == null ? Collections.emptyList() : history;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return history.size();
    }

    @Override
    public String getItem(int position) {
        return history.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is only the position, so it does not follow a path when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given, and a new one is inflated only otherwise, so
        // both text views exist either way.
        View view = convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        String path = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(PathUtil.getFileName(path));
        ((TextView) view.findViewById(android.R.id.text2)).setText(showFullPath ? path : "");
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // Taps from this list always pass false as the second argument.
            listener.onPathSelected(getItem(position), false);
        }
    }
}
