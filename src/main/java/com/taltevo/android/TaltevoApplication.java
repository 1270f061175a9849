/*
 * Sets up the process once at start: it initialises crash monitoring with the application, then
 * has FileManager create the app's root folder on external storage.
 */
package com.taltevo.android;

import android.app.Application;

import com.taltevo.android.manager.CrashMonitorManager;
import com.taltevo.android.manager.FileManager;

/**
 * The app's start: Android creates it from the manifest before any other part runs.
 */
public class TaltevoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CrashMonitorManager.init(this);
        FileManager.createRootFile();
    }
}
