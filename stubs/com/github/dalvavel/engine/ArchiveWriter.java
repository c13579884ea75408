// Part of the stand-in engine for libdalvavel (see Engine): creates an archive from files and
// folders with 7-Zip-JBinding, reporting to the CompressCallback, and deletes the sources after
// success when -sdel was given.
package com.github.dalvavel.engine;

import com.github.dalvavel.CompressCallback;
import com.github.dalvavel.DalvaVelApi;
import com.github.dalvavel.OpenCallback;

import net.sf.sevenzipjbinding.ArchiveFormat;
import net.sf.sevenzipjbinding.ICryptoGetTextPassword;
import net.sf.sevenzipjbinding.IOutCreateArchive;
import net.sf.sevenzipjbinding.IOutCreateCallback;
import net.sf.sevenzipjbinding.IInStream;
import net.sf.sevenzipjbinding.IOutItemAllFormats;
import net.sf.sevenzipjbinding.ISequentialInStream;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.SevenZipException;
import net.sf.sevenzipjbinding.impl.OutItemFactory;
import net.sf.sevenzipjbinding.impl.RandomAccessFileOutStream;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Packs the listed files and folders through 7-Zip-JBinding in one of five formats. write() first
 * walks each source depth-first into the parallel files and names lists, with each parent ahead of
 * its children, so deleting in reverse order removes children first. 7-Zip-JBinding then asks for
 * each item by index in those lists through getItemInformation and getStream, and reports progress
 * through the other callbacks. When the CompressCallback answers nonzero or asks for a break,
 * stop() sets stopped and throws; write() then deletes the partial output and returns USER_STOP.
 * create() picks the Encrypting subclass when a password is given, because it adds
 * ICryptoGetTextPassword.
 */
class ArchiveWriter implements IOutCreateCallback<IOutItemAllFormats> {
    private final String format;
    private final String outName;
    final String password;
    private final boolean deleteSources;
    private final CompressCallback callback;
    private final OpenCallback openCallback;
    private final List<File> files = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private final List<FileStream> streams = new ArrayList<>();
    private boolean stopped;

    /** Encrypts when there is a password: 7-Zip-JBinding asks a callback that can give one. */
    static ArchiveWriter create(String format, String outName, String password, boolean deleteSources,
                                CompressCallback callback, OpenCallback openCallback) {
        return password == null
                ? new ArchiveWriter(format, outName, null, deleteSources, callback, openCallback)
                : new Encrypting(format, outName, password, deleteSources, callback, openCallback);
    }

    private static final class Encrypting extends ArchiveWriter implements ICryptoGetTextPassword {
        Encrypting(String format, String outName, String password, boolean deleteSources,
                   CompressCallback callback, OpenCallback openCallback) {
            super(format, outName, password, deleteSources, callback, openCallback);
        }

        @Override
        public String cryptoGetTextPassword() {
            return password;
        }
    }

    private ArchiveWriter(String format, String outName, String password, boolean deleteSources,
                  CompressCallback callback, OpenCallback openCallback) {
        this.format = format;
        this.outName = outName;
        this.password = password;
        this.deleteSources = deleteSources;
        this.callback = callback;
        this.openCallback = openCallback;
    }

    /** Packs the given files and folders; returns a DalvaVelApi result code. */
    int write(List<String> sources) {
        ArchiveFormat archiveFormat = archiveFormat();
        if (archiveFormat == null) {
            openCallback.messageError("Unsupported archive type : " + format);
            return DalvaVelApi.ARGUMENT_ERROR;
        }
        boolean missing = false;
        callback.startScanning();
        long size = 0;
        int folders = 0;
        for (String source : sources) {
            File file = new File(source);
            if (!file.exists()) {
                callback.scanError(source, 2);
                missing = true;
            } else {
                add(file, file.getName());
            }
        }
        for (File file : files) {
            if (file.isDirectory()) folders++;
            else size += file.length();
        }
        callback.finishScanning(folders, files.size() - folders, size, files.size() > folders ? 1 : 0,
                password == null ? 0 : 1);
        if (!archiveFormat.supportMultipleFiles() && files.size() != 1) {
            openCallback.messageError(format + " holds a single file");
            return DalvaVelApi.ARGUMENT_ERROR;
        }
        File out = new File(outName);
        out.delete();
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        callback.startArchive(outName, false);
        try (RandomAccessFile raf = new RandomAccessFile(out, "rw");
             IOutCreateArchive<IOutItemAllFormats> archive = SevenZip.openOutArchive(archiveFormat)) {
            archive.createArchive(new RandomAccessFileOutStream(raf), files.size(), this);
            if (Engine.forceSync) raf.getFD().sync();
        } catch (Exception e) {
            out.delete();
            if (stopped) return DalvaVelApi.USER_STOP;
            openCallback.messageError(String.valueOf(e.getMessage()));
            return DalvaVelApi.FATAL_ERROR;
        } finally {
            closeInput();
        }
        callback.finishArchive(size, out.length(), false);
        if (deleteSources) {
            // children before their folder
            for (int i = files.size() - 1; i >= 0; i--) {
                callback.deletingAfterArchiving(names.get(i), files.get(i).isDirectory());
                files.get(i).delete();
            }
            callback.finishDeletingAfterArchiving();
        }
        return missing ? DalvaVelApi.WARNING_ERROR : DalvaVelApi.SUCCESS;
    }

    /** "" is the 7z of DalvaVelApi's default. */
    private ArchiveFormat archiveFormat() {
        switch (format) {
            case "":
            case "7z":
                return ArchiveFormat.SEVEN_ZIP;
            case "zip":
                return ArchiveFormat.ZIP;
            case "tar":
                return ArchiveFormat.TAR;
            case "gzip":
                return ArchiveFormat.GZIP;
            case "bzip2":
                return ArchiveFormat.BZIP2;
            default:
                return null;
        }
    }

    private void add(File file, String name) {
        files.add(file);
        names.add(name);
        File[] children = file.listFiles();
        if (children == null) return;
        for (File child : children) {
            add(child, name + "/" + child.getName());
        }
    }

    private void stop() throws SevenZipException {
        stopped = true;
        throw new SevenZipException("Stopped");
    }

    @Override
    public IOutItemAllFormats getItemInformation(int index, OutItemFactory<IOutItemAllFormats> factory) {
        IOutItemAllFormats item = factory.createOutItem();
        File file = files.get(index);
        boolean dir = file.isDirectory();
        item.setPropertyPath(names.get(index));
        item.setPropertyIsDir(dir);
        item.setPropertyLastModificationTime(new Date(file.lastModified()));
        item.setDataSize(dir ? 0 : file.length());
        if (format.equals("tar")) item.setPropertyPosixAttributes(dir ? 040755 : 0100644);
        return item;
    }

    @Override
    public ISequentialInStream getStream(int index) throws SevenZipException {
        File file = files.get(index);
        boolean dir = file.isDirectory();
        if (callback.getStream(names.get(index), dir, false, 0) != 0 || callback.checkBreak() != 0) stop();
        if (dir) return null;
        FileStream stream = new FileStream(file);
        streams.add(stream);
        return stream;
    }

    /**
     * An item's file, open only while it is read: the zip handler seeks in it again after the end
     * (it needs a seekable stream), and a folder's many files are not all held open.
     */
    private final class FileStream implements IInStream {
        private final File file;
        private RandomAccessFile raf;
        private long position;

        FileStream(File file) {
            this.file = file;
        }

        @Override
        public long seek(long offset, int origin) {
            position = origin == SEEK_SET ? offset : origin == SEEK_CUR ? position + offset : file.length() + offset;
            return position;
        }

        @Override
        public int read(byte[] data) throws SevenZipException {
            try {
                if (raf == null) raf = new RandomAccessFile(file, "r");
            } catch (IOException e) {
                callback.openFileError(file.getPath(), file.exists() ? 13 : 2);
                throw new SevenZipException("Can not open file : " + file, e);
            }
            try {
                raf.seek(position);
                int n = Math.max(raf.read(data), 0);
                position += n;
                if (n == 0) close();
                return n;
            } catch (IOException e) {
                callback.readingFileError(file.getPath(), 5);
                throw new SevenZipException("Read error : " + file, e);
            }
        }

        @Override
        public void close() throws IOException {
            if (raf != null) raf.close();
            raf = null;
        }
    }

    private void closeInput() {
        for (FileStream stream : streams) {
            try {
                stream.close();
            } catch (IOException ignored) {
                // only read from
            }
        }
    }

    @Override
    public void setOperationResult(boolean ok) throws SevenZipException {
        if (callback.setOperationResult(ok ? 0 : 1) != 0) stop();
    }

    @Override
    public void setTotal(long total) throws SevenZipException {
        if (callback.setTotal(total) != 0) stop();
    }

    @Override
    public void setCompleted(long completed) throws SevenZipException {
        if (callback.setCompleted(completed) != 0 || callback.checkBreak() != 0) stop();
    }
}
