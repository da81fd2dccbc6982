/*
 * Builds two broadcast actions scoped to the running app by prefixing its package name, caching
 * that name on first use. It also holds a download buffer size that any caller may change at
 * runtime.
 */
package net.zenvotro.winbase.constant;

import net.zenvotro.winbase.WinBase;

public class WinBaseConstant {

    public static final String LOG_FILE_SWITCH = "LOG_FILE_SWITCH";

    /**
     * This is not final: setDownloadtaskBufferSize or a direct assignment changes the value for
     * every later read, and code that already read it keeps its old copy.
     */
    public static int DOWNLOADTASK_BUFFER_SIZE = 32768;

    /**
     * Returns the fixed shared constant, unlike the two getters below, which add the package name.
     */
    public static String getInitDoneAction() {

        return ActionConstant.ACTION_INIT_DONE;

    }

    /**
     * Filled by whichever getter runs first and reused afterwards; WinBase.getApplication() must
     * return a non-null application by then.
     */
    private static String PACKAGE_NAME = null;

    /**
     * For a package "com.example.app" this returns "com.example.app.ACTION_NAVI_CHANGED".
     */
    public static final String getNaviChangeAction() {
        if (PACKAGE_NAME == null) {
            PACKAGE_NAME = WinBase.getApplication().getPackageName();
        }

        return PACKAGE_NAME + ACTION_NAVI_CHANGED;
    }

    public static final String getLogoutAction() {
        if (PACKAGE_NAME == null) {
            PACKAGE_NAME = WinBase.getApplication().getPackageName();
        }

        return PACKAGE_NAME + ACTION_LOGOUT;
    }

    public static void setDownloadtaskBufferSize(int downloadtaskBufferSize) {
        WinBaseConstant.DOWNLOADTASK_BUFFER_SIZE = downloadtaskBufferSize;
    }

    /**
     * The leading dot supplies the separator when the suffix is appended to the package name.
     */
    private static final String ACTION_NAVI_CHANGED = ".ACTION_NAVI_CHANGED";
    private static final String ACTION_LOGOUT = ".ACTION_LOGOUT";

    public static final String EXTRA_KEY = "navi_key";
    public static final String EXTRA_VALUE = "navi_value";
}
