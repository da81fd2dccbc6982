package net.zenvotro.component.libadapter.winwebaction;

import android.app.Activity;

import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * Creates web actions by the name the page calls them.
 */
public class WinWebActionHelper extends WinUnProguard {

    private static final String WEB_ACTION_PACKAGE = "net.zenvotro.winwebaction.webaction.";

    /**
     * @return a new action of class WEB_ACTION_PACKAGE + action, loaded through the activity's
     *         class loader; null (logged) when there is no such action
     */
    public static BaseWebAction newInstanceWebAction(Activity activity, String action) {
        try {
            Class<?> cls = Class.forName(WEB_ACTION_PACKAGE + action, true, activity.getClassLoader());
            return (BaseWebAction) cls.newInstance();
        } catch (Exception e) {
            WinLog.e(e);
            return null;
        }
    }
}
