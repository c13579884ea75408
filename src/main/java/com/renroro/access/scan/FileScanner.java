package com.renroro.access.scan;

import java.io.File;
import java.util.List;

import renroro.AppState;
import renroro.ScanRepository;

/** Walks the storage roots and records every folder and file below them in the storage index. */
public class FileScanner {
    public interface ScanListener {
        void onScanFinished();

        /** The index is built: the roots may now be watched for changes. */
        void onReadyToMonitor();
    }

    private final ScanListener listener;

    public FileScanner(ScanListener listener) {
        this.listener = listener;
    }

    public void scan(List<String> roots) {
        for (String root : roots) {
            walk(new File(root));
        }
        listener.onScanFinished();
        listener.onReadyToMonitor();
    }

    private void walk(File folder) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (AppState.isShuttingDown()) {
                return;
            }
            boolean isFolder = child.isDirectory();
            ScanRepository.getInstance().record(child.getPath(), isFolder ? 1 : 2);
            if (isFolder) {
                walk(child);
            }
        }
    }
}
