// Stand-in for subsampling-scale-image-view's ImageSource: where SubsamplingScaleImageView takes its
// image from, a URI or a decoded bitmap.
package com.davemorrissey.labs.subscaleview;

import android.graphics.Bitmap;
import android.net.Uri;

public final class ImageSource {
    final Uri uri;
    final Bitmap bitmap;

    private ImageSource(Uri uri, Bitmap bitmap) {
        this.uri = uri;
        this.bitmap = bitmap;
    }

    public static ImageSource uri(Uri uri) {
        return new ImageSource(uri, null);
    }

    public static ImageSource bitmap(Bitmap bitmap) {
        return new ImageSource(null, bitmap);
    }
}
