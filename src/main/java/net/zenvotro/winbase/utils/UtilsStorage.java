/*
 * Builds paths on external storage: the storage root, the app's home directory name, and the
 * bizres folder beneath that directory.
 */
package net.zenvotro.winbase.utils;

import android.os.Environment;

import java.io.File;

/**
 * 存储路径: 外部存储根目录, 应用主目录名, 业务资源目录
 */
public class UtilsStorage {

    /** 外部存储上的应用主目录名 */
    private static final String HOME_DIR = "wincrm";

    private static final String BIZRES_DIR = "bizres";

    public static String getHomeDir() {
        return HOME_DIR;
    }

    /** 外部存储根目录, 不带结尾分隔符 */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** 业务资源目录: <外部存储>/<主目录>/bizres/ */
    public static String getBizresStorageDir() {
        // Unlike getExternalStoragePath, this path ends with a separator, so callers can append
        // file names directly.
        return getExternalStoragePath() + File.separator + getHomeDir() + File.separator + BIZRES_DIR
                + File.separator;
    }
}
