/*
 * Holds the archive-related options for a file: whether it can be compressed or extracted, its
 * MIME types, and whether it is enabled and multiple. Only enabled can change after construction.
 */
package app.filelist.listeners;

import com.renroro.farchiver.android.file.MimeType;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

final public class ArchiveOptions {
    public final boolean compressible;
    public boolean enabled;
    public final boolean extractable;
    public final List<MimeType> mimeTypes;
    public final boolean multiple;

    public ArchiveOptions(boolean compressible, boolean extractable, List<MimeType> mimeTypes, boolean enabled, boolean multiple) {
        // A null mimeTypes list is rejected with an exception before any field is set.
        Intrinsics.checkNotNullParameter(mimeTypes, "mimeTypes");
        this.compressible = compressible;
        this.extractable = extractable;
        this.mimeTypes = mimeTypes;
        this.enabled = enabled;
        this.multiple = multiple;
    }
}
