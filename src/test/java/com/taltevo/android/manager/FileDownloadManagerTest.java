/*
 * Tests FileDownloadManager under Robolectric, with storage mounted and a shadow DownloadManager.
 * It covers where a download goes and its MIME type, the toasts and the media scan when a download
 * ends, that onDestroy stops listening, the check for a disabled download provider, and how video
 * and photo names are told apart.
 */
package com.taltevo.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import androidx.test.core.app.ApplicationProvider;

import com.taltevo.android.message.conversation.ui.ConversationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileDownloadManagerTest.LegacyStorageRequest.class)
public class FileDownloadManagerTest {

    /**
     * Robolectric refuses a public folder that is not one of the standard ones from SDK 29 on,
     * whatever the app targets; a device lets an app that targets 28, as this one does, keep its
     * legacy storage and makes the folder.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {

        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // The public folder is made as a device would make it, instead of Robolectric refusing
            // it.
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            dir.mkdirs();
            // The destination is recorded as that folder plus subPath, which the tests read back
            // through getDestination.
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }

    /**
     * The package name of Android's download provider; the tests install and disable it through
     * the shadow package manager.
     */
    private static final String PROVIDER = "com.android.providers.downloads";

    private Application app;
    private ShadowDownloadManager downloads;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // Mounted so that public folders resolve and downloads can be given a destination.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The shadow keeps every enqueued request, which latestRequest reads.
        downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private ShadowDownloadManager.ShadowRequest latestRequest() {
        // Robolectric numbers the downloads from 0.
        return shadowOf(downloads.getRequest(downloads.getRequestCount() - 1));
    }

    private static File publicDir(String type) {
        return Environment.getExternalStoragePublicDirectory(type);
    }

    /** Marks the latest download with a status and lets the receiver hear that it ended. */
    private void complete(int status) {
        // Only the latest request gets the status, so this must follow the download it completes.
        latestRequest().setStatus(status);
        // The intent carries no EXTRA_DOWNLOAD_ID, only the action.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Idling runs the receiver and any toast posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadEnqueuesByNameAndType() {
        FileDownloadManager manager = new FileDownloadManager(app);

        // The given name sets both the file and its type: a.pdf is a PDF saved under PATH_FILES in
        // public storage, though the URL has no extension.
        manager.download("http://localhost/docs/report", "a.pdf");
        // Idling runs the posted start toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("application/pdf", latestRequest().getMimeType());
        assertEquals(Uri.fromFile(new File(publicDir(FileManager.PATH_FILES), "a.pdf")), latestRequest().getDestination());
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());

        // Without a name, the URL's last path segment names the file; a video goes to DCIM.
        manager.download("http://localhost/videos/clip.mp4", null);
        assertEquals("video/mp4", latestRequest().getMimeType());
        assertEquals(Uri.fromFile(new File(publicDir(Environment.DIRECTORY_DCIM), "clip.mp4")), latestRequest().getDestination());
        // An empty name counts as missing; p.JPG still goes to DCIM, so the photo check ignores
        // case, and the name keeps its case.
        manager.download("http://localhost/photos/p.JPG", "");
        assertEquals(Uri.fromFile(new File(publicDir(Environment.DIRECTORY_DCIM), "p.JPG")), latestRequest().getDestination());
    }

    @Test
    public void completionToastsAndScansUntilDestroyed() {
        FileDownloadManager manager = new FileDownloadManager(app);
        // No name is given, so the file takes a.pdf from the URL.
        manager.download("http://localhost/docs/a.pdf", null);
        complete(DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("文件a.pdf下载完成", ShadowToast.getTextOfLatestToast());
        File file = new File(publicDir(FileManager.PATH_FILES), "a.pdf");
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last broadcast is the media scan for the finished file, as a file URI of its
        // absolute path.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.parse("file://" + file.getAbsolutePath()), scan.getData());

        manager.download("http://localhost/videos/clip.mp4", null);
        complete(DownloadManager.STATUS_SUCCESSFUL);
        // A video's completion toast names the DCIM folder instead of the file.
        assertEquals("视频下载完成，已保存至" + publicDir(Environment.DIRECTORY_DCIM).getAbsolutePath(),
                ShadowToast.getTextOfLatestToast());

        manager.download("http://localhost/docs/b.pdf", null);
        // A failed status gives the failure toast, without a file name.
        complete(DownloadManager.STATUS_FAILED);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());

        // After onDestroy the receiver no longer hears the completion, though download still
        // enqueues the request and toasts.
        manager.onDestroy();
        // The count is taken before the last download, to compare afterwards.
        int toasts = ShadowToast.shownToastCount();
        manager.download("http://localhost/docs/c.pdf", null);
        complete(DownloadManager.STATUS_SUCCESSFUL);
        // Only the start toast: no receiver heard the end.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void disabledDownloadProviderAsksToOpenItsSettings() {
        // A real activity is used, because the availability check shows a dialog.
        ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        // Without the provider package installed, no download manager is found.
        assertFalse(FileDownloadManager.hasDownloadManager(activity));
        PackageInfo provider = new PackageInfo();
        provider.packageName = PROVIDER;
        shadowOf(app.getPackageManager()).installPackage(provider);
        assertTrue(FileDownloadManager.hasDownloadManager(activity));
        assertTrue(FileDownloadManager.isDownloadManagerAvailable(activity));

        // Disabled by the user, the provider is installed but unavailable, which brings up the
        // dialog.
        app.getPackageManager().setApplicationEnabledSetting(PROVIDER, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        assertFalse(FileDownloadManager.isDownloadManagerAvailable(activity));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button closes the dialog and opens the provider's app details settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + PROVIDER), settings.getData());
    }

    @Test
    public void videoAndPhotoAreToldBySuffixInAnyCase() {
        // The suffix checks ignore case, so MP4 and JPEG match in upper case.
        assertTrue(FileDownloadManager.isVideoFile("a.MP4"));
        assertTrue(FileDownloadManager.isVideoFile("a.3gp"));
        assertFalse(FileDownloadManager.isVideoFile("a.jpg"));
        assertTrue(FileDownloadManager.isPhotoFile("a.JPEG"));
        assertTrue(FileDownloadManager.isPhotoFile("a.gif"));
        assertFalse(FileDownloadManager.isPhotoFile("a.pdf"));
    }
}
