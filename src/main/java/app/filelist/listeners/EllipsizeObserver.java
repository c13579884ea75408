/*
 * Observes the file-name truncation setting. It stores each new TextUtils.TruncateAt in the file
 * list adapter's nameEllipsize and then calls adapter.a_4.d with 0, adapter.x() and
 * FileListAdapter.PAYLOAD_UPDATE.
 */
package app.filelist.listeners;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.renroro.farchiver.android.filelist.FileListFragment;

import kotlin.jvm.internal.Intrinsics;

final public class EllipsizeObserver implements Observer {
    public final FileListFragment fragment;

    public EllipsizeObserver(FileListFragment fileListFragment) {
        this.fragment = fileListFragment;
    }

    @Override
    public final void onChanged(final Object obj) {
        FileListFragment fileListFragment = this.fragment;
        // A value of another type throws ClassCastException. A null value passes the cast and is
        // rejected by the check below.
        final TextUtils.TruncateAt truncateAt = (TextUtils.TruncateAt) obj;
        Intrinsics.checkNotNullParameter(fileListFragment, "this$0");
        Intrinsics.checkNotNullExpressionValue(truncateAt, "it");
        FileListAdapter adapter = fileListFragment.adapter;
        // The fragment's adapter must be initialized before the first update arrives; otherwise
        // Kotlin's uninitialized-property exception is thrown.
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        Intrinsics.checkNotNullParameter(truncateAt, "value");
        adapter.nameEllipsize = truncateAt;
        adapter.a_4.d(0, adapter.x(), FileListAdapter.PAYLOAD_UPDATE);
    }
}
