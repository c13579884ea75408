package renroro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.renroro.filecontrolmanager.RenroroApplication;

import java.io.IOException;
import java.io.InputStream;

/** Puts a file's thumbnail or type icon into an image view. */
public final class ThumbnailLoader {
    private static final int THUMBNAIL_SIZE = 256;

    private ThumbnailLoader() {
    }

    public static void loadIcon(int iconRes, ImageView view, FileEntry file) {
        view.setImageResource(iconRes);
    }

    /**
     * Shows the type icon, then the image at path (a file path or content: URI) scaled down to
     * thumbnail size; the icon stays if it can't be decoded. With background the decoding runs off
     * the main thread.
     */
    public static void loadThumbnail(String path, ImageView view, FileEntry file, int iconRes, boolean background) {
        view.setImageResource(iconRes);
        Runnable load = () -> {
            Bitmap bitmap = decode(path, file);
            if (bitmap != null) {
                MainThreadRunner.post(() -> view.setImageBitmap(bitmap));
            }
        };
        if (background) {
            MainThreadRunner.runInBackground(load);
        } else {
            load.run();
        }
    }

    private static Bitmap decode(String path, FileEntry file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(path, file)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        try (InputStream in = open(path, file)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static InputStream open(String path, FileEntry file) throws IOException {
        return FileUtil.isContentPath(path)
                ? RenroroApplication.getInstance().getContentResolver().openInputStream(Uri.parse(path))
                : file.openInputStream();
    }
}
