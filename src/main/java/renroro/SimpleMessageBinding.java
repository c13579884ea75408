/*
 * Inflates the simple_message layout once and looks up its title, message, path, no-ask row and
 * checkbox views. Callers then reach those views as final fields instead of calling findViewById
 * themselves.
 */
package renroro;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ekia.files.farchiver.R;

/** The views of R.layout.simple_message. */
public final class SimpleMessageBinding {
    public final View root;
    public final TextView titleView;
    public final TextView messageView;
    public final TextView pathView;
    public final View rowNoAsk;
    public final CheckBox checkBox;

    /**
     * Each lookup returns null for an id that the layout does not contain.
     */
    private SimpleMessageBinding(View root) {
        this.root = root;
        titleView = root.findViewById(R.id.title_view);
        messageView = root.findViewById(R.id.message_view);
        pathView = root.findViewById(R.id.path_view);
        rowNoAsk = root.findViewById(R.id.row_no_ask);
        checkBox = root.findViewById(R.id.check_box);
    }

    public static SimpleMessageBinding inflate(LayoutInflater inflater) {
        // The layout is inflated with no parent and is not attached, so the caller decides where
        // root goes.
        return new SimpleMessageBinding(inflater.inflate(R.layout.simple_message, null, false));
    }
}
