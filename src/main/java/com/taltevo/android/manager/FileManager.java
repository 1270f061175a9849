/*
 * Names the app's storage folders as paths relative to a shared root and turns them into File
 * objects through FileUtils.getDir. It also creates the root on external storage and clears cached
 * data. ClearCache empties each named folder, resets a JS cache version and the disclaimer
 * acceptance, and wipes the internal files, cache and external cache directories through
 * clearAppCache and clearCacheFolder.
 */
package com.taltevo.android.manager;

import android.content.Context;
import android.os.Environment;

import com.taltevo.android.browser.BrowserPerferences;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.tools.FileUtils;

import java.io.File;

public class FileManager {
    private static final String TAG = FileManager.class.getSimpleName();

    /**
     * Every folder path is relative and built on PATH_ROOT; PATH_FILES has no trailing slash, and
     * FileDownloadManager also passes it as a public directory name.
     */
    public static final String PATH_ROOT = "taltevo/Android_IJinDu/";
    public static final String PATH_CRASH_FILE = PATH_ROOT + "crash/";
    public static final String PATH_FILES = PATH_ROOT + "files";

    private static final String PATH_VOICE_FILE         = PATH_ROOT + "voice/";
    private static final String PATH_DEVELOPER_FILE     = PATH_ROOT + "developer/";
    private static final String PATH_AVATAR             = PATH_ROOT + "avatar/";
    private static final String PATH_CACHE_PICTURE      = PATH_ROOT + "cache_pictures/";
    private static final String PATH_LOG                = PATH_ROOT + "log/";
    private static final String PATH_RESOURCES          = PATH_ROOT + "resources/";

    private static final String PATH_TEMP_FILE          = PATH_ROOT + "temp/";
    private static final String PATH_WEB_FILE           = PATH_ROOT + "web/";

    public static void createRootFile() {
        // Only runs when external storage is mounted; otherwise nothing is created and no error is
        // raised.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File externalFile = Environment.getExternalStorageDirectory();
            FileUtils.mkdirs(externalFile, PATH_ROOT);
            FileUtils.mkdirs(externalFile, PATH_FILES);
        }
    }
    
    public static File getAvatarFile(Context context, String fileName) {
        return new File(FileUtils.getDir(context, PATH_AVATAR), fileName);
    }
    
    /**
     * 得到缓存文件
     */
    public static File getCachePicFile(Context context, String fileUrl) {
        // The URL is replaced by its String.hashCode in decimal, so the name is stable for a given
        // URL: "a" hashes to 97 and maps to the file 97, and negative hashes give names starting
        // with a minus sign.
        fileUrl = String.valueOf(fileUrl.hashCode());
        return new File(FileUtils.getDir(context, PATH_CACHE_PICTURE), fileUrl);
    }

    public static File getTempFile(Context context, String fileName) {
        return new File(getTempFileDir(context), fileName);
    }

    public static File getTempFileDir(Context context) {
        return FileUtils.getDir(context, PATH_TEMP_FILE);
    }

    public static File getCrashFileDir(Context context) {
        return FileUtils.getDir(context, PATH_CRASH_FILE);
    }

    public static File getVoiceFileDir(Context context) {
        return FileUtils.getDir(context, PATH_VOICE_FILE);
    }

    public static File getFilesDir(Context context) {
        return FileUtils.getDir(context, PATH_FILES);
    }

    public static File getDeveloperFileDir(Context context) {
        return FileUtils.getDir(context, PATH_DEVELOPER_FILE);
    }

    public static File getWebFileDir(Context context){
        return FileUtils.getDir(context, PATH_WEB_FILE);
    }

    public static File getResourceFile(Context context, String fileName) {
        return new File(getResourceFileDir(context), fileName);
    }

    public static File getResourceFileDir(Context context) {
        return FileUtils.getDir(context, PATH_RESOURCES);
    }

    public static String getLogFolder(Context context) {
        return FileUtils.getDir(context, PATH_LOG).getAbsolutePath();
    }
    
    /*** 清除应用详情页面缓存 */
    private static void clearAppCache(Context context) {
        //清除应用详情的文件目录(getFilesDir())缓存  /data/data/包名/files
        clearCacheFolder(context.getFilesDir(),System.currentTimeMillis());
        //清除应用详情的内部存储缓存  /data/data/包名/cache
        clearCacheFolder(context.getCacheDir(),System.currentTimeMillis());
        //清除应用详情的外部存储缓存  /mnt/sdcard/Android/data/包名/cache
        if (isMethodsCompat(android.os.Build.VERSION_CODES.FROYO)) {
            // getExternalCacheDir exists from API 8, hence the version check; passing the current
            // time as the cutoff removes everything last modified before this call.
            clearCacheFolder(context.getExternalCacheDir(),System.currentTimeMillis());
        }
    }

    /***清除指定目录的缓存文件**/
    private static int clearCacheFolder(File dir, long curTime) {
        // Returns how many files and folders were deleted; for example, a folder holding two old
        // files yields 3 once the emptied folder itself is removed.
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                // If listFiles returns null, as for an unreadable directory, the resulting
                // exception is caught and the count reached so far is returned.
                for (File child:dir.listFiles()) {
                    if (child.isDirectory()) {
                        // A child directory is emptied first because File.delete fails on a
                        // non-empty directory.
                        deletedFiles += clearCacheFolder(child, curTime);
                    }
                    // Only entries modified strictly before curTime are removed, so a file written
                    // during the clear survives.
                    if (child.lastModified() < curTime) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    /**当前系统的android版本是否不低于指定版本*/
    private static boolean isMethodsCompat(int versionCode) {
        int currentVersion = android.os.Build.VERSION.SDK_INT;
        return currentVersion >= versionCode;
    }

    /**
     * Builds the path "<external>/taltevo/Android_IJinDu/cache_pictures/picture_<millis>.jpg",
     * which is unique per millisecond. Only the parent folders are created, not the file.
     */
    public static String createImagePath(Context context){
        StringBuilder path = new StringBuilder();
        path.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        path.append("/");
        path.append(FileManager.PATH_CACHE_PICTURE);
        path.append("picture_");
        path.append(System.currentTimeMillis());
        path.append(".jpg");
        File file = new File(path.toString());
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }
        ELog.i(TAG, "createImagePath() -- picture path = " + path.toString());
        return path.toString();
    }
    
    /**
     * 清除缓存文件，包含文件夹（拥有读/写sdk权限）
     */
    public static boolean ClearCache(Context context) {

        // The steps run in order inside one try: the first exception sets result to false and
        // skips every later step, such as the preference resets and clearAppCache.
        boolean result = true;
        try {
            FileUtils.clearChildFile(FileManager.PATH_AVATAR);// 重置程序后无用储存空间删除
            FileUtils.clearChildFile(FileManager.PATH_TEMP_FILE);// 重置程序后无用储存空间删除
            FileUtils.clearChildFile(FileManager.PATH_CACHE_PICTURE);// 重置程序后无用储存空间删除
            FileUtils.clearChildFile(FileManager.PATH_CRASH_FILE);
            FileUtils.clearChildFile(FileManager.PATH_VOICE_FILE);
            FileUtils.clearChildFile(FileManager.PATH_DEVELOPER_FILE);
            FileUtils.clearChildFile(FileManager.PATH_RESOURCES);
            FileUtils.clearChildFile(FileManager.PATH_FILES);

            // 将JS缓存版本去掉，下次进入工作圈重新判断
            SharedPreferenceManager.saveJsCacheVersion(context, "");
            // 删除/data/data/下的文件，比如：WebView的缓存、Db
            clearAppCache(context);

            // 删除/sdcard/android/data/
            FileUtils.delFiles(context.getExternalCacheDir());

            // 删除免责声明记录
            LocalPreferences.saveString(context, BrowserPerferences.KEY_DISCLAIMER_ACCEPTED, "");// 需要重新确认声明
        } catch (Exception e) {
            result = false;
        }

        return result;
    }
}
