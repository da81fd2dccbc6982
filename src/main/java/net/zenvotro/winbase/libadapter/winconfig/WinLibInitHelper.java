package net.zenvotro.winbase.libadapter.winconfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * Reaches the app's static init class net.zenvotro.config.WinConfig by name, so this library
 * does not depend on the app. When the class or a method is missing, or the call throws, the
 * error is logged and the neutral result (null, false, nothing) is returned.
 */
public class WinLibInitHelper extends WinUnProguard {

    private static final String SDK_INIT_CLASS = "net.zenvotro.config.WinConfig";

    /**
     * @param appLoader true loads the class through the activity's class loader, false through
     *                  this library's own
     * @return the init class, or null when it cannot be loaded
     */
    public static Class<?> getSDKInitClass(Activity activity, boolean appLoader) {
        try {
            if (appLoader) {
                return Class.forName(SDK_INIT_CLASS, true, activity.getClassLoader());
            }
            return Class.forName(SDK_INIT_CLASS);
        } catch (ClassNotFoundException e) {
            WinLog.e(e);
            return null;
        }
    }

    private static Object call(String method, Class<?>[] types, Object... args) throws Exception {
        return Class.forName(SDK_INIT_CLASS).getMethod(method, types).invoke(null, args);
    }

    /**
     * The login screen for the configured login mode, with bundle nested as "bundledata"; null
     * when the mode has none.
     */
    public static Intent getLoginIntent(Activity activity, Bundle bundle) {
        try {
            return (Intent) call("getLoginIntent", new Class<?>[]{Activity.class, Bundle.class},
                    activity, bundle);
        } catch (Exception e) {
            WinLog.e(e);
            return null;
        }
    }

    /**
     * @return true when WinConfig handled the logout (it restarts the start screen)
     */
    public static boolean handleLogout(Activity activity) {
        try {
            call("handleLogout", new Class<?>[]{Activity.class}, activity);
            return true;
        } catch (Exception e) {
            WinLog.e(e);
            return false;
        }
    }

    /**
     * Stores the account and user from a login-type reply (WinConfig.handleUserManager).
     */
    public static void handleLogin(Context context, int type, Response response, AccountHelper accountHelper,
            NaviHelper naviHelper, WinProtocolBase protocol) {
        try {
            call("handleUserManager", new Class<?>[]{Context.class, int.class, Response.class,
                    AccountHelper.class, NaviHelper.class, WinProtocolBase.class},
                    context, type, response, accountHelper, naviHelper, protocol);
        } catch (Exception e) {
            WinLog.e(e);
        }
    }

    public static void mainActivityOnCreate(Activity activity) {
        try {
            call("mainActivityOnCreate", new Class<?>[]{Activity.class}, activity);
        } catch (Exception e) {
            WinLog.e(e);
        }
    }

    public static void initLibSDK(Context context) {
        try {
            call("init", new Class<?>[0]);
        } catch (Exception e) {
            WinLog.e(e);
        }
    }

    /**
     * Whether a login counts only after activation. WinConfig takes an Activity, so any other
     * context is passed as null.
     */
    public static boolean needCheckActivited(Context context) {
        try {
            Activity activity = context instanceof Activity ? (Activity) context : null;
            return (Boolean) call("needCheckActivited", new Class<?>[]{Activity.class}, activity);
        } catch (Exception e) {
            WinLog.e(e);
            return false;
        }
    }
}
