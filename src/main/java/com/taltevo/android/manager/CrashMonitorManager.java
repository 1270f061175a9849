/*
 * Sets up crash reporting through the CrashReport library and manages the user scene tag attached
 * to reports. init decides whether the current process should upload, applies a fixed app version,
 * package name and report delay, then calls resetBuglySceneTag. isChangeSceneTag lets callers
 * detect a tag other than the presets, and resetBuglySceneTag puts the preset back.
 */
package com.taltevo.android.manager;

import android.content.Context;
import android.text.TextUtils;

import com.taltevo.android.R;
import com.taltevo.android.preferences.LocalPreferences;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class CrashMonitorManager {
    private static final String TAG = CrashMonitorManager.class.getSimpleName();

    // Bugly上提前配置的用户场景值
    private static final int    BUGLY_USER_SCENE_TAG_RELEASE = 71751;
    /**
     * These preset tag ids, together with the one above, are the only values isChangeSceneTag
     * treats as unchanged.
     */
    private static final int    BUGLY_USER_SCENE_TAG_BETA    = 71753;
    private static final int    BUGLY_USER_SCENE_TAG_DEBUG   = 71752;

    public static void init(Context context) {
        if(null == context) {
            return;
        }
        // From here on the application context is used, so the strategy and the library receive a
        // context that lives as long as the process rather than the caller's.
        context = context.getApplicationContext();
        // 设置是否上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        String appId = context.getString(R.string.bugly_appid);
        String packageName = context.getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        // Reports upload only from the main process, whose name equals the package name; a null
        // name, returned when /proc could not be read, is also treated as the main process.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        strategy.setAppVersion("5.12.1");
        strategy.setAppPackageName("com.taltevo.android.ijindu");
        // 延迟上报
        strategy.setAppReportDelay(3000);
        CrashReport.initCrashReport(context, appId, "debug".equalsIgnoreCase("release"), strategy);
        resetBuglySceneTag(context);

        if(!"release".equalsIgnoreCase("release")) {
            if("beta".equalsIgnoreCase("release")) {
                // beta 默认开启bugly
                if(!LocalPreferences.getBoolean(context, "developer_options_bugly", true)){
                    closeBugly();
                }
            } else {
                // 其它环境 默认关闭bugly
                if(!LocalPreferences.getBoolean(context, "developer_options_bugly", false)) {
                    closeBugly();
                }
            }
        }
    }

    public static void closeBugly() {
        CrashReport.closeBugly();
    }

    public static void setUserSceneTag(Context context, int tag) {
        CrashReport.setUserSceneTag(context.getApplicationContext(), tag);
    }

    /**
     * 重置bugly上报的用户场景tag
     */
    public static void resetBuglySceneTag(Context context) {
        // The two compared literals are equal, so this is the branch taken and the release tag is
        // set.
        if ("release".equalsIgnoreCase("release")) {
            setUserSceneTag(context.getApplicationContext(), BUGLY_USER_SCENE_TAG_RELEASE);
        } else if ("beta".equalsIgnoreCase("release")) {
            setUserSceneTag(context.getApplicationContext(), BUGLY_USER_SCENE_TAG_BETA);
        } else {
            setUserSceneTag(context.getApplicationContext(), BUGLY_USER_SCENE_TAG_DEBUG);
        }
    }

    /**
     * bugly场景tag是否被修改
     * @return 是否被修改
     */
    public static boolean isChangeSceneTag(Context context) {
        // Any tag outside the three presets counts as changed, for example one set through
        // setUserSceneTag with another id; resetBuglySceneTag restores the preset.
        int sceneTag = CrashReport.getUserSceneTagId(context.getApplicationContext());
        return sceneTag != BUGLY_USER_SCENE_TAG_RELEASE && sceneTag != BUGLY_USER_SCENE_TAG_BETA && sceneTag != BUGLY_USER_SCENE_TAG_DEBUG;
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline; String.trim strips every char at or below
     * U+0020, including NUL, so a raw "com.x" followed by NUL becomes "com.x". Any failure, such
     * as a missing file, returns null.
     */
    private static String getProcessName(int pid) {
        String processName = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return processName;
    }

}
