package net.zenvotro.component.libadapter.wincordova;

import android.app.Activity;
import android.content.Intent;

import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * Resolves the Cordova web screens by name, so callers build without them. Each getter logs and
 * returns null when its class is not in the build; callers null-check before building an Intent.
 */
public class WinCordovaHelper extends WinUnProguard {

    private static Class<?> forName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            WinLog.e(e);
            return null;
        }
    }

    /**
     * The web page of a resource node (action type web); reads the "bundledata" extra.
     */
    public static Class<?> getWebActionCommonActivity() {
        return forName("net.zenvotro.wincrm.wincordova.WebActionCommonActivity");
    }

    /**
     * A local pack or a URL; extras islocal, contentdir, contenttitle.
     */
    public static Class<?> getWebContentActivity() {
        return forName("net.zenvotro.wincrm.wincordova.WebContentActivity");
    }

    /**
     * An article's details; extras targettype, article.
     */
    public static Class<?> getWebActionArticleDetailsActivity() {
        return forName("net.zenvotro.wincrm.wincordova.WebActionArticleDetailsActivity");
    }

    /**
     * A page bundled with the app; extra type names the page.
     */
    public static Class<?> getWebViewLocalActivity() {
        return forName("net.zenvotro.wincrm.wincordova.WebViewLocalActivity");
    }

    /**
     * Opens url in the web content screen with title in its title bar. Does nothing when that
     * screen is not in the build.
     */
    public static void startWebContentActivity(Activity activity, String url, String title) {
        Class<?> cls = getWebContentActivity();
        if (cls != null) {
            Intent intent = new Intent(activity, cls);
            intent.putExtra("islocal", false);
            intent.putExtra("contentdir", url);
            intent.putExtra("contenttitle", title);
            NaviEngine.doJumpForward(activity, intent);
        }
    }
}
