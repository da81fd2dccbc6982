package net.zenvotro.component.libadapter.hxhelper;

import android.content.Context;

import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * Reaches the HX (instant messaging) module by name, through its static helper. When the module
 * is not in the build, each call logs and does nothing; isLogined is then false.
 */
public class ZenvotroHXReflectHelper extends WinUnProguard {

    private static final String HX_HELPER = "net.zenvotro.hxsdk.ZenvotroHXSDKHelper";

    private static Object call(String method, Class<?>[] types, Object... args) throws Exception {
        return Class.forName(HX_HELPER).getMethod(method, types).invoke(null, args);
    }

    public static void init(Context context) {
        try {
            call("init", new Class<?>[]{Context.class}, context);
        } catch (Exception e) {
            WinLog.e(e);
        }
    }

    public static void login(String userName, String password) {
        try {
            call("login", new Class<?>[]{String.class, String.class}, userName, password);
        } catch (Exception e) {
            WinLog.e(e);
        }
    }

    public static boolean isLogined() {
        try {
            return (Boolean) call("isLogined", new Class<?>[0]);
        } catch (Exception e) {
            WinLog.e(e);
            return false;
        }
    }

    /**
     * @param unbindDeviceToken true also stops offline message pushes to this device
     */
    public static void logout(boolean unbindDeviceToken) {
        try {
            call("logout", new Class<?>[]{boolean.class}, unbindDeviceToken);
        } catch (Exception e) {
            WinLog.e(e);
        }
    }
}
