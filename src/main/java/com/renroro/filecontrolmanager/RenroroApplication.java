package com.renroro.filecontrolmanager;

import android.app.Application;

import com.renroro.access.service.PathScanRenroroService;
import com.renroro.access.service.UriMonitorRenroroService;

public class RenroroApplication extends Application {
    private static RenroroApplication instance;

    public static RenroroApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** Called once the storage permission is there, before the main screen opens. */
    public void initialize() {
        UriMonitorRenroroService.scheduleJob(this);
        PathScanRenroroService.launch(this);
    }

    /** A setting that changes what the file lists show was changed: the main screen lists again. */
    public void notifyPreferenceChanged(String key, boolean value) {
        MainActivity main = MainActivity.getInstance();
        if (main != null) {
            main.refresh();
        }
    }
}
