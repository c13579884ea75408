/*
 * Reacts to each load state of the file list and updates the toolbar subtitle, the refresh
 * spinner, the central progress view, the error text, the empty view and the adapter contents. A
 * Failure shows an error subtitle. A Success, or a Loading update during a search, shows directory
 * and file counts. Any other Loading update shows a loading subtitle. The throwable of a Failure
 * goes to a toast when items are already listed and to the error text when none are. On Success,
 * the saved scroll state for the current trail entry is restored once. An access-denied failure on
 * a local path without storage permission replaces the error text with permission tips.
 */
package app.filelist.listeners;

import android.os.Parcelable;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.extensions.Extensions;
import app.permission.check.PermissionChecks;
import app.settings.Settings;
import app.util.Failure;
import app.util.Loading;
import app.util.Stateful;
import app.util.Success;
import app.util.UiUtils;

import com.ekia.files.farchiver.R;
import com.renroro.farchiver.android.file.FileItem;
import com.renroro.farchiver.android.filelist.FileListFragment;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import java8.nio.file.AccessDeniedException;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

final public class FileListUpdateObserver implements Observer {
    public final FileListFragment fragment;

    public FileListUpdateObserver(FileListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        FileListFragment fileListFragment = this.fragment;
        Stateful stateful = (Stateful) obj;
        // Used only by the final permission check, which works on a copy of this array.
        String[] permissions = FileListFragment.STORAGE_PERMISSIONS;
        Intrinsics.checkNotNullParameter(fileListFragment, "this$0");
        Intrinsics.checkNotNullExpressionValue(stateful, "it");
        // The value may be null, for example during a load that has no items yet. Later branches
        // treat null and an empty list alike as having no items.
        List<FileItem> list = (List) stateful.getValue();
        // Search state comes from the view model. A null value fails the check below.
        SearchState searchState = (SearchState) Extensions.getValueCompat(fileListFragment.getViewModel().searchStateLiveData);
        Intrinsics.checkNotNullExpressionValue(searchState, "_searchStateLiveData.valueCompat");
        boolean isSearching = searchState.isSearching;
        boolean isFailure = stateful instanceof Failure;
        if (isFailure) {
            FileListFragment.Binding binding = fileListFragment.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding.toolbar.setSubtitle(R.string.error);
        } else if (!(stateful instanceof Loading) || isSearching) {
            FileListFragment.Binding binding2 = fileListFragment.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            Toolbar toolbar = binding2.toolbar;
            Intrinsics.checkNotNull(list);
            Iterator<FileItem> iterator = list.iterator();
            int directoryCount = 0;
            while (iterator.hasNext()) {
                // The count increments only for directories. A count that wraps below zero throws
                // instead of producing a negative file count.
                if (iterator.next().getAttributes().isDirectory() && (directoryCount = directoryCount + 1) < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
            // Everything that is not a directory counts as a file. For example, 5 items with 3
            // directories give 2 files.
            int fileCount = list.size() - directoryCount;
            String directoryCountText = directoryCount > 0 ? UiUtils.getQuantityString(fileListFragment, R.plurals.file_list_subtitle_directory_count_format, directoryCount, directoryCount) : null;
            String fileCountText = fileCount > 0 ? UiUtils.getQuantityString(fileListFragment, R.plurals.file_list_subtitle_file_count_format, fileCount, fileCount) : null;
            String subtitle;
            // Both texts non-empty are joined with the separator string. Only one non-empty is
            // used alone. Neither gives the empty string resource. For example, 0 directories and
            // 4 files show only the file count text.
            if ((directoryCountText == null || directoryCountText.length() == 0) || (fileCountText == null || fileCountText.length() == 0)) {
                if (!(directoryCountText == null || directoryCountText.length() == 0)) {
                    subtitle = directoryCountText;
                } else if (fileCountText == null || fileCountText.length() == 0) {
                    subtitle = fileListFragment.getString(R.string.empty);
                    Intrinsics.checkNotNullExpressionValue(subtitle, "getString(R.string.empty)");
                } else {
                    subtitle = fileCountText;
                }
            } else {
                subtitle = directoryCountText + fileListFragment.getString(R.string.file_list_subtitle_separator) + fileCountText;
            }
            toolbar.setSubtitle(subtitle);
        } else {
            FileListFragment.Binding binding3 = fileListFragment.binding;
            if (binding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding3.toolbar.setSubtitle(R.string.loading);
        }
        // False for both a null list and an empty list.
        boolean hasItems = list != null && !list.isEmpty();
        FileListFragment.Binding binding4 = fileListFragment.binding;
        if (binding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        SwipeRefreshLayout swipeRefreshLayout = binding4.swipeRefreshLayout;
        boolean isLoading = stateful instanceof Loading;
        // The swipe spinner shows while loading only if content is already listed or a search is
        // running. The central progress view below covers the opposite case, so at most one of
        // them is visible.
        swipeRefreshLayout.setRefreshing(isLoading && (hasItems || isSearching));
        FileListFragment.Binding binding5 = fileListFragment.binding;
        if (binding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        UiUtils.fadeToVisibility(binding5.progress, isLoading && !hasItems && !isSearching, false, false, 6);
        FileListFragment.Binding binding6 = fileListFragment.binding;
        if (binding6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // The error text is visible only for a failure with nothing listed. When items exist, the
        // failure goes to a toast further down.
        UiUtils.fadeToVisibility(binding6.errorText, isFailure && !hasItems, false, false, 6);
        FileListFragment.Binding binding7 = fileListFragment.binding;
        if (binding7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // The click listener is reassigned on every update, whatever the state.
        binding7.errorText.setOnClickListener(ProgressState.INSTANCE);
        Failure failure;
        if (isFailure) {
            failure = (Failure) stateful;
        } else {
            failure = null;
        }
        Throwable throwable;
        if (failure == null) {
            throwable = null;
        } else {
            throwable = failure.throwable;
        }
        // Only a Failure can supply a throwable here. A Failure whose throwable is null skips the
        // reporting entirely.
        if (throwable != null) {
            throwable.printStackTrace();
            if (hasItems) {
                UiUtils.showToast(fileListFragment, throwable.toString(), 0, 2);
            } else {
                FileListFragment.Binding binding8 = fileListFragment.binding;
                if (binding8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                binding8.errorText.setText(throwable.toString());
            }
        }
        FileListFragment.Binding binding9 = fileListFragment.binding;
        if (binding9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        View emptyView = binding9.emptyView;
        boolean isSuccess = stateful instanceof Success;
        UiUtils.fadeToVisibility(emptyView, isSuccess && !hasItems, false, false, 6);
        // A non-null list refreshes through the fragment. A null list clears the adapter, rereads
        // the list option from Settings.FILE_LIST_OPTION, sets an empty list and notifies the
        // adapter.
        if (list != null) {
            fileListFragment.refreshFileList();
        } else {
            FileListAdapter adapter = fileListFragment.adapter;
            if (adapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
            adapter.clearItems();
            adapter.listOption = Extensions.getValueCompat(Settings.FILE_LIST_OPTION).booleanValue();
            adapter.itemList.setAll(EmptyList.INSTANCE);
            adapter.notifyItemsChanged();
        }
        // Scroll restoration runs only on Success. Clearing the slot means later updates for the
        // same entry leave the scroll position alone.
        if (isSuccess) {
            TrailData trailData = (TrailData) Extensions.getValueCompat(fileListFragment.getViewModel().trailLiveData);
            // Take the saved scroll state of the current entry once and clear it.
            Parcelable savedState = trailData.scrollStates.set(trailData.currentIndex, null);
            if (savedState != null) {
                FileListFragment.Binding binding10 = fileListFragment.binding;
                if (binding10 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                RecyclerView.LayoutManager layoutManager = binding10.recyclerView.getLayoutManager();
                Intrinsics.checkNotNull(layoutManager);
                layoutManager.onRestoreInstanceState(savedState);
            }
        }
        // This applies only to AccessDeniedException on a local path, and only when the storage
        // permissions are missing. It overwrites the throwable text set above, which matters only
        // when no items are listed and the error text is visible.
        if (throwable != null && (throwable instanceof AccessDeniedException) && Extensions.isLocalPath(fileListFragment.getViewModel().getCurrentPath())) {
            String[] permissionsCopy = Arrays.copyOf(permissions, permissions.length);
            if (!PermissionChecks.hasPermissions(fileListFragment.l0(), permissionsCopy)) {
                FileListFragment.Binding binding11 = fileListFragment.binding;
                if (binding11 != null) {
                    binding11.errorText.setText(fileListFragment.getString(R.string.storage_permission_deny_tips));
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            }
        }
    }
}
