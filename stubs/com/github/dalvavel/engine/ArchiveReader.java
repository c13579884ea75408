// Part of the stand-in engine for libdalvavel (see Engine): opens an archive with 7-Zip-JBinding,
// keeps its item list, and extracts or tests items, asking the callback for the password,
// overwrite decisions and bad paths.
package com.github.dalvavel.engine;

import com.github.dalvavel.DalvaVelApi;
import com.github.dalvavel.ExtractCallback;
import com.github.dalvavel.InArchive;
import com.github.dalvavel.OpenArchive;
import com.github.dalvavel.OpenCallback;
import com.github.dalvavel.PropID;

import net.sf.sevenzipjbinding.ExtractAskMode;
import net.sf.sevenzipjbinding.ExtractOperationResult;
import net.sf.sevenzipjbinding.IArchiveExtractCallback;
import net.sf.sevenzipjbinding.IArchiveOpenCallback;
import net.sf.sevenzipjbinding.ICryptoGetTextPassword;
import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.ISequentialOutStream;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.SevenZipException;
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

final class ArchiveReader implements InArchive {
    /** 7-Zip's words for each ExtractOperationResult, by ordinal. */
    private static final String[] RESULT_TEXT = {"", "Unsupported method", "Data Error", "CRC Error",
            "Unavailable data", "Unexpected end of archive", "There are data after the end of archive",
            "Is not archive", "Headers Error", "Wrong password", "Unknown error"};

    private final String path;
    private final OpenCallback callback;
    private String password;
    String outPath = "";
    private boolean stopped;
    private boolean passwordUsed;
    private String format = "";
    private String[] paths = new String[0];
    private long[] sizes;
    private long[] times;
    private boolean[] dirs;
    private boolean[] encrypted;

    ArchiveReader(String path, String password, OpenCallback callback) {
        this.path = path;
        this.password = password;
        this.callback = callback;
    }

    /** Opens the archive and reads its items; nothing stays open afterwards. */
    OpenArchive open() {
        OpenArchive archive = new OpenArchive(path, DalvaVelApi.SUCCESS, this);
        try (Session session = new Session()) {
            IInArchive in = session.in;
            int n = in.getNumberOfItems();
            paths = new String[n];
            sizes = new long[n];
            times = new long[n];
            dirs = new boolean[n];
            encrypted = new boolean[n];
            for (int i = 0; i < n; i++) {
                paths[i] = in.getStringProperty(i, net.sf.sevenzipjbinding.PropID.PATH);
                if (paths[i] == null || paths[i].isEmpty()) {
                    String name = new File(path).getName();
                    paths[i] = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
                }
                Object size = in.getProperty(i, net.sf.sevenzipjbinding.PropID.SIZE);
                sizes[i] = size instanceof Long ? (Long) size : 0;
                Object time = in.getProperty(i, net.sf.sevenzipjbinding.PropID.LAST_MODIFICATION_TIME);
                times[i] = time instanceof Date ? ((Date) time).getTime() : 0;
                dirs[i] = Boolean.TRUE.equals(in.getProperty(i, net.sf.sevenzipjbinding.PropID.IS_FOLDER));
                encrypted[i] = Boolean.TRUE.equals(in.getProperty(i, net.sf.sevenzipjbinding.PropID.ENCRYPTED));
            }
            format = in.getArchiveFormat().getMethodName();
        } catch (Exception e) {
            archive.resultCode = openFailure(e);
            archive.wrongPassword = archive.resultCode == DalvaVelApi.WRONG_PASSWORD;
            if (!stopped) archive.message = openMessage(e);
        }
        return archive;
    }

    private int openFailure(Exception e) {
        return stopped ? DalvaVelApi.USER_STOP
                : passwordUsed && e instanceof SevenZipException ? DalvaVelApi.WRONG_PASSWORD
                : DalvaVelApi.FATAL_ERROR;
    }

    /** Reports why the archive didn't open, in 7-Zip's words where it has them. */
    private String openMessage(Exception e) {
        String message = !(e instanceof SevenZipException) ? String.valueOf(e.getMessage())
                : passwordUsed ? "Wrong password" : "Is not archive";
        callback.messageError(message);
        return message;
    }

    @Override
    public int getNumberOfItems() {
        return paths.length;
    }

    @Override
    public String getItemPath(int index) {
        return paths[index];
    }

    @Override
    public long getItemTime(int index) {
        return times[index];
    }

    @Override
    public long getLongArchiveItemProperty(int index, PropID propID) {
        return propID == PropID.SIZE ? sizes[index] : 0;
    }

    @Override
    public boolean itemIsDirectory(int index) {
        return dirs[index];
    }

    @Override
    public String getArchiveFormat() {
        return format;
    }

    @Override
    public int extract(int[] indices, boolean test) {
        return copy(indices, test, outPath);
    }

    @Override
    public int copy(int[] indices, boolean test, String outPath) {
        if (!(callback instanceof ExtractCallback)) return DalvaVelApi.ARGUMENT_ERROR;
        ExtractCallback cb = (ExtractCallback) callback;
        if (indices == null) {
            indices = new int[paths.length];
            for (int i = 0; i < indices.length; i++) indices[i] = i;
        }
        stopped = false;
        Extraction extraction = new Extraction(cb, test, new File(outPath));
        int result;
        try (Session session = new Session()) {
            result = extraction.run(session.in, indices);
        } catch (Exception e) {
            result = openFailure(e);
            if (!stopped) openMessage(e);
        }
        cb.extractResult(result);
        return result;
    }

    @Override
    public void close() {
        // each call opens and closes the file itself
    }

    private void stop() throws SevenZipException {
        stopped = true;
        throw new SevenZipException("Stopped");
    }

    private String password() throws SevenZipException {
        passwordUsed = true;
        if (password == null) {
            password = callback.cryptoGetTextPassword();
            if (password == null) stop();
        }
        return password;
    }

    /** The archive opened through 7-Zip-JBinding, with open progress and the password. */
    private final class Session implements AutoCloseable, IArchiveOpenCallback, ICryptoGetTextPassword {
        private final RandomAccessFile file;
        final IInArchive in;

        Session() throws IOException {
            if (callback instanceof ExtractCallback && ((ExtractCallback) callback).beforeOpen(path, false) != 0) {
                stop();
            }
            file = new RandomAccessFile(path, "r");
            try {
                in = SevenZip.openInArchive(null, new RandomAccessFileInStream(file), this);
                if (callback.finished() != 0) {
                    in.close();
                    stop();
                }
            } catch (IOException | RuntimeException e) {
                file.close();
                throw e;
            }
        }

        @Override
        public void setTotal(Long files, Long bytes) throws SevenZipException {
            if (callback.openSetTotal(files == null ? 0 : files, bytes == null ? 0 : bytes) != 0) stop();
        }

        @Override
        public void setCompleted(Long files, Long bytes) throws SevenZipException {
            if (callback.openSetCompleted(files == null ? 0 : files, bytes == null ? 0 : bytes) != 0
                    || callback.checkBreak() != 0) {
                stop();
            }
        }

        @Override
        public String cryptoGetTextPassword() throws SevenZipException {
            return password();
        }

        @Override
        public void close() throws IOException {
            try {
                in.close();
            } finally {
                file.close();
            }
        }
    }

    /** Writes (or tests) each item, asking about bad paths and existing files. */
    private final class Extraction implements IArchiveExtractCallback, ICryptoGetTextPassword {
        private final ExtractCallback cb;
        private final boolean test;
        private final File dir;
        private int index;
        private File target;
        private FileOutputStream out;
        int result = DalvaVelApi.SUCCESS;

        Extraction(ExtractCallback cb, boolean test, File dir) {
            this.cb = cb;
            this.test = test;
            this.dir = dir;
        }

        int run(IInArchive in, int[] indices) {
            try {
                in.extract(indices, test, this);
                return result;
            } catch (SevenZipException e) {
                discard();
                if (stopped) return DalvaVelApi.USER_STOP;
                cb.messageError(e.getMessage());
                return DalvaVelApi.FATAL_ERROR;
            }
        }

        @Override
        public ISequentialOutStream getStream(int i, ExtractAskMode mode) throws SevenZipException {
            index = i;
            target = null;
            if (test || mode != ExtractAskMode.EXTRACT) return null;
            String name = paths[i];
            String plain = safePath(name, false);
            String safe = safePath(name, true);
            if (!safe.equals(plain) && cb.prepareOperation(name, dirs[i] ? 1 : 0,
                    DalvaVelApi.NEED_RENAME_BAD_PATH) != DalvaVelApi.NEED_RENAME_BAD_PATH) {
                return null;
            }
            File file = new File(dir, safe);
            if (dirs[i]) {
                file.mkdirs();
                return null;
            }
            if (file.exists()) {
                long answer = cb.askOverwrite(file.getPath(), file.length(), name, sizes[i]);
                if (answer == 1) stop();
                if (answer == 6) {
                    file = freeName(file);
                } else if (answer != 4 && answer != 5) {
                    return null;
                }
            }
            file.getParentFile().mkdirs();
            try {
                out = new FileOutputStream(file);
            } catch (IOException e) {
                throw new SevenZipException("Can not open output file : " + file, e);
            }
            target = file;
            return data -> {
                try {
                    out.write(data);
                } catch (IOException e) {
                    throw new SevenZipException("Write error : " + target, e);
                }
                return data.length;
            };
        }

        @Override
        public void prepareOperation(ExtractAskMode mode) throws SevenZipException {
            if (cb.prepareOperation(paths[index], dirs[index] ? 1 : 0, mode.ordinal()) != 0
                    || cb.checkBreak() != 0) {
                stop();
            }
        }

        @Override
        public void setOperationResult(ExtractOperationResult r) throws SevenZipException {
            try {
                if (out != null) {
                    if (Engine.forceSync) out.getFD().sync();
                    out.close();
                    out = null;
                    if (times[index] > 0) target.setLastModified(times[index]);
                }
            } catch (IOException e) {
                throw new SevenZipException("Write error : " + target, e);
            }
            cb.setOperationResult(r.ordinal(), encrypted[index] ? 1 : 0);
            if (r != ExtractOperationResult.OK) {
                boolean wrongPassword = r == ExtractOperationResult.WRONG_PASSWORD || encrypted[index]
                        && (r == ExtractOperationResult.DATAERROR || r == ExtractOperationResult.CRCERROR);
                cb.messageError((wrongPassword ? "Wrong password" : RESULT_TEXT[r.ordinal()]) + " : " + paths[index]);
                discard();
                result = wrongPassword ? DalvaVelApi.WRONG_PASSWORD
                        : result == DalvaVelApi.SUCCESS ? DalvaVelApi.FATAL_ERROR : result;
            }
        }

        /** Closes and deletes the file being written, if any. */
        void discard() {
            try {
                if (out != null) out.close();
            } catch (IOException ignored) {
                // it is deleted anyway
            }
            out = null;
            if (target != null) target.delete();
        }

        @Override
        public void setTotal(long total) throws SevenZipException {
            if (cb.setTotal(total) != 0) stop();
        }

        @Override
        public void setCompleted(long completed) throws SevenZipException {
            if (cb.setCompleted(completed) != 0 || cb.checkBreak() != 0) stop();
        }

        @Override
        public String cryptoGetTextPassword() throws SevenZipException {
            return password();
        }
    }

    /**
     * The item path relative to the output folder; mended, with ".." and what can't be written on
     * Android storage replaced by '_'.
     */
    private static String safePath(String name, boolean mend) {
        StringBuilder path = new StringBuilder();
        for (String part : name.split("/")) {
            if (part.isEmpty() || part.equals(".")) continue;
            if (path.length() > 0) path.append('/');
            path.append(!mend ? part : part.equals("..") ? "_" : part.replaceAll("[\\\\:*?\"<>|\\x00-\\x1f]", "_"));
        }
        return path.toString();
    }

    /** name_1.ext, name_2.ext, ... beside file: the first that doesn't exist. */
    private static File freeName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        File free;
        for (int n = 1; (free = new File(file.getParentFile(), base + "_" + n + ext)).exists(); n++) {
            // next number
        }
        return free;
    }
}
