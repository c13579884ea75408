/*
 * Inflates the error list dialog layout and keeps its path text and error RecyclerView as final
 * fields, each found by id once.
 */
package renroro;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ekia.files.farchiver.R;

/** The views of R.layout.error_list_dialog. */
public final class ErrorListDialogBinding {
    public final View root;
    public final TextView pathText;
    public final RecyclerView errorList;

    private ErrorListDialogBinding(View root) {
        this.root = root;
        pathText = root.findViewById(R.id.path_text);
        errorList = root.findViewById(R.id.error_list);
    }

    public static ErrorListDialogBinding inflate(LayoutInflater inflater) {
        // No parent is given, so root comes back detached for the caller to place.
        return new ErrorListDialogBinding(inflater.inflate(R.layout.error_list_dialog, null, false));
    }
}
