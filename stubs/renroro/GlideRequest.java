// Stand-in for Glide's request: GlideRequest.with(context) gives a request that loads an image or
// an animated GIF from a URI with the framework's decoders (ImageDecoder from Android 9 on, else
// BitmapFactory), turns it, tells the listener and puts it into an ImageView. It loads at once,
// on the calling thread.
package renroro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Each request decodes anew with no cache, so the listener always hears DataSource.LOCAL and
 * isFirstResource true, where Glide can report a memory or disk cache hit.
 */
public final class GlideRequest {
    private final Context context;
    private RequestListener<GifDrawable> listener;
    private Uri model;
    private int degrees;

    private GlideRequest(Context context) {
        this.context = context;
    }

    public static GlideRequest with(Context context) {
        return new GlideRequest(context);
    }

    /**
     * Returns the request unchanged, so a still image loads too, whereas Glide's asGif fails the
     * load when the data is not a GIF.
     */
    public GlideRequest asGif() {
        return this;
    }

    public GlideRequest listener(RequestListener<GifDrawable> listener) {
        this.listener = listener;
        return this;
    }

    public GlideRequest load(Uri model) {
        this.model = model;
        return this;
    }

    public GlideRequest transform(Rotate rotation) {
        this.degrees = rotation.degrees;
        return this;
    }

    public Target<GifDrawable> into(ImageView view) {
        Target<GifDrawable> target = new Target<>(view);
        GifDrawable resource;
        try {
            resource = new GifDrawable(decode(), degrees);
        } catch (IOException | RuntimeException e) {
            if (listener == null || !listener.onLoadFailed(new GlideException("Failed to load " + model, e), model, target, true)) {
                view.setImageDrawable(null);
            }
            return target;
        }
        if (listener == null || !listener.onResourceReady(resource, model, target, DataSource.LOCAL, true)) {
            view.setImageDrawable(resource);
            resource.start();
        }
        return target;
    }

    private Drawable decode() throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (InputStream in = model.getScheme() == null || "file".equals(model.getScheme())
                ? new FileInputStream(model.getPath()) : context.getContentResolver().openInputStream(model)) {
            if (in == null) {
                throw new IOException("Cannot open " + model);
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                data.write(buffer, 0, n);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(data.toByteArray())));
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data.toByteArray(), 0, data.size());
        if (bitmap == null) {
            throw new IOException("Cannot decode " + model);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
