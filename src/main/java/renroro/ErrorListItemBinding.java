/*
 * Inflates one error list row and keeps its index and message text views, found by id once, for
 * whoever fills the row.
 */
package renroro;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ekia.files.farchiver.R;

/** The views of R.layout.error_list_item. */
public final class ErrorListItemBinding {
    public final View root;
    public final TextView indexText;
    public final TextView messageText;

    private ErrorListItemBinding(View root) {
        this.root = root;
        indexText = root.findViewById(R.id.index_text);
        messageText = root.findViewById(R.id.message_text);
    }

    public static ErrorListItemBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent, so root stays detached until it is placed.
        return new ErrorListItemBinding(inflater.inflate(R.layout.error_list_item, null, false));
    }
}
