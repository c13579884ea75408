/*
 * Switches one container between four child views: a zoomable subsampled image, a GIF image view,
 * a progress view and an error view. Each show or load method makes one of them visible and hides
 * the other three. The container's tag records the current state as a prefix plus the file path,
 * and the two show methods use it to skip repeat calls for the same state and path. Load failures
 * from either the Glide request or the subsampling view are routed into showLoadError. The child
 * references are only filled in by onFinishInflate, so the other methods depend on inflation
 * having finished.
 */
package com.renroro.filecontrolmanager.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.ekia.files.farchiver.R;

import renroro.GifDrawable;
import renroro.GlideRequest;
import renroro.MediaItem;
import renroro.ObjectUtils;
import renroro.PathUtil;
import renroro.RequestListener;
import renroro.Rotate;
import renroro.Target;

public class RenroroGalleryImageViewContainer extends FrameLayout {

    private SubsamplingScaleImageView zoomImageView;
    private ImageView gifImageView;
    private View loadProgressView;
    private View loadErrorView;

    public RenroroGalleryImageViewContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null-tolerant so a layout that lacks one of the four child ids still works with the show and
     * load methods.
     */
    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }


    public void showLoadProgress(final MediaItem item) {
        // Comparing against the tag makes this idempotent per path: a second call for /a.jpg finds
        // tag "load-progress::/a.jpg" and does nothing, while a call for /b.jpg updates the views
        // and the label.
        if (!ObjectUtils.equals("load-progress::" + item.getPath(), getTag())) {
            setViewVisibility(zoomImageView, View.GONE);
            setViewVisibility(gifImageView, View.GONE);
            setViewVisibility(loadProgressView, View.VISIBLE);
            setViewVisibility(loadErrorView, View.GONE);

            // Unlike the visibility calls, this dereferences loadProgressView directly, so the
            // progress child must exist in the layout.
            TextView message = loadProgressView.findViewById(R.id.message);
            if (message != null)
                message.setText(PathUtil.getFileName(item.getPath()));
            setTag("load-progress::" + item.getPath());
        }
    }


    public void showLoadError(final String path) {
        // The same tag guard as showLoadProgress applies, keyed by "load-error::" plus the path,
        // so repeated failures for one path leave the views untouched.
        if (!ObjectUtils.equals("load-error::" + path, getTag())) {

            setViewVisibility(zoomImageView, GONE);
            setViewVisibility(gifImageView, GONE);
            setViewVisibility(loadProgressView, GONE);
            setViewVisibility(loadErrorView, VISIBLE);
            setTag("load-error::" + path);
        }
    }

    /**
     * Shows the GIF view first and then issues an asynchronous Glide GIF request into it, so the
     * GIF view is visible while the request is still loading.
     */
    public void loadGlideImage(MediaItem item, final Uri location) {
        setViewVisibility(gifImageView, VISIBLE);
        setViewVisibility(zoomImageView, GONE);
        setViewVisibility(loadProgressView, GONE);
        setViewVisibility(loadErrorView, GONE);
        try {
            GlideRequest.with(getContext())
                    .asGif()
                    .listener(new RequestListener<GifDrawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                // The failure callback captures location, so the error state is
                                // keyed by the same path the success tag uses.
                                showLoadError(location.getPath());
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        }
                    )
                    .load(location)
                    .transform(new Rotate(item.getOrientation()))
                    .into(gifImageView);
        } catch (IllegalArgumentException e) {

        }
        // The tag is set as soon as the request is issued, not when it completes; because its
        // prefix differs, a later showLoadError for the same path is still not skipped.
        setTag("load-sucess::" + location.getPath());
    }

    public void loadSubsampledImage(final MediaItem item, final Uri uri) {
        setViewVisibility(gifImageView, GONE);
        setViewVisibility(zoomImageView, VISIBLE);
        setViewVisibility(loadProgressView, GONE);
        setViewVisibility(loadErrorView, GONE);
        // Each call installs a fresh listener that captures this call's uri, replacing the
        // previous one, so callbacks refer to the most recent image.
        zoomImageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onReady() {

            }

            @Override
            public void onImageLoaded() {
                // On this path the success tag is only written once the full image has loaded.
                setTag("load-sucess::" + uri.getPath());

            }

            @Override
            public void onPreviewLoadError(Exception e) {

            }

            @Override
            public void onImageLoadError(Exception e) {
                // A full-image load failure switches the container to the error view. Preview and
                // tile errors are left without any handling here.
                showLoadError(uri.getPath());

            }

            @Override
            public void onTileLoadError(Exception e) {

            }

            @Override
            public void onPreviewReleased() {

            }
        });

        // Orientation is set before setImage so the new image is displayed with the item's
        // rotation.
        zoomImageView.setOrientation(item.getOrientation());

        // The extension check is case-sensitive, so ".ICO" goes to the URI branch. The matching
        // files are decoded synchronously on the calling thread from uri.getPath(), which treats
        // the URI path as a file path.
        if (uri.getPath().endsWith(".ico")) {
            Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
            if (bitmap != null) {

                zoomImageView.setImage(ImageSource.bitmap(bitmap));
            } else {
                // decodeFile returns null when the file can't be decoded, which is shown as a load
                // error for that path.
                showLoadError(uri.getPath());
            }

        } else {
            // All other images go through SubsamplingScaleImageView's own URI loading, whose
            // outcome arrives in the listener above.
            zoomImageView.setImage(ImageSource.uri(uri));
        }


    }


    public ImageView getGifImageView() {
        return gifImageView;
    }

    public SubsamplingScaleImageView getImageView() {
        return zoomImageView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each lookup can return null if the inflated layout lacks that id. setViewVisibility
        // tolerates this, but the load methods that call methods on a child directly do not.
        zoomImageView = findViewById(R.id.image_view_touch);
        gifImageView = findViewById(R.id.image_view_gif);
        loadProgressView = findViewById(R.id.image_load_progress);
        loadErrorView = findViewById(R.id.image_load_error);
    }
}
