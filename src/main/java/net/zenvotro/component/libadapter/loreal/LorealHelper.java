/*
 * Looks up three activity classes by their full names through reflection and returns them as Class
 * objects, returning null when a name can't be loaded.
 */
package net.zenvotro.component.libadapter.loreal;

import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.winlog.WinLog;

public class LorealHelper extends WinUnProguard {
    private static final String TAG = LorealHelper.class.getSimpleName();

    /**
     * Each getter calls Class.forName with no caching, so every call repeats the lookup; callers
     * must check for null before starting the activity.
     */
    public static Class<?> getFC_BA_LoginActivity () {
        Class<?> className = null;
        try {
            className = Class.forName(
		    "net.zenvotro.wincrm.frame.membermgr.ba.ui.FC_BA_LoginActivity");
        } catch (ClassNotFoundException e) {
            WinLog.e(e);		
        }

        return className;
    }

    public static Class<?> getFC_BA_BaInfoActivity () {
        Class<?> className = null;
        try {
            className = Class.forName(
		    "net.zenvotro.wincrm.frame.membermgr.ba.ui.FC_BA_BaInfoActivity");
        } catch (ClassNotFoundException e) {
            WinLog.e(e);		
        }

        return className;

    }

    public static Class<?> getFC_BA_2500Activity() {
	Class<?> className = null;
        try {
            className = Class.forName(
		    "net.zenvotro.wincrm.frame.membermgr.ba.ui.FC_BA_2500Activity");
        } catch (ClassNotFoundException e) {
            WinLog.e(e);		
        }

        return className;
    }
}
