// Stand-in for subsampling-scale-image-view's SubsamplingScaleImageView: a framework ImageView that
// decodes the image with BitmapFactory (sampled down to at most MAX_SIDE pixels a side), turns it by
// the orientation set and tells the listener whether it loaded.
package com.davemorrissey.labs.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Extends ImageView and shows one whole bitmap, with no tiling, panning or zooming; the library's
 * view extends View and loads tiles in the background.
 */
public class SubsamplingScaleImageView extends ImageView {
    private static final int MAX_SIDE = 4096;
    private OnImageEventListener listener;
    private int orientation;

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnImageEventListener(OnImageEventListener listener) {
        this.listener = listener;
    }

    /** Degrees clockwise: 0, 90, 180 or 270. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Decodes and rotates on the calling thread and calls the listener before returning; the
     * library decodes on a background thread and calls back later.
     */
    public void setImage(ImageSource source) {
        Bitmap bitmap = source.bitmap;
        try {
            if (bitmap == null) {
                bitmap = decode(source.uri);
            }
            if (bitmap == null) {
                throw new IOException("Cannot decode " + source.uri);
            }
        } catch (IOException | RuntimeException e) {
            setImageDrawable(null);
            if (listener != null) {
                listener.onImageLoadError(e);
            }
            return;
        }
        if (orientation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        setImageBitmap(bitmap);
        if (listener != null) {
            listener.onReady();
            listener.onImageLoaded();
        }
    }

    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        try (InputStream in = open(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private InputStream open(Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }

    public interface OnImageEventListener {
        void onReady();

        void onImageLoaded();

        void onPreviewLoadError(Exception e);

        void onImageLoadError(Exception e);

        void onTileLoadError(Exception e);

        void onPreviewReleased();
    }
}
