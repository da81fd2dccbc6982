package net.zenvotro.wincrm.frame.article;

import android.app.Activity;

import net.zenvotro.component.Project;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.usermgr.WinUserManager;

/**
 * Checks the login before an article action; without one the login screen opens and the action
 * stops.
 */
public class LoginHelper {

    private static final int REQUEST_LOGIN = 8201;

    /**
     * True when the account the article requests name is stored: the BA profile in the BA builds,
     * the member profile otherwise.
     */
    public static boolean LoginDetect(Activity activity) {
        WinUserManager manager = WinUserManager.getUserManager(activity);
        boolean stored = (Project.isLoreadBA() || Project.isMaybellineba()) ? manager.getBaUserInfo() != null
                : manager.getUserInfo() != null;
        if (!stored || !manager.isLogin()) {
            NaviEngine.doJumpToLogin(activity, REQUEST_LOGIN);
            return false;
        }
        return true;
    }

    /**
     * True when any user is logged in.
     */
    public static boolean LoginNormalDetect(Activity activity) {
        if (!WinUserManager.getUserManager(activity).isLogin()) {
            NaviEngine.doJumpToLogin(activity, REQUEST_LOGIN);
            return false;
        }
        return true;
    }
}
