package renroro;

import android.net.Uri;

/** The images the viewer pages through, in their order. */
public interface ImageSet {
    int getCount();

    /** The image at the position, null outside the set. */
    ImageItem getItem(int position);

    /** The image the URI (a file path, file: or content: URI) names, null when none. */
    ImageItem findItem(Uri uri);

    int indexOf(ImageItem item);

    /** Deletes the image from the storage and from the set; false when it could not be deleted. */
    boolean delete(int position);

    default boolean isEmpty() {
        return getCount() == 0;
    }

    void close();
}
