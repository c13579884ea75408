/*
 * On click, navigates the file list fragment to the navigation target its view model currently
 * reports.
 */
package app.filelist.listeners;

import android.view.View;

import com.renroro.farchiver.android.filelist.FileListFragment;

import kotlin.jvm.internal.Intrinsics;

final public class FileListRefreshListener implements View.OnClickListener {
    public final FileListFragment fragment;

    public FileListRefreshListener(FileListFragment fileListFragment) {
        this.fragment = fileListFragment;
    }

    @Override
    public final void onClick(View view) {
        FileListFragment fileListFragment = this.fragment;
        Intrinsics.checkNotNullParameter(fileListFragment, "this$0");
        fileListFragment.navigateTo(fileListFragment.getViewModel().getNavigationTarget());
    }
}
