package renroro;

import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/** One image of an image set: a file of the storage or a content URI. */
public class ImageItem implements MediaItem {
    private final Uri contentUri;
    private final String contentTitle;
    private String path;
    private int orientation = -1;

    /** A file of the storage; its orientation starts as its EXIF data gives it. */
    public ImageItem(String path) {
        this(null, null);
        this.path = path;
    }

    public ImageItem(Uri contentUri, String title) {
        this.contentUri = contentUri;
        this.contentTitle = title;
    }

    /** The file path, or the content URI as text. */
    @Override
    public String getPath() {
        return contentUri != null ? contentUri.toString() : path;
    }

    /** The file's new path after a rename. */
    public void setPath(String path) {
        this.path = path;
    }

    public Uri getUri() {
        return contentUri != null ? contentUri : Uri.fromFile(new File(path));
    }

    public String getTitle() {
        return contentTitle != null ? contentTitle : PathUtil.getFileName(getPath());
    }

    public boolean isContent() {
        return contentUri != null;
    }

    @Override
    public int getOrientation() {
        if (orientation < 0) {
            orientation = 0;
            try {
                if (contentUri == null) {
                    int exif = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                    orientation = exif == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                            : exif == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                            : exif == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
                }
            } catch (IOException | RuntimeException e) {
                // no EXIF data: shown as it is stored
            }
        }
        return orientation;
    }

    /** Turns the shown image further clockwise. */
    public void rotate(int degrees) {
        orientation = (getOrientation() + degrees) % 360;
    }
}
