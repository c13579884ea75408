/*
 * Feeds a list of entries to the sevenzipjbinding library while it writes a new archive, and
 * reports progress to a listener. The library asks for entries by index: getItemInformation
 * describes entry i from its file attributes, and getStream hands over its bytes, so both rely on
 * the same list order. setTotal stores the total in progress.m0, and setCompleted pairs each
 * completed amount with that total. setCompleted throws once the listener reports cancellation.
 * The password rule is the same as when opening archives.
 */
package app.filejob;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import common.archive.ArchiveEntry;
import common.archive.ArchiveProgressListener;

import net.sf.sevenzipjbinding.ArchiveFormat;
import net.sf.sevenzipjbinding.ICryptoGetTextPassword;
import net.sf.sevenzipjbinding.IOutCreateCallback;
import net.sf.sevenzipjbinding.IOutItemAllFormats;
import net.sf.sevenzipjbinding.IOutItemBase;
import net.sf.sevenzipjbinding.ISequentialInStream;
import net.sf.sevenzipjbinding.SevenZipException;
import net.sf.sevenzipjbinding.impl.OutItemFactory;
import net.sf.sevenzipjbinding.util.ByteArrayStream;

public final class ArchiveOutCallback implements IOutCreateCallback, ICryptoGetTextPassword {
    /**
     * Its m0 field carries the total from setTotal to setCompleted.
     */
    public final r.m.b.r_2 progress;
    public final ArchiveProgressListener jobProgress;
    public final List<ArchiveEntry> entries;
    public final ArchiveFormat format;
    public final String password;

    public ArchiveOutCallback(r.m.b.r_2 progress, ArchiveProgressListener jobProgress, List<? extends ArchiveEntry> list
            , ArchiveFormat format, String password) {
        this.progress = progress;
        this.jobProgress = jobProgress;
        // The unchecked cast only changes the element type, and the list is stored as given.
        this.entries = (List<ArchiveEntry>) list;
        this.format = format;
        this.password = password;
    }

    @Override
    public String cryptoGetTextPassword() {
        // Same rule as when opening: an empty password, or one r.r.f_2.k accepts, becomes null, so
        // none is given.
        boolean isEmpty = this.password.length() == 0;
        return (isEmpty || r.r.f_2.k(this.password)) ? null : this.password;
    }

    @Override
    public IOutItemBase getItemInformation(int index, OutItemFactory factory) throws SevenZipException {
        // A null factory gives a null item. Every later setter is guarded against that, and null
        // is returned.
        IOutItemAllFormats outItem = factory == null ? null : (IOutItemAllFormats) factory.createOutItem();
        // index comes from the library and must lie within the list, or get throws
        // IndexOutOfBoundsException.
        ArchiveEntry entry = this.entries.get(index);
        o.a.c.z.b attributes;
        // Links are not followed, so a link is described by its own attributes. If they cannot be
        // read, the archive fails instead of going on without the item.
        try {
            attributes = o.a.c.l_2
                    .g(entry.path, o.a.c.z.b.class, o.a.c.m_2.NOFOLLOW_LINKS);
            r.m.b.k_2.d(attributes, "{\n                            Files.readAttributes(\n                                entry.path,\n                                BasicFileAttributes::class.java, LinkOption.NOFOLLOW_LINKS\n                            )\n                        }");
        } catch (Exception e) {
            e.printStackTrace();
            throw new SevenZipException(e);
        }

        // Directories get only the directory flag. Everything else, links included, gets a data
        // size taken from its own attributes.
        if (attributes.isDirectory()) {
            if (outItem != null) {
                outItem.setPropertyIsDir(Boolean.TRUE);
            }
        } else {
            if (outItem != null) {
                outItem.setDataSize(attributes.size());
            }
        }
        if (outItem != null) {
            // The entry's stored name, not its file path, becomes the path inside the archive.
            outItem.setPropertyPath(entry.name);
        }
        return outItem;
    }

    @Override
    public void setCompleted(long completeValue) throws SevenZipException {
        // Completed work is reported against the total that setTotal last stored.
        this.jobProgress.onProgress(completeValue, this.progress.m0);
        // Cancellation is checked only after reporting. Throwing from this callback ends the
        // library's run, and the message is only a marker.
        if (this.jobProgress.isCanceled()) {
            throw new SevenZipException("cancel");
        }
    }

    @Override
    public void setOperationResult(boolean b) {
    }

    @Override
    public void setTotal(long total) {
        this.progress.m0 = total;
    }

    @Override
    public ISequentialInStream getStream(int index) throws IOException {
        ISequentialInStream bStream;
        // ZIP entries are buffered whole. Other formats are streamed through an adapter further
        // down.
        if (format == ArchiveFormat.ZIP) {
            // ZIP entries are read fully into memory
            ArchiveEntry entry = entries.get(index);
            jobProgress.setCurrentFile(entry.path.toString());

            o.a.c.p_2 path = entry.path;
            o.a.c.n_2[] options = new o.a.c.n_2[0];
            List<o.a.c.a0.b> providers = o.a.c.l_2.a_4;
            // Opened with an empty option array. Read errors here leave as IOException and are not
            // wrapped in SevenZipException.
            InputStream stream = path.M().p().t(path, options);
            // 262144 bytes is a 256 KiB read chunk. The entire file still ends up in memory, so a
            // large entry needs that much heap.
            byte[] buffer = new byte[262144];
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int length;
            try {
                while ((length = stream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, length);
                }
            } finally {
                // finally closes the source even when a read fails partway.
                stream.close();
            }

            return new ByteArrayStream(byteArrayOutputStream.toByteArray(), true);
        }

        try {
            ArchiveEntry entry = entries.get(index);
            o.a.c.p_2 path = entry.path;
            r.m.b.k_2.d(path, "entry.path");
            // When q.y.h.i_2.h2 accepts the path, the entry gets a null stream, and no current
            // file is reported for it.
            if (q.y.h.i_2.h2(path)) {
                return null;
            }
            jobProgress.setCurrentFile(entry.path.toString());
            o.a.c.p_2 path2 = entry.path;
            r.m.b.k_2.d(path2, "entry.path");
            InputStream stream = q.y.h.i_2.E2(path2);
            // Non-ZIP formats read straight from the file, with no whole-file buffer.
            bStream = new SequentialInStreamAdapter(stream);

        } catch (Exception exception) {
            // An entry whose stream can't be opened fails the archive instead of going in empty.
            throw new SevenZipException(exception);
        }
        return bStream;
    }
}
