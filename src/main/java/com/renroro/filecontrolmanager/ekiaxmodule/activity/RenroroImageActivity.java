/*
 * Full-screen image viewer that pages through the images around the one named in the launching
 * intent. onCreate resolves that Uri: it normalizes it, switches gallery paths to the MediaStore
 * images collection, and replaces a directory with its first visible image. It also works out
 * read-only status, wires the views, hides the controls and starts loadImage on a background
 * thread. loadImage builds the ImageSet and posts showImage or an error back to the UI thread. A
 * ViewPager2 and a horizontal thumbnail strip share the `position` field, kept in step by the
 * page-change callback. The bars auto-hide after 3 s through `handler`, and `paused` blocks
 * showing them outside the resumed state.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.ekia.files.farchiver.R;
import com.renroro.filecontrolmanager.MainActivity;
import com.renroro.filecontrolmanager.ui.view.RenroroMenuScrollView;
import com.renroro.filecontrolprovider.error.FileProviderException;

import renroro.AppSettings;
import app.base.BaseActivity;
import renroro.DefaultFileSorter;
import renroro.DeviceUtils;
import renroro.FileActions;
import renroro.FileEntry;
import renroro.FileFilterChain;
import renroro.FileManager;
import renroro.FileSorter;
import renroro.GalleryAdapter;
import renroro.HiddenFileFilter;
import renroro.IconUtils;
import renroro.ImagePagerAdapter;
import renroro.ImageItem;
import renroro.ImageSet;
import renroro.ImageSets;
import renroro.MainThreadRunner;
import renroro.MenuItemModel;
import renroro.MimeUtils;
import renroro.PageSelectListener;
import renroro.PathUtil;
import renroro.ContextHelper;
import renroro.SortSpec;
import renroro.StringUtil;
import renroro.ToastUtil;
import renroro.VersionUtils;

import java.util.List;

public class RenroroImageActivity extends BaseActivity {
    /**
     * Normalized intent Uri; onCreate may replace it with the first image of a directory or with
     * the MediaStore images collection before createImageSet reads it.
     */
    private Uri imageUri;
    /**
     * Full intent data string for non-file schemes, but only the path for file or scheme-less
     * Uris; used as a fallback match, as the navigation path for local files and as the base for
     * the hidden-file directory.
     */
    private String originalPath;
    private GalleryAdapter galleryAdapter;
    private ImagePagerAdapter pagerAdapter;
    private TextView directoryText;
    private TextView nameText;
    @Nullable
    protected View returnButton;
    @Nullable
    protected View menuButton;
    protected ViewPager2 viewPager;
    private View titleBar;
    private View bottomBar;
    private RecyclerView galleryPreview;
    private FrameLayout galleryContainer;
    /**
     * Created only for local or external-storage paths and stays null otherwise; the directory
     * scan in onCreate treats null as accept-all.
     */
    private FileFilterChain fileFilter;
    /**
     * Drops the delete and rename entries from the menu; stays false when none of the three path
     * checks in onCreate match.
     */
    private boolean readOnly;
    /**
     * Starts true so showControls and toggleControls do nothing until onResume has run.
     */
    private boolean paused = true;
    private long lastKeyTime;
    private boolean controlsVisible = true;
    /**
     * Built during activity construction on the main thread, so hideMenuTask and other posted work
     * run on the UI thread.
     */
    private final Handler handler = new Handler();
    private RenroroMenuScrollView menuView;
    Animation showAnimation;
    Animation hideAnimation;
    private boolean created;
    @Nullable
    private ImageSet imageSet = new ImageSets.EmptyImageSet();
    /**
     * Stays -1 until the first onPageSelected, so menu actions before that look up index -1.
     */
    protected int position = -1;

    /**
     * Fires 3 s after the last scheduleAutoHide; an open menu keeps the bars on screen.
     */
    private final Runnable hideMenuTask = new Runnable() {
        @Override
        public void run() {
            if (!isMenuVisible(menuView)) {
                hideControls();
            }
        }
    };
    /**
     * Passed to FileActions.delete as the action to run; it reads position and the item before
     * starting the worker thread, so a page change during deletion does not change which index is
     * removed.
     */
    public Runnable deleteTask = new Runnable() {
        @Override
        public void run() {

            final int index = position;
            final ImageItem item = imageSet.getItem(index);
            new Thread() {
                @Override
                public void run() {
                    // The delete itself runs off the UI thread; only success touches views,
                    // through runOnUiThread, while failure shows the file name with a message.
                    if (imageSet.delete(index)) {
                        RenroroImageActivity.this.runOnUiThread(() -> deleteCurrent());
                    } else {
                        ToastUtil.show(RenroroImageActivity.this, PathUtil.getFileName(item.getPath())
                                + " " + getString(R.string.vw), Toast.LENGTH_LONG);
                    }
                }

                // Runs on the UI thread after the set shrank. Example: five images, index 4
                // deleted, newCount is 4 and position 4 is clamped to 3; deleting the only image
                // finishes the activity.
                private void deleteCurrent() {
                    int newCount = imageSet.getCount();
                    if (newCount == 0) {
                        finish();
                        return;
                    } else {
                        // The pager and the strip are both brought in line with the shrunken set
                        // before the page is reselected.
                        pagerAdapter.reload();
                        galleryAdapter.removeItem(index);
                        if (position >= newCount) {
                            position = newCount - 1;
                        }
                        // Items from position to the end shifted down one place, so that whole
                        // range is refreshed.
                        galleryAdapter.notifyItemRangeChanged(position, galleryAdapter.getTotalCount());
                        viewPager.setCurrentItem(position, false);
                        updateTitle(position);
                    }
                }
            }.start();
        }
    };

    /**
     * Called from loadImage on the background thread; rebuilds imageSet from imageUri and returns
     * the start item, or null when the Uri is missing or no item matches, which leads to
     * showErrorAndFinish.
     */
    private ImageItem getCurrentItem() {
        if (imageUri == null) {
            return null;
        }
        imageSet = createImageSet(imageUri);
        ImageItem item;
        // 只有MediaStoreUri场景，才默认显示第一张图片，否则根据url匹配
        if (isMediaStoreUri(imageUri) && imageSet.getCount() > 0) {
            item = imageSet.getItem(0);
        } else {
            item = imageSet.findItem(imageUri);
            // imageUri was normalized, so the set may only recognise the raw intent path kept in
            // originalPath.
            if (item == null && originalPath != null) {
                item = imageSet.findItem(Uri.parse(originalPath));
            }
        }
        return item;
    }


    /**
     * Content Uris are read through the content resolver; every other scheme is listed through
     * FileManager with a sorter and the hidden-file filter.
     */
    private ImageSet createImageSet(@NonNull Uri uri) {
        ImageSet set;
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            set = ImageSets.fromContentUri(getContentResolver(), uri, 1);
        } else {
            String dir = getIntent().getStringExtra("view_from");
            FileSorter sorter;
            // When the "view_from" extra names a directory, its saved sort order is used;
            // otherwise the sorter is looked up by path, with DefaultFileSorter as the last
            // fallback.
            if (!TextUtils.isEmpty(dir)) {
                final SortSpec.Builder sortSpec = SortSpec.create(dir, AppSettings.getInstance().getSortOrder(dir));
                sorter = AppSettings.getInstance().getSorter(sortSpec);
            } else {
                sorter = AppSettings.getInstance().getSorterForPath(uri.toString());
            }
            if (sorter == null) {
                sorter = new DefaultFileSorter(true);
            }
            String navigatePath = uri.toString();
            // For local paths the set navigates by the raw intent path rather than the normalized
            // Uri string.
            if (PathUtil.isLocalPath(imageUri.toString())) {
                navigatePath = originalPath;
            }
            // The helper is only created on Lollipop and later; older devices pass null.
            ContextHelper context = VersionUtils.getSdkInt() >= Build.VERSION_CODES.LOLLIPOP ? new ContextHelper(this) : null;
            String rootUri = null;
            // A file Uri contributes its bare path as the root, while any other scheme contributes
            // the full Uri string.
            if ("file".equals(uri.getScheme())) {
                rootUri = uri.getPath();
            } else {
                rootUri = uri.toString();
            }
            set = ImageSets.fromPath(FileManager.getInstance(this), rootUri, navigatePath, fileFilter, sorter, context);
        }
        return set;
    }

    /**
     * Fades the menu from full to 0.1 alpha over 150 ms using one lazily built, reused animation;
     * the menu button icon is reset when the fade ends.
     */
    private void hideMenu(final RenroroMenuScrollView menuView) {
        if (hideAnimation == null) {
            hideAnimation = new AlphaAnimation(1F, 0.1F);
            hideAnimation.setDuration(150);
            hideAnimation.setInterpolator(new AccelerateInterpolator());
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ((ImageView) menuButton.findViewById(R.id.icon)).setImageResource(R.drawable.ns);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        hideAnimation.start();
        menuView.setAnimation(hideAnimation);
        menuView.setVisibility(View.INVISIBLE);
        // The menu is already invisible here, so scheduleAutoHide posts hideMenuTask instead of
        // skipping it.
        scheduleAutoHide();
    }

    private boolean isMenuVisible(@Nullable final RenroroMenuScrollView menuView) {
        return menuView != null && menuView.getVisibility() == View.VISIBLE;
    }

    /**
     * Closes an open menu first; INVISIBLE keeps the bars' layout space so they reappear without
     * relayout.
     */
    private void hideControls() {
        if (isMenuVisible(menuView)) {
            hideMenu(menuView);
        }
        controlsVisible = false;
        titleBar.setVisibility(View.INVISIBLE);
        bottomBar.setVisibility(View.INVISIBLE);
        galleryContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the menu lazily on first opening; returns true when it ends up shown and false when
     * it was hidden.
     */
    private boolean toggleMenu() {
        if (isMenuVisible(menuView)) {
            hideMenu(menuView);
            return false;
        } else {
            if (menuView == null) {
                buildMenu();
            }
            showMenu(menuView);
        }
        return true;
    }

    /**
     * Exact equality with the images collection Uri; a Uri of a single image under it does not
     * match.
     */
    private boolean isMediaStoreUri(Uri uri) {
        return uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * Entries are added once, on first opening; permission and readOnly are evaluated for the page
     * shown at that moment and are reused for later pages.
     */
    private void buildMenu() {
        menuView = findViewById(R.id.extra_edit_scroll);
        menuView.setShowIcon(true);
        menuView.dismissMenu();
        boolean hasReadPermission = false;
        // Any exception, such as position still -1 or a null item, leaves the permission false and
        // so drops delete and rename.
        try {
            hasReadPermission = FileActions.hasPermission(imageSet.getItem(position).getUri());
        } catch (Exception e) {
        }
        // Delete cancels the pending hide and shows the bars with a fresh timer, then hands
        // deleteTask to FileActions.delete.
        if (!readOnly && hasReadPermission) {
            menuView.showMenu(new MenuItemModel(IconUtils.getDrawable(R.drawable.n9), getString(R.string.ai)),
                    new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            handler.removeCallbacks(hideMenuTask);
                            showControls();
                            scheduleAutoHide();
                            ImageItem item = imageSet.getItem(position);
                            if (item != null) {
                                FileActions.delete(RenroroImageActivity.this, deleteTask, item);
                                hideMenu(menuView);
                            }
                            return true;
                        }
                    });
        }

        menuView.showMenu(new MenuItemModel(IconUtils.getDrawable(R.drawable.oe),
                        getString(R.string.b7)),
                new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        ImageItem item = imageSet.getItem(position);
                        if (item != null) {
                            // Rotates the current item by 90 degrees and reloads only that page.
                            item.rotate(90);
                            pagerAdapter.reloadItem(position);
                            hideMenu(menuView);
                        }
                        return true;
                    }
                });

        // Share, rename and details all pass the current item and its Uri to FileActions and then
        // close the menu; a null item leaves the menu open.
        menuView.showMenu(new MenuItemModel(IconUtils.getDrawable(R.drawable.om),
                        getString(R.string.a0p)),
                new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        ImageItem item = imageSet.getItem(position);
                        if (item != null) {
                            Uri uri = item.getUri();
                            FileActions.share(RenroroImageActivity.this, uri, item);
                            hideMenu(menuView);
                        }
                        return true;
                    }
                });
        if (!readOnly && hasReadPermission) {
            menuView.showMenu(new MenuItemModel(IconUtils.getDrawable(R.drawable.oo),
                            getString(R.string.bd)),
                    new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            ImageItem item = imageSet.getItem(position);
                            if (item != null) {
                                Uri uri = item.getUri();
                                FileActions.rename(RenroroImageActivity.this, uri, item);
                                hideMenu(menuView);
                            }
                            return true;
                        }
                    }
            );
        }
        menuView.showMenu(new MenuItemModel(IconUtils.getDrawable(R.drawable.o9),
                        getString(R.string.gs)),
                new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        ImageItem item = imageSet.getItem(position);
                        if (item != null) {
                            Uri uri = item.getUri();
                            FileActions.showDetails(RenroroImageActivity.this, uri, item, handler);
                            hideMenu(menuView);
                        }
                        return true;
                    }
                });
    }

    /**
     * Thumbnail taps jump the pager without animation; the page callback then moves the strip
     * selection and title.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupGallery(final ImageSet set) {
        galleryPreview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        galleryAdapter = new GalleryAdapter(set, new PageSelectListener() {
            @Override
            public void onPageSelect(int position) {
                viewPager.setCurrentItem(position, false);
                scheduleAutoHide();
            }
        });
        galleryPreview.setAdapter(galleryAdapter);
        galleryPreview.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int itemPosition = parent.getChildAdapterPosition(view);
                // Every thumbnail gets the en spacing on both sides, except that the first item's
                // left and the last item's right use eo. With three items, item 0 gets eo on the
                // left and item 2 eo on the right.
                outRect.left = outRect.right = DeviceUtils.getDimension(RenroroImageActivity.this, R.dimen.en);
                if (itemPosition == 0) {
                    outRect.left = DeviceUtils.getDimension(RenroroImageActivity.this, R.dimen.eo);
                }
                if (itemPosition == set.getCount() - 1) {
                    outRect.right = DeviceUtils.getDimension(RenroroImageActivity.this, R.dimen.eo);
                }

            }
        });
        galleryPreview.setOnTouchListener((View v, MotionEvent event) -> onGalleryTouch(v, event));
    }

    /**
     * Each touch restarts the hide timer; returning false lets the RecyclerView keep scrolling.
     */
    private boolean onGalleryTouch(View v, MotionEvent event) {
        scheduleAutoHide();
        return false;
    }

    private void onReturnClick(View v) {
        finish();
    }

    private void onMenuClick(View v) {
        toggleMenu();
    }

    /**
     * The path is appended to the message unless imageUri is the MediaStore collection itself.
     */
    private void showErrorAndFinish() {
        String message = getString(R.string.sf);
        if (!isMediaStoreUri(imageUri)) {
            message += ": " + imageUri.getPath();
        }
        ToastUtil.show(this, message, Toast.LENGTH_LONG);
        finish();
    }

    private void selectPage(int page) {
        viewPager.setCurrentItem(page, false);
    }

    /**
     * Runs on the UI thread; an empty set finishes, otherwise it installs the pager adapter and
     * the strip for the loaded set.
     */
    private void showImage(final @Nullable ImageItem item) {
        if (imageSet.getCount() == 0) {
            finish(); // 图片删除完毕，或者当前是空数据集
            return;
        }
        int initPage = imageSet.indexOf(item);
        viewPager.setVisibility(View.VISIBLE);
        showControls();
        findViewById(R.id.images_building_progress).setVisibility(View.GONE);
        pagerAdapter = new ImagePagerAdapter(this, imageSet);
        viewPager.setAdapter(pagerAdapter);
        // Posted so the page is selected after ViewPager2 takes the new adapter; it also means
        // onPageSelected, which uses galleryAdapter, runs after setupGallery below has created it.
        viewPager.post(() -> selectPage(initPage));
        setupGallery(imageSet);
    }

    /**
     * Runs on the background thread started in onCreate; both outcomes are handed to the UI
     * thread.
     */
    private void loadImage() {
        final ImageItem item = getCurrentItem();
        if (item == null) {
            runOnUiThread(() -> showErrorAndFinish());
        } else {
            runOnUiThread(() -> showImage(item));
        }
    }

    /**
     * Shows a one-based counter, e.g. page 2 of 10 reads "3 / 10"; pages outside the set are
     * ignored.
     */
    private void updateTitle(int page) {
        if (directoryText != null && imageSet != null) {
            if (page >= 0 && page < imageSet.getCount()) {
                directoryText.setText((page + 1) + " / " + imageSet.getCount());
                nameText.setText(imageSet.getItem(page).getTitle());
            }
        }
    }

    /**
     * Does nothing for a missing or empty set; fades in from 0.1 to full over 150 ms with a reused
     * animation.
     */
    private void showMenu(final RenroroMenuScrollView menu) {
        if (imageSet == null || imageSet.isEmpty()) return;
        if (showAnimation == null) {
            showAnimation = new AlphaAnimation(0.1F, 1F);
            showAnimation.setDuration(150);
            showAnimation.setInterpolator(new DecelerateInterpolator());
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        showAnimation.start();
        menu.setAnimation(showAnimation);
        menu.setVisibility(View.VISIBLE);
        // Only the main menu swaps the menu button icon.
        if (menu.equals(menuView)) {
            ((ImageView) menuButton.findViewById(R.id.icon)).setImageResource(R.drawable.viewer_menu_open);
        }
    }

    /**
     * Ignored while paused; it does not start the hide timer itself, so callers that want
     * auto-hide call scheduleAutoHide.
     */
    private void showControls() {
        if (paused) return;
        controlsVisible = true;
        titleBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        galleryContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Three-way switch: an open menu is closed alone, visible bars are hidden, and hidden bars are
     * shown with a new timer.
     */
    public void toggleControls() {
        if (paused) return;
        if (isMenuVisible(menuView)) {
            hideMenu(menuView);
        } else if (controlsVisible) {
            hideControls();
        } else {
            showControls();
            scheduleAutoHide();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 验证
        if (!isActivityValid()) {
            return;
        }
        created = true;
        // Full screen on black so the image area covers the whole window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        setContentView(R.layout.ds);
        new ColorDrawable(Color.BLACK).setAlpha(150);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // Without intent data there is nothing to show.
        if (uri == null) {
            finish();
            return;
        }
        imageUri = PathUtil.normalizeUri(uri);

        if (uri.getScheme() != null && !"file".equals(uri.getScheme())) {
            originalPath = uri.toString();
        } else {
            originalPath = uri.getPath();
        }

        String path = imageUri.getPath();

        // Hidden-file filtering applies only to local or external-storage paths, keyed by the
        // parent directory with a trailing slash added when missing.
        if (PathUtil.isLocalPath(path) || PathUtil.isExternalStoragePath(path)) {
            String baseDir = PathUtil.getParentPath(originalPath);
            if (!baseDir.endsWith("/")) {
                baseDir += "/";
            }
            fileFilter = new FileFilterChain(null);

            // Integer.MAX_VALUE is used when the main activity or its password is unavailable,
            // since any exception is swallowed.
            int passwordHashCode = Integer.MAX_VALUE;
            try {
                passwordHashCode = MainActivity.getInstance().getPassword().hashCode();
            } catch (Exception e) {
            }
            // The "show_hidelist_file" extra set to true skips the hidden-file filter.
            boolean show = intent.getBooleanExtra("show_hidelist_file", false);
            if (!show) {
                final HiddenFileFilter filter = new HiddenFileFilter(baseDir, passwordHashCode);
                fileFilter.addFilter(filter);
            }
        }
        // A non-image path is resolved here: gallery paths become the MediaStore collection, and
        // directories become their first listed non-directory image that passes the filter.
        if (!StringUtil.isImagePath(path)) {
            FileManager fileManager = FileManager.getInstance(this);
            try {
                if (PathUtil.isGalleryPath(path)) {
                    imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if (fileManager.isDirectory(path)) {
                    // find first image in directory
                    boolean found = false;
                    List<FileEntry> list = fileManager.listFiles(path);
                    if (list != null) {
                        for (FileEntry entry : list) {
                            if (!entry.getType().isDirectory() &&
                                    StringUtil.isImagePath(entry.getPath()) &&
                                    (fileFilter == null || fileFilter.accept(entry))) {
                                found = true;
                                imageUri = Uri.parse(entry.getPath());
                                break;
                            }
                        }
                    }
                    // An empty or fully filtered directory ends the activity with the directory
                    // path in the message.
                    if (!found) {
                        String message = getString(R.string.sf);
                        message += ": " + imageUri.getPath();
                        ToastUtil.show(this, message, Toast.LENGTH_LONG);
                        finish();
                        return;
                    }
                }
            } catch (FileProviderException e) {
                // A provider error is only logged; loading continues with imageUri unchanged.
                e.printStackTrace();
            }
        }
        // Checked in order: read-only paths lock editing, mapped paths follow the raw intent path,
        // local paths allow it.
        if (PathUtil.isReadOnlyPath(MimeUtils.toPath(imageUri))) {
            readOnly = true;
        } else if (PathUtil.isMappedPath(MimeUtils.toPath(imageUri))) {
            readOnly = PathUtil.isReadOnlyPath(originalPath);
        } else if (PathUtil.isLocalPath(MimeUtils.toPath(imageUri))) {
            readOnly = false;
        }
        viewPager = findViewById(R.id.view_pager);
        // Every page change, including jumps from the strip, updates position, thumbnail
        // selection, strip scroll and title, and restarts the hide timer.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                RenroroImageActivity.this.position = position;
                galleryAdapter.setSelection(position);
                galleryPreview.smoothScrollToPosition(position);
                updateTitle(position);
                scheduleAutoHide();
            }
        });
        directoryText = findViewById(R.id.image_dir);
        titleBar = findViewById(R.id.image_title_bar);
        bottomBar = findViewById(R.id.image_bottom);
        galleryPreview = findViewById(R.id.gallery_preview);
        galleryContainer = findViewById(R.id.gallery_preview_container);
        nameText = findViewById(R.id.image_name);
        returnButton = findViewById(R.id.menu_return);
        ((ImageView) findViewById(R.id.iv_back)).setImageResource(R.drawable.od);
        returnButton.setFocusable(true);
        returnButton.setOnClickListener((View v) -> onReturnClick(v));
        menuButton = findViewById(R.id.menu_btn);
        menuButton.setFocusable(true);
        menuButton.setOnClickListener((View v) -> onMenuClick(v));
        // Bars start hidden and showImage reveals them once the set is loaded.
        hideControls();
        MainThreadRunner.runInBackground(() -> loadImage());
    }

    @Override
    protected void onDestroy() {
        // If validation failed in onCreate only the superclass teardown runs.
        if (!isActivityValid()) {
            super.onDestroy();
            return;
        }
        // A null token removes every pending callback, so hideMenuTask cannot touch views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        if (imageSet != null) {
            imageSet.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                long time = System.currentTimeMillis();
                long span = time - lastKeyTime;
                if (span < 500) return true;
                lastKeyTime = time;
                if (!controlsVisible) {
                    showControls();
                }
                toggleMenu();
                break;
            case KeyEvent.KEYCODE_BACK:
                if (isMenuVisible(menuView)) {
                    hideMenu(menuView);
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isActivityValid()) {
            return;
        }
        paused = true;
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isActivityValid()) {
            return;
        }
        paused = false;
    }

    /**
     * Each interaction cancels the pending hide and starts a new 3 s countdown, but none is
     * started while the menu is open.
     */
    protected void scheduleAutoHide() {
        handler.removeCallbacks(hideMenuTask);
        if (!isMenuVisible(menuView)) {
            handler.postDelayed(hideMenuTask, 3000); // 3s
        }
    }
}
