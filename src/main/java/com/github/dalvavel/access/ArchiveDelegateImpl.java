package com.github.dalvavel.access;

import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroSettingActivity;

/**
 * The engine settings DalvaVelApi passes on with each call, as the settings screen stores them.
 */
public class ArchiveDelegateImpl {
    /** Threads to use; 0 leaves the choice to the engine. */
    public static int get7zParallelNumber() {
        return RenroroSettingActivity.get7zParallelism();
    }

    /** The 7z compression method. */
    public static String get7ZMethod() {
        return RenroroSettingActivity.get7zMethod();
    }

    /** Whether written files are synced to the device before they are closed (safe close). */
    public static boolean getForceSyncFile() {
        return RenroroSettingActivity.isSafeCloseEnabled();
    }
}
