/*
 * Static helpers that ask the system about this app: foreground state and top activity come from
 * ActivityManager, and version and installed-package checks come from PackageManager. Other
 * helpers build a launch Intent, read one property from a file on disk and copy the private data
 * directory recursively. No state is kept between calls, and lookup failures are logged through
 * WinLog and returned as null, false or a default.
 */
package net.zenvotro.winbase.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * 应用信息: 版本, 前台状态, 启动 Intent 等
 */
public class UtilsApplication {

    /** @return 本应用进程在前台时为 true */
    public static boolean appIsRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            // Only the process whose name equals the package name is checked, so the first such
            // entry decides the result; a null list or no match gives false.
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (context.getPackageName().equals(p.processName)) {
                    return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /** @return 本应用任务栈顶的 Activity 类, 取不到时为 null */
    public static Class<?> getRunningActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asking for one task returns only the most recent one; its top activity's class name is
        // loaded with Class.forName, and a ClassNotFoundException is logged and gives null.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
            try {
                return Class.forName(tasks.get(0).topActivity.getClassName());
            } catch (ClassNotFoundException e) {
                WinLog.e(e);
            }
        }
        return null;
    }

    /** @return 启动本应用的 Intent(带 FLAG_ACTIVITY_NEW_TASK) */
    public static Intent getAppIntent() {
        Context app = WinBase.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The flag lets callers start the intent from a non-activity context such as the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** @return 本应用的 versionName */
    public static String getApplicationVersion(Context context) {
        try {
            // Flag 0 requests no extra package details, since only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            WinLog.e(e);
        }
        return null;
    }

    /** @return apk 文件的 versionName, 不是有效 apk 时为 null */
    public static String getApkVersion(Context context, String path) {
        // Parses the archive at path without installing it; a missing or unparsable file gives
        // null.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info == null ? null : info.versionName;
    }

    /** @return 已安装包名为 packageName 的应用时为 true */
    public static boolean existApp(Context context, String packageName) {
        try {
            // Only whether this lookup throws matters, so the returned PackageInfo is discarded.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 读取磁盘上 properties 文件 path 中 key 的值; 文件或键不存在时为 defValue */
    public static String getProperty(String path, String key, String defValue) {
        Properties p = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            p.load(in);
        } catch (Exception e) {
            WinLog.e(e);
        } finally {
            UtilsClose.close(in);
        }
        // When loading failed, p is empty and defValue comes back; the stream has already been
        // closed in finally either way.
        return p.getProperty(key, defValue);
    }

    /** 调试用: 把应用私有数据目录(数据库, 设置等)复制到 <主目录>/debug/ */
    public static void copyFiles(Activity activity) {
        copyDir(activity, new File(activity.getApplicationInfo().dataDir), new File(DirConstants.DEFAULT_DIR, "debug"));
    }

    /**
     * Mirrors src into dst depth first: subdirectories recurse and files go through
     * FileHelper.copyFile. dst is created only when src can be listed.
     */
    private static void copyDir(Context context, File src, File dst) {
        File[] files = src.listFiles();
        if (files != null) {
            dst.mkdirs();
            for (File f : files) {
                File to = new File(dst, f.getName());
                if (f.isDirectory()) {
                    copyDir(context, f, to);
                } else {
                    FileHelper.copyFile(context, f.getPath(), to.getPath());
                }
            }
        }
    }
}
