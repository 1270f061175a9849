/*
 * Queues downloads with the system DownloadManager and reports their outcome through toasts. The
 * constructor registers a completion receiver that stays active until onDestroy unregisters it.
 * download() enqueues a request and records its id, and each completion broadcast makes the
 * receiver check every recorded id through checkStatus, which calls downloadComplete on success
 * and lets finished ids be dropped. The static helpers check whether the system download provider
 * is installed or enabled, and classify file names by extension.
 */
package com.taltevo.android.manager;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.taltevo.android.tools.FileUtils;
import com.taltevo.android.tools.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class FileDownloadManager {

    private Context     context;

    private DownloadManager downloadManager;

    /**
     * Ids still awaiting a final status; download() adds them and the receiver removes them once
     * checkStatus reports success or failure.
     */
    private List<Long> downloadIds = new ArrayList<Long>();

    public FileDownloadManager(Context context) {
        this.context = context;
        // The receiver field is initialized before this constructor body runs, so a non-null
        // receiver is registered; each instance needs a matching onDestroy call to unregister it.
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
    
    /**
     * 下载
     *
     * @param url 下载地址
     * @param fileName 文件存储名，为空时从url中获取
     */
    public void download(String url, String fileName) {
        List<String> pathSegments = Uri.parse(url).getPathSegments();
        String localFilename;
        // An explicit fileName wins; otherwise the last URL path segment is used, so a path ending
        // in /docs/report.pdf gives report.pdf. A URL with no path falls back to the current time
        // in milliseconds, which has no extension and so is neither photo nor video.
        if (Utils.isNullString(fileName)) {
            if (!CollectionUtils.isEmpty(pathSegments)) {
                localFilename = pathSegments.get(pathSegments.size() - 1);
            } else {
                localFilename = "" + System.currentTimeMillis();
            }
        } else {
            localFilename = fileName;
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedOverRoaming(false);//漫游网络是否可以下载

        //在通知栏中显示，默认就是显示的
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle("文件下载");
        request.setDescription("正在下载" + localFilename);
        request.setVisibleInDownloadsUi(true);

        request.allowScanningByMediaScanner();
        request.setMimeType(FileUtils.getMimeType(localFilename));
        //图片和视频保存到DCIM，其他文件保存到应用文件目录
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Reached only with external storage mounted; otherwise no destination is set and
            // DownloadManager keeps its default location.
            if (isPhotoFile(localFilename) || isVideoFile(localFilename)) {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DCIM, localFilename);
            } else {
                request.setDestinationInExternalPublicDir(FileManager.PATH_FILES, localFilename);
            }
        }

        //将下载请求放入队列， 返回下载编号
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // downloadManager is assigned before any id enters downloadIds, so the receiver only
        // reaches checkStatus, which dereferences it, after it is set.
        downloadIds.add(downloadManager.enqueue(request));
        ToastManager.show(context, "开始下载");
    }

    /**
     * 广播监听下载完成，进一步查询下载详细状态信息状态（成功还是失败）
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every tracked id is checked, not only the one the broadcast names, so one broadcast
            // can settle several downloads; finished ids are removed after the loop because
            // removing while iterating would throw ConcurrentModificationException.
            List<Long> finishedIds = new ArrayList<Long>();
            for (Long downloadId : downloadIds) {
                if (null != downloadId) {
                    Long finishedId = checkStatus(downloadId);
                    if (finishedId != null) {
                        finishedIds.add(finishedId);
                    }
                }
            }
            downloadIds.removeAll(finishedIds);
        }
    };

    /**
     * 检查下载状态
     *
     * @param downloadId ：下载ID
     */
    private Long checkStatus(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        // An id with no row returns null, like a paused, pending or running one, so it stays
        // tracked and is checked again on the next broadcast.
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String filename = null;
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // Above M the path is derived from the local URI column; older versions read
                    // the local filename column directly.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        if (uriString != null) {
                            filename = new File(Uri.parse(uriString).getPath()).getAbsolutePath();
                        }
                    } else {
                        filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    }
                    // Success and failure close the cursor before returning; every other path
                    // reaches the close at the end, so it is closed once on each path.
                    c.close();

                    downloadComplete(filename);
                    return downloadId;
                case DownloadManager.STATUS_FAILED:
                    c.close();
                    ToastManager.show(context, "下载失败");
                    return downloadId;
            }
        }
        c.close();
        return null;
    }

    private void downloadComplete(String filename) {
        if (!TextUtils.isEmpty(filename)) {
            String show = FileUtils.getFileName(filename);
            if(isVideoFile(filename)) {
                try {
                    // A path like /storage/emulated/0/DCIM/clip.mp4 gives
                    // /storage/emulated/0/DCIM; a name without a separator makes lastIndexOf
                    // return -1 and substring throw, which the catch turns into the plain
                    // completion toast.
                    String str = filename.substring(0, filename.lastIndexOf(File.separator));
                    ToastManager.showToastLong(context, "视频下载完成，已保存至" + str);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.show(context, "文件" + show + "下载完成");
                }
            }  else {
                ToastManager.show(context, "文件" + show + "下载完成");
            }

            // 通知媒体库扫描下载的文件
            Uri uri = Uri.parse("file://" + filename);
            // An empty filename skips both the toast and this media scan broadcast.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(uri);
            context.sendBroadcast(intent);
        }
    }

    public void onDestroy() {
        context.unregisterReceiver(receiver);
    }
    
    /**
     * 判断是否开启DownloadManager服务
     *
     * @param context 上下文
     * @return true:开启
     */
    public static boolean isDownloadManagerAvailable(final Context context) {
        String DOWNLOAD_MANAGER_SETTING = "com.android.providers.downloads";
        // Any of the three disabled states shows a dialog and returns false at once, without
        // waiting for the user's choice; an AlertDialog needs a context that can show windows,
        // such as an Activity.
        int state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOAD_MANAGER_SETTING);
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
            new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("系统下载管理器被禁止，需手动打开")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Opens the details page of the download provider so the user can
                            // enable it; if no activity handles that, the general application list
                            // opens instead.
                            try {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + DOWNLOAD_MANAGER_SETTING));
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                context.startActivity(intent);
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
            return false;
        }
        return true;
    }

    /**
     * 是否支持DownloadManager
     *
     * @param context 上下文
     */
    public static boolean hasDownloadManager(Context context) {
        boolean has = false;
        // True only on Gingerbread or later and when the download provider package is installed; a
        // missing package is caught and leaves the result false.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            PackageInfo info = null;
            try {
                info = context.getPackageManager().getPackageInfo("com.android.providers.downloads", 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (info != null) {
                has = true;
            }
        }
        return has;
    }

    /**
     * Plain suffix match on the lower-cased name with no dot, so CLIP.MP4 and clipmp4 both count
     * as video.
     */
    public static boolean isVideoFile(String filePath) {
        boolean isVideoFile = false;
        String fileName = filePath.toLowerCase();
        if (fileName.endsWith("mp4") || fileName.endsWith("mpeg4") || fileName.endsWith("3gp")) {
            isVideoFile = true;
        }
        return isVideoFile;
    }

    public static boolean isPhotoFile(String filePath) {
        boolean isPhotoFile = false;
        String fileName = filePath.toLowerCase();
        if (fileName.endsWith("jpg") || fileName.endsWith("jpeg") || fileName.endsWith("png") || fileName.endsWith("gif")) {
            isPhotoFile = true;
        }
        return isPhotoFile;
    }
}
