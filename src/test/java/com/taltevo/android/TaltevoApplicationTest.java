/*
 * Checks under Robolectric that the manifest's application class runs at start. It also checks
 * that onCreate sets up crash reporting and, once storage is mounted, the root and files folders.
 */
package com.taltevo.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import androidx.test.core.app.ApplicationProvider;

import com.taltevo.android.manager.CrashMonitorManager;
import com.taltevo.android.manager.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TaltevoApplicationTest {

    @Test
    public void startSetsUpCrashReportingAndStorage() {
        Application app = ApplicationProvider.getApplicationContext();
        // Robolectric builds the application named in the manifest, so this fails if the manifest
        // names another class.
        assertTrue(app instanceof TaltevoApplication);
        // The start's init set the release scene tag.
        assertFalse(CrashMonitorManager.isChangeSceneTag(app));

        // Storage is not mounted when Robolectric starts the app; mounted, the start makes the root.
        File root = new File(Environment.getExternalStorageDirectory(), FileManager.PATH_ROOT);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // onCreate is called a second time by hand because the first run happened while storage
        // was unmounted.
        app.onCreate();
        assertTrue(root.isDirectory());
        // The files folder is checked too, so the start is expected to make it along with the
        // root.
        assertTrue(new File(Environment.getExternalStorageDirectory(), FileManager.PATH_FILES).isDirectory());
    }
}
