/*
 * On click, posts a fragment result under "archive_progress" with "cancel" set to true.
 * ProgressShowListener attaches it to the progress dialog's negative button. It does not dismiss
 * the dialog, so closing it is left to whoever receives the result.
 */
package app.ui.dialog;

import android.view.View;

import androidx.core.os.BundleKt;
import androidx.fragment.app.FragmentKt;

import kotlin.Pair;

public final class RunInBackgroundClickListener implements View.OnClickListener {
    public final ArchiveProgressDialog owner;

    public RunInBackgroundClickListener(ArchiveProgressDialog archiveProgressDialog) {
        this.owner = archiveProgressDialog;
    }

    @Override
    public final void onClick(View view) {
        ArchiveProgressDialog archiveProgressDialog = this.owner;
        FragmentKt.setFragmentResult(archiveProgressDialog, "archive_progress",
                BundleKt.bundleOf(new Pair<>("cancel", Boolean.TRUE)));
    }
}
