/*
 * Binds each position of an ImageSet to a viewer page. onCreateViewHolder inflates the page and
 * wires its tap, onBindViewHolder picks the loader for the item, and reload or reloadItem redraw
 * every page or one page. The set is read at bind time, so its count must match what the adapter
 * was last told.
 */
package renroro;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ekia.files.farchiver.R;
import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroImageActivity;
import com.renroro.filecontrolmanager.ui.view.RenroroGalleryImageViewContainer;

import java.util.Locale;

/**
 * The viewer's pages: one RenroroGalleryImageViewContainer per image, GIFs through the plain image
 * view, other images through the zoomable one; a tap shows or hides the viewer's bars.
 */
public class ImagePagerAdapter extends RecyclerView.Adapter<ImagePagerAdapter.PageHolder> {
    private final Context context;
    private final ImageSet imageSet;

    public ImagePagerAdapter(Context context, ImageSet imageSet) {
        this.context = context;
        this.imageSet = imageSet;
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View page = LayoutInflater.from(context).inflate(R.layout.viewer_page, parent, false);
        // The cast requires the adapter's context to be a RenroroImageActivity; any other context
        // throws on the first tap.
        page.setOnClickListener(v -> ((RenroroImageActivity) context).toggleControls());
        return new PageHolder(page);
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        // The inflated layout's root must be a RenroroGalleryImageViewContainer, or this cast
        // fails.
        RenroroGalleryImageViewContainer page = (RenroroGalleryImageViewContainer) holder.itemView;
        ImageItem item = imageSet.getItem(position);
        Uri uri = item.getUri();
        if (item.getPath().toLowerCase(Locale.ROOT).endsWith(".gif")
                || item.isContent() && "image/gif".equals(context.getContentResolver().getType(uri))) {
            page.loadGlideImage(item, uri);
        } else {
            page.loadSubsampledImage(item, uri);
        }
    }

    @Override
    public int getItemCount() {
        return imageSet.getCount();
    }

    /** The set changed: the pages are shown again. */
    public void reload() {
        // Rebinds every page; it is needed whenever the set's count or order has changed.
        notifyDataSetChanged();
    }

    public void reloadItem(int position) {
        notifyItemChanged(position);
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        PageHolder(View itemView) {
            super(itemView);
        }
    }
}
