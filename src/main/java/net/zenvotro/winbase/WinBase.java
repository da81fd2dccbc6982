/*
 * Keeps process-wide values in static fields: the application Context, the app's shared strings
 * and the activation message parts. Each is set by a setter and read back unchecked, so a getter
 * returns null until its setter has run. getWifiMac first reads the MAC stored through
 * WinBaseShared. Only when that is empty does it ask WifiManager, and it stores a non-empty
 * answer.
 */
package net.zenvotro.winbase;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * 基础库的全局数据: 应用的 Context 及应用的公共字符串(应用名, 平台, 渠道src, 分组group).
 * 由 Application.onCreate 先行设置.
 */
public class WinBase {

    private static Context sApplication;
    private static String sAppName;
    private static String sPlatform;
    private static String sSrc;
    private static String sGroup;
    private static String sActiveMsgFormat;
    private static String sActiveMsgAppName;
    private static String[] sActiveMsgArgs;

    public static void setApplication(Context application) {
        sApplication = application;
    }

    public static Context getApplication() {
        return sApplication;
    }

    public static void setResourcesStrings(String appName, String platform, String src, String group) {
        sAppName = appName;
        sPlatform = platform;
        sSrc = src;
        sGroup = group;
    }

    /**
     * 激活短信的格式, 应用名及其余参数
     */
    public static void setActiveMsgFormat(String format, String appName, String... args) {
        sActiveMsgFormat = format;
        sActiveMsgAppName = appName;
        sActiveMsgArgs = args;
    }

    public static String getAppnameString() {
        return sAppName;
    }

    public static String getPlatformString() {
        return sPlatform;
    }

    public static String getSrcString() {
        return sSrc;
    }

    public static String getGroupString() {
        return sGroup;
    }

    /**
     * 本机 Wi-Fi 的 MAC 地址, 首次取到后保存在 WinBaseShared 中
     */
    public static String getWifiMac() {
        // The stored value is checked first, so once a MAC has been saved, later calls skip
        // WifiManager.
        String mac = WinBaseShared.getShared(sApplication, WinBaseShared.KEY_WIFI_MAC);
        if (TextUtils.isEmpty(mac)) {
            try {
                // An exception from the Wi-Fi lookup is logged, not thrown; the method then
                // returns the empty value it read from the store.
                WifiManager wifi = (WifiManager) sApplication.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                mac = wifi.getConnectionInfo().getMacAddress();
                // Only a non-empty answer is stored, so an empty one makes the next call ask
                // WifiManager again.
                if (!TextUtils.isEmpty(mac)) {
                    WinBaseShared.setShared(sApplication, WinBaseShared.KEY_WIFI_MAC, mac);
                }
            } catch (Exception e) {
                WinLog.e(e);
            }
        }
        return mac;
    }
}
