/*
 * Builds command-argument arrays from request beans or plain parameters and passes them to the
 * native library loaded when the class initializes, returning either an int result code or an
 * OpenArchive handle. Each wrapper fills a List<String> in a fixed order, converts it to String[],
 * then calls nativeSetForceSyncFile with the delegate's current setting just before its native
 * entry point, so that flag is refreshed on every call. Input checks that fail return
 * ARGUMENT_ERROR or null before any native call is made.
 */
package com.github.dalvavel;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.dalvavel.access.ArchiveDelegateImpl;
import com.github.dalvavel.archive.CompressLevel;
import com.github.dalvavel.archive.EnumUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class DalvaVelApi {
    static {
        // Runs once when the class is first used; if the library cannot be found,
        // UnsatisfiedLinkError is thrown and no native method here can be called.
        System.loadLibrary("dalvavel");
    }

    /**
     * 成功
     */
    public static final int SUCCESS = 0;
    /**
     * 警告
     */
    public static final int WARNING_ERROR = 1;
    /**
     * 致命错误
     */
    public static final int FATAL_ERROR = 2;
    /**
     * 目标问题
     */
    public static final int TARGET_ARCHIVE_ALREADY_EXISTS = 17;
    /**
     * 用户终止
     */
    public static final int USER_STOP = 255;

    public static final int ARCHIVE_ALREADY_EXISTS = 256;
    public static final int ERROR_SEPARATOR = 257;
    public static final int NEED_RENAME_BAD_PATH = 258;
    public static final int REPORT_ARCHIVE_ITEM_SIZE = 259;

    /**
     * 参数错误
     */
    public static final int ARGUMENT_ERROR = 7;
    /**
     * 内存不足
     */
    public static final int NO_ENOUGH_MEMORY = 8;
    /**
     * 密码错误
     */
    public static final int WRONG_PASSWORD = 9;

    /**
     * Source-retained, so this only lets lint flag int values outside the listed codes; nothing of
     * it exists at runtime.
     */
    @SuppressLint("NonConstantResourceId")
    @IntDef({
            SUCCESS, WARNING_ERROR, FATAL_ERROR,
            TARGET_ARCHIVE_ALREADY_EXISTS, USER_STOP,
            ARCHIVE_ALREADY_EXISTS, ERROR_SEPARATOR, NEED_RENAME_BAD_PATH, REPORT_ARCHIVE_ITEM_SIZE,
            ARGUMENT_ERROR, NO_ENOUGH_MEMORY, WRONG_PASSWORD
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Result {

    }

    /**
     * Callers should expect the bean to be changed: a null format is replaced with "" and a null
     * level with NORMAL, and this happens even when the call later returns ARGUMENT_ERROR.
     */
    public static int compress(
            CompressBean compressBean, CompressCallback callback, OpenCallback openCallback) {

        List<String> commandList = new ArrayList<>();
        commandList.add("");
        commandList.add("");
        // Normalizing here means the later TextUtils.equals check treats a null format the same as
        // an empty one.
        if (compressBean.format == null) {
            compressBean.format = "";
        }
        commandList.add(EnumUtil.getArchiveFormat(compressBean.format));

        if (!TextUtils.isEmpty(compressBean.outFileName)) {
            commandList.add(compressBean.outFileName);
        }
        if (!TextUtils.isEmpty(compressBean.password)) {
            commandList.add("" + compressBean.password);
            // Only reached with a non-empty password, so encryptName has no effect without one.
            if (compressBean.encryptName) {
                commandList.add("");
            }
        }
        if (compressBean.deleteAfterCompress) {
            commandList.add("-sdel");
        }

        int threadCount = ArchiveDelegateImpl.get7zParallelNumber();
        // A thread count of zero or less leaves the switch out entirely.
        if (threadCount > 0) {
            commandList.add("" + threadCount);
        }
        if (compressBean.level == null) {
            compressBean.level = CompressLevel.NORMAL;
        }

        if (TextUtils.equals(compressBean.format, "")) {

            String method7z = ArchiveDelegateImpl.get7ZMethod();
            if (method7z != null) {
                commandList.add("" + method7z);
            }
        }
        commandList.add(EnumUtil.getCompressLevel(compressBean.level));
        // A volumeSize of 0 or less skips splitting. For example, volumeSize 100 becomes one
        // argument made of "100" joined directly to the unit string, with no space between them.
        if (compressBean.volumeSize > 0) {
            if (compressBean.unit == null) {
                // Returns before files are checked, so a missing unit is reported even when files
                // is also empty.
                return ARGUMENT_ERROR;
            }
            commandList.add("" + compressBean.volumeSize + EnumUtil.getVolumeUnit(compressBean.unit));
        }

        // All three conditions must hold. "zip" is compared case-sensitively, so "ZIP" gets no
        // encryption switch.
        if (compressBean.compressEncryption != null && !TextUtils.isEmpty(compressBean.password) &&
                "zip".equals(compressBean.format)) {

            commandList.add(EnumUtil.getCompressEncryption(compressBean.compressEncryption));
        }

        if (compressBean.files == null || compressBean.files.size() == 0) {
            return ARGUMENT_ERROR;
        }

        // Input files always come after every switch, in the list's own order.
        commandList.addAll(compressBean.files);

        String[] command = commandList.toArray(new String[0]);

        nativeSetForceSyncFile(ArchiveDelegateImpl.getForceSyncFile());

        return nativeCompress(command, callback, openCallback);
    }

    /**
     * Same steps as compress but with no bean defaulting. A null or empty file returns
     * ARGUMENT_ERROR. A blank file string that is not empty passes, because isEmpty does not trim.
     */
    public static int extract(
            ExtractBean extractBean, ExtractCallback callback
    ) {

        List<String> commandList = new ArrayList<>();
        commandList.add("");
        if (extractBean.extractCommand) {
            commandList.add("");
        } else {
            commandList.add("");
        }

        if (extractBean.file == null || extractBean.file.isEmpty()) {
            return ARGUMENT_ERROR;
        }
        commandList.add(extractBean.file);
        if (!TextUtils.isEmpty(extractBean.outPath)) {
            commandList.add("" + extractBean.outPath);
        }
        if (!TextUtils.isEmpty(extractBean.password)) {
            commandList.add("" + extractBean.password);
        }
        // Fixed entry that goes after the optional output path and password and before the
        // thread-count switch.
        commandList.add("");
        int threadCount = ArchiveDelegateImpl.get7zParallelNumber();
        if (threadCount > 0) {
            commandList.add("" + threadCount);
        }

        String[] command = commandList.toArray(new String[0]);

        nativeSetForceSyncFile(ArchiveDelegateImpl.getForceSyncFile());

        return nativeExtract(command, callback);
    }

    /**
     * 列出压缩包内容
     */
    @Nullable
    public static OpenArchive listArchiver(
            @NonNull String archivePath, @Nullable String password, OpenCallback callback) {
        // Returns null for a null or empty path without calling native code. Otherwise it returns
        // whatever nativeListArchive produces.
        List<String> commandList = new ArrayList<>();
        commandList.add("");
        commandList.add("");
        if (archivePath == null || archivePath.isEmpty()) {
            return null;
        }
        commandList.add(archivePath);
        if (!TextUtils.isEmpty(password)) {
            commandList.add("" + password);
        }
        String[] command = commandList.toArray(new String[0]);

        nativeSetForceSyncFile(ArchiveDelegateImpl.getForceSyncFile());

        return nativeListArchive(command, callback);
    }

    /**
     * 打开压缩包
     */
    @Nullable
    public static OpenArchive openInArchive(
            @NonNull String archivePath, @Nullable String password, @Nullable String outFilePath, ExtractCallback callback) {
        // Argument order is path, then optional password, then optional output path, then a fixed
        // trailing entry; native code receives them in exactly this order.
        List<String> commandList = new ArrayList<>();
        commandList.add("");
        commandList.add("");
        if (archivePath == null || archivePath.isEmpty()) {
            return null;
        }
        commandList.add(archivePath);
        if (!TextUtils.isEmpty(password)) {
            commandList.add("" + password);
        }
        if (!TextUtils.isEmpty(outFilePath)) {
            commandList.add("" + outFilePath);
        }
        commandList.add("");
        String[] command = commandList.toArray(new String[0]);

        nativeSetForceSyncFile(ArchiveDelegateImpl.getForceSyncFile());

        return nativeGetInArchive(command, callback);
    }

    /**
     * Unlike the other wrappers, the optional password goes before the archive path, and the path
     * is appended as given.
     */
    public static OpenArchive testArchive(
            @NonNull String archivePath, @Nullable String password, ExtractCallback callback) {

        List<String> commandList = new ArrayList<>();
        commandList.add("");
        commandList.add("");
        if (!TextUtils.isEmpty(password)) {
            commandList.add("" + password);
        }

        commandList.add(archivePath);

        String[] command = commandList.toArray(new String[0]);

        nativeSetForceSyncFile(ArchiveDelegateImpl.getForceSyncFile());

        return nativeGetInArchive(command, callback);
    }

    /**
     * Builds the same leading arguments as extract but adds no trailing entry or thread count. A
     * missing file returns null rather than ARGUMENT_ERROR.
     */
    @Nullable
    public static OpenArchive openInArchive(
            ExtractBean extractBean, ExtractCallback callback
    ) {

        List<String> commandList = new ArrayList<>();
        commandList.add("");
        if (extractBean.extractCommand) {
            commandList.add("");
        } else {
            commandList.add("");
        }

        if (extractBean.file == null || extractBean.file.isEmpty()) {
            return null;
        }
        commandList.add(extractBean.file);
        if (!TextUtils.isEmpty(extractBean.outPath)) {
            commandList.add("" + extractBean.outPath);
        }
        if (!TextUtils.isEmpty(extractBean.password)) {
            commandList.add("" + extractBean.password);
        }
        String[] command = commandList.toArray(new String[0]);

        nativeSetForceSyncFile(ArchiveDelegateImpl.getForceSyncFile());

        return nativeGetInArchive(command, callback);
    }

    /**
     * Takes a caller-built argument vector directly; nothing in this class sets the force-sync
     * flag before it.
     */
    public native static int generalMain(@NonNull String[] argv);

    public native static int nativeExtract(String[] argv, ExtractCallback callback);

    public native static int nativeCompress(String[] argv, CompressCallback callback, OpenCallback openCallback);

    public native static OpenArchive nativeListArchive(String[] argv, OpenCallback callback);

    public native static OpenArchive nativeGetInArchive(String[] argv, ExtractCallback callback);

    /**
     * Each wrapper calls this immediately before its own native call.
     */
    public native static void nativeSetForceSyncFile(boolean forceSync);
}
