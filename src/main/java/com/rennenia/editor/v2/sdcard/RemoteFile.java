/*
 * A File whose data lives at an origin path reached through yy and is handled through a local
 * copy. cacheRemoteFile must run first: it copies the origin into a fresh timestamped cache folder
 * and sets cachePath, which getAbsolutePath, the cache stream and syncToRemote all rely on.
 * syncToRemote writes the cached copy back to the origin. The existence and access checks always
 * report true, whatever is on disk.
 */
package com.rennenia.editor.v2.sdcard;

import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import renroro.sb0;
import renroro.wm0;
import renroro.yy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class RemoteFile extends File {
    private String cachePath;
    private final String originPath;
    private final String fileName;

    public RemoteFile(String pathname) {
        super(pathname);
        this.originPath = pathname;
        fileName = yy.g(pathname);
    }

    /**
     * Checks out the path to see if it is a remote file
     * @param uri file uri, may be null
     * @return true if it is a remote file, otherwise it returns false
     */
    public static boolean isRemoteFile(Uri uri) {
        if (uri == null) {
            return false;
        }
        return yy.p(uri.toString());
    }

    /**
     * Returns false on cancellation or any exception. Otherwise it returns whatever wm0.b reports
     * for the copy, and wm0.b also receives the task.
     */
    @WorkerThread
    public boolean cacheRemoteFile(AsyncTask  task) {
        String basePath = yy.i();
        if (!basePath.endsWith("/"))
            basePath += "/";
        // With base "cache" and a time of 1234, this gives the folder "cache/1234" and a cachePath
        // of "cache/1234/" followed by fileName.
        basePath += System.currentTimeMillis();
        File file = new File(basePath);
        if (file.exists())
            file.delete();
        file.mkdirs();

        cachePath = basePath + "/" + fileName;
        File cacheFile = new File(cachePath);

        try {
            OutputStream out = new FileOutputStream(cacheFile);

            InputStream in = getOriginInputStream();
            // Cancellation is checked once, after both streams are open; both streams are then
            // handed to sb0.a and no copy is made.
            if (task.isCancelled()) {
                sb0.a(in);
                sb0.a(out);
                return false;
            }

            return wm0.b(in, out, task);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns null until cacheRemoteFile has set cachePath, and after that it names the local
     * copy, not the origin.
     */
    @NonNull
    @Override
    public String getAbsolutePath() {
        return cachePath;
    }

    public InputStream getCacheInputStream()  {
        try {
            return new FileInputStream(cachePath);
        } catch (FileNotFoundException e) {
        }
        return null;
    }

    public String getCachePath() {
        return cachePath;
    }

    public InputStream getOriginInputStream() {
        return yy.v(originPath);
    }

    /**
     * The cache file's current length is passed along with the origin path, so cachePath must
     * already be set.
     */
    public OutputStream getOriginOutputStream() {
        File cacheFile = new File(cachePath);
        return yy.w(originPath, cacheFile.length());
    }

    public String getOriginPath() {
        return originPath;
    }

    @WorkerThread
    public boolean syncToRemote() {
        // Gives false when nothing has been cached or the cache file is gone, and also when either
        // stream comes back null, before wm0.a is reached.
        if (originPath == null || cachePath == null)
            return false;
        File cacheFile = new File(cachePath);
        if (!cacheFile.exists())
            return false;

        OutputStream out = getOriginOutputStream();
        if (out == null)
            return false;

        InputStream in = getCacheInputStream();
        if (in == null)
            return false;

        return wm0.a(in, out);
    }

    @Override
    public boolean isFile() {
        return true;
    }

    @Override
    public boolean exists() {
        return true;
    }

    @Override
    public boolean canRead() {
        return true;
    }

    @Override
    public boolean canWrite() {
        return true;
    }
}
