package net.zenvotro.winbase.download;

import android.content.Context;

import net.zenvotro.winbase.shared.WinBaseShared;

/**
 * Download facts kept in the shared preferences.
 */
public class DownloadSharedHelper {

    private static final String KEY_UPGRADE_PATH = "upgrade_path";

    /**
     * Path of the last app package the upgrade downloaded, null when none.
     */
    public static String getUpgradePath(Context context) {
        return WinBaseShared.getShared(context, KEY_UPGRADE_PATH);
    }

    public static void setUpgradePath(Context context, String path) {
        WinBaseShared.setShared(context, KEY_UPGRADE_PATH, path);
    }
}
