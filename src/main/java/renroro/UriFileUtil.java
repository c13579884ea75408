package renroro;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** Files that other apps hand over as content: URIs. */
public final class UriFileUtil {
    private UriFileUtil() {
    }

    /**
     * The stream as a file entry: its display name and size as the provider gives them (else the
     * URI's last segment and unknown size), its bytes read through the resolver. Null when the
     * stream can't be opened.
     */
    public static FileEntry fromUri(ContentResolver resolver, Uri uri) {
        try {
            resolver.openInputStream(uri).close();
        } catch (IOException | RuntimeException e) {
            return null;
        }
        String name = uri.getLastPathSegment();
        long size = -1;
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                if (!cursor.isNull(0)) {
                    name = cursor.getString(0);
                }
                if (!cursor.isNull(1)) {
                    size = cursor.getLong(1);
                }
            }
        } catch (RuntimeException e) {
            // a provider without the openable columns
        }
        return new UriFileEntry(resolver, uri, name == null ? "file" : PathUtil.getFileName(name), size);
    }

    private static final class UriFileEntry extends FileEntry {
        private final ContentResolver resolver;
        private final Uri uri;
        private final long size;

        UriFileEntry(ContentResolver resolver, Uri uri, String name, long size) {
            super(new File(name));
            this.resolver = resolver;
            this.uri = uri;
            this.size = size;
        }

        @Override
        public String getPath() {
            return uri.toString();
        }

        @Override
        public FileType getType() {
            return FileType.FILE;
        }

        @Override
        public long getSize() {
            return size;
        }

        @Override
        public InputStream openInputStream() throws IOException {
            InputStream in = resolver.openInputStream(uri);
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return in;
        }
    }
}
