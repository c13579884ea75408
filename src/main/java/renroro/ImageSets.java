package renroro;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.renroro.filecontrolmanager.RenroroApplication;

import java.util.ArrayList;
import java.util.List;

/** Builds the image sets the viewer pages through. */
public final class ImageSets {
    private ImageSets() {
    }

    /**
     * The images of a folder of the storage that the filter keeps, in the sorter's order. The
     * folder is navigatePath when that is one, else the folder of rootUri (the image's path).
     */
    public static ImageSet fromPath(FileManager fileManager, String rootUri, String navigatePath,
                                    FileFilter filter, FileSorter sorter, ContextHelper context) {
        String folder = navigatePath != null && FileUtil.isDirectory(navigatePath)
                ? navigatePath : PathUtil.getParentPath(rootUri);
        List<FileEntry> entries = fileManager.listFiles(folder);
        entries.removeIf(entry -> entry.getType().isDirectory() || !StringUtil.isImagePath(entry.getPath())
                || filter != null && !filter.accept(entry));
        sorter.sort(entries);
        ListImageSet set = new ListImageSet(null);
        set.context = context;
        for (FileEntry entry : entries) {
            set.items.add(new ImageItem(entry.getPath()));
        }
        return set;
    }

    /**
     * The images of a content URI: each image of the media store's image collection, or the one
     * image another app hands over. mediaType is the media store's type of the set (1: images).
     */
    public static ImageSet fromContentUri(ContentResolver resolver, Uri uri, int mediaType) {
        ListImageSet set = new ListImageSet(resolver);
        String[] columns = {MediaStore.MediaColumns._ID, OpenableColumns.DISPLAY_NAME};
        if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            try (Cursor cursor = resolver.query(uri, columns, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    set.items.add(new ImageItem(ContentUris.withAppendedId(uri, cursor.getLong(0)), cursor.getString(1)));
                }
            }
            return set;
        }
        String title = uri.getLastPathSegment();
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                title = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // a provider without a display name: the URI's last segment names it
        }
        set.items.add(new ImageItem(uri, title));
        return set;
    }

    /** The set before the images are found: no images. */
    public static class EmptyImageSet extends ListImageSet {
        public EmptyImageSet() {
            super(null);
        }
    }

    private static class ListImageSet implements ImageSet {
        final List<ImageItem> items = new ArrayList<>();
        private final ContentResolver resolver;
        ContextHelper context;

        ListImageSet(ContentResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ImageItem getItem(int position) {
            return position >= 0 && position < items.size() ? items.get(position) : null;
        }

        @Override
        public ImageItem findItem(Uri uri) {
            String path = MimeUtils.toPath(uri);
            for (ImageItem item : items) {
                if (item.getPath().equals(path)) {
                    return item;
                }
            }
            return null;
        }

        @Override
        public int indexOf(ImageItem item) {
            return items.indexOf(item);
        }

        @Override
        public synchronized boolean delete(int position) {
            ImageItem item = getItem(position);
            if (item == null) {
                return false;
            }
            boolean deleted;
            try {
                deleted = item.isContent() ? resolver.delete(item.getUri(), null, null) > 0
                        : FileUtil.delete(context != null ? context.getContext() : RenroroApplication.getInstance(), item.getPath());
            } catch (SecurityException e) {
                deleted = false;
            }
            if (deleted) {
                items.remove(position);
            }
            return deleted;
        }

        @Override
        public void close() {
            items.clear();
        }
    }
}
