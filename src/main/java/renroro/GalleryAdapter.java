package renroro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ekia.files.farchiver.R;
import com.renroro.filecontrolmanager.RenroroApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The viewer's thumbnail strip: one small picture per image of the set, decoded in the background;
 * the selected one is shown brighter, and a tap selects that page.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ThumbnailHolder> {
    private final ImageSet imageSet;
    private final PageSelectListener listener;
    private final Map<String, Bitmap> thumbnails = new HashMap<>();
    private int selection = -1;

    public GalleryAdapter(ImageSet imageSet, PageSelectListener listener) {
        this.imageSet = imageSet;
        this.listener = listener;
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = DeviceUtils.getDimension(parent.getContext(), R.dimen.viewer_thumbnail_size);
        ImageView view = new ImageView(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setBackgroundColor(0xFF424242);
        return new ThumbnailHolder(view);
    }

    @Override
    public void onBindViewHolder(ThumbnailHolder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        ImageItem item = imageSet.getItem(position);
        String path = item.getPath();
        view.setAlpha(position == selection ? 1f : 0.5f);
        view.setOnClickListener(v -> listener.onPageSelect(position));
        view.setTag(path);
        if (thumbnails.containsKey(path)) {
            view.setImageBitmap(thumbnails.get(path));
            return;
        }
        Uri uri = item.getUri();
        int size = view.getLayoutParams().width;
        MainThreadRunner.runInBackground(() -> {
            Bitmap bitmap = decode(uri, size);
            MainThreadRunner.post(() -> {
                thumbnails.put(path, bitmap);
                if (path.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            });
        });
    }

    private static Bitmap decode(Uri uri, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            options.inJustDecodeBounds = true;
            try (InputStream in = open(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            while (Math.min(options.outWidth, options.outHeight) / options.inSampleSize >= size * 2) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = open(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static InputStream open(Uri uri) throws IOException {
        InputStream in = "file".equals(uri.getScheme()) ? new java.io.FileInputStream(uri.getPath())
                : RenroroApplication.getInstance().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }

    @Override
    public int getItemCount() {
        return imageSet.getCount();
    }

    public int getTotalCount() {
        return imageSet.getCount();
    }

    public void setSelection(int position) {
        selection = position;
        notifyDataSetChanged();
    }

    /** The image at the position has left the set. */
    public void removeItem(int position) {
        notifyItemRemoved(position);
    }

    static class ThumbnailHolder extends RecyclerView.ViewHolder {
        ThumbnailHolder(View itemView) {
            super(itemView);
        }
    }
}
