package com.github.dalvavel.access;

/**
 * The engine settings DalvaVelApi passes on with each call, read from what the settings screen
 * stores.
 */
public class ArchiveDelegateImpl {
    /** Threads to use; 0 leaves the choice to the engine. */
    public static int get7zParallelNumber() {
        return 0;
    }

    /** The 7z compression method. */
    public static String get7ZMethod() {
        return null;
    }

    /** Whether written files are synced to the device before they are closed. */
    public static boolean getForceSyncFile() {
        return false;
    }
}
