/*
 * Robolectric tests of FileManager's folder layout under external storage and of its cache
 * clearing. setUp fixes the expected root folder. Each test that needs folders first marks the
 * shadowed storage as mounted, because FileManager makes nothing otherwise. The tests check that
 * each folder getter gives a directory it has made directly under that root, that file getters put
 * names inside those folders, and that ClearCache empties both the root folders and the app's own
 * storage and blanks two stored settings.
 */
package com.taltevo.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import androidx.test.core.app.ApplicationProvider;

import com.taltevo.android.browser.BrowserPerferences;
import com.taltevo.android.preferences.LocalPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    private Context context;
    private File root;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        // The expected root is PATH_ROOT directly under external storage, and every folder the
        // tests check is compared against it.
        root = new File(Environment.getExternalStorageDirectory(), FileManager.PATH_ROOT);
    }

    @Test
    public void rootIsMadeOnlyOnMountedStorage() {
        // No mounted state has been set yet, so this call must leave the root absent; the test
        // relies on the shadow's default state not being mounted.
        FileManager.createRootFile();
        assertFalse(root.exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileManager.createRootFile();
        // Once storage is mounted, the same call makes the root together with its files subfolder.
        assertTrue(new File(root, "files").isDirectory());
    }

    @Test
    public void pathsAreFoldersUnderTheRoot() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Calling a getter is enough to create its folder; the log and avatar getters are checked
        // through the folder their path string or file lies in.
        File[] dirs = {
                FileManager.getTempFileDir(context), FileManager.getCrashFileDir(context),
                FileManager.getVoiceFileDir(context), FileManager.getFilesDir(context),
                FileManager.getDeveloperFileDir(context), FileManager.getWebFileDir(context),
                FileManager.getResourceFileDir(context), new File(FileManager.getLogFolder(context)),
                FileManager.getAvatarFile(context, "a.png").getParentFile(),
        };
        for (File dir : dirs) {
            assertTrue(dir.isDirectory());
            // Each folder sits exactly one level under the root, never deeper.
            assertEquals(root.getAbsolutePath(), dir.getParentFile().getAbsolutePath());
        }
        assertEquals(new File(FileManager.getTempFileDir(context), "t"), FileManager.getTempFile(context, "t"));
        assertEquals(new File(FileManager.getResourceFileDir(context), "r"), FileManager.getResourceFile(context, "r"));

        File picture = FileManager.getCachePicFile(context, "http://localhost/p.png");
        // The same URL gives the same File, so the cached name depends only on the URL, and the
        // file lands in the root's cache_pictures folder.
        assertEquals(picture, FileManager.getCachePicFile(context, "http://localhost/p.png"));
        assertEquals(new File(root, "cache_pictures"), picture.getParentFile());

        // createImagePath gives a path string whose name is picture_, then digits, then .jpg, in
        // that same cache_pictures folder, which it also creates.
        File image = new File(FileManager.createImagePath(context));
        assertTrue(image.getName().matches("picture_\\d+\\.jpg"));
        assertEquals(picture.getParentFile(), image.getParentFile());
        assertTrue(image.getParentFile().isDirectory());
    }

    @Test
    public void clearCacheEmptiesFoldersAndResetsSettings() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // These are files inside FileManager's folders, one of them nested under files, and inside
        // the app's internal files, cache and external cache folders.
        File[] files = {
                FileManager.getAvatarFile(context, "a.png"), FileManager.getTempFile(context, "t"),
                new File(FileManager.getFilesDir(context), "sub/f"), new File(context.getFilesDir(), "i"),
                new File(context.getCacheDir(), "c"), new File(context.getExternalCacheDir(), "e"),
        };
        for (File file : files) {
            file.getParentFile().mkdirs();
            assertTrue(file.createNewFile());
            // Older than the moment of the clearing.
            file.setLastModified(System.currentTimeMillis() - 60000);
        }
        // These are the two settings that ClearCache is expected to blank.
        LocalPreferences.saveString(context, BrowserPerferences.KEY_DISCLAIMER_ACCEPTED, "true");
        SharedPreferenceManager.saveJsCacheVersion(context, "3");

        assertTrue(FileManager.ClearCache(context));

        for (File file : files) {
            assertFalse(file.getPath(), file.exists());
        }
        // The contents are removed, but the files folder itself is kept.
        assertTrue(FileManager.getFilesDir(context).isDirectory());
        SharedPreferences preferences = context.getSharedPreferences(LocalPreferences.PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Both keys read back as an empty string, not the null default, so ClearCache overwrites
        // them with empty values rather than removing them; both are stored in the file named by
        // PREFERENCES_NAME.
        assertEquals("", preferences.getString(BrowserPerferences.KEY_DISCLAIMER_ACCEPTED, null));
        assertEquals("", preferences.getString(SharedPreferenceManager.KEY_JS_CACHE_VERSION, null));
    }
}
