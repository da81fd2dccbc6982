package net.zenvotro.component.libadapter.wincrm;

import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * App screens that NaviEngine falls back to, resolved by name; null (logged) when absent.
 */
public class WinCRMHelper extends WinUnProguard {

    /**
     * The content manager for children of an FC_4200 node whose own FC has no screen.
     */
    public static Class<?> getFC_4210_ContentMgrActivity() {
        try {
            return Class.forName("net.zenvotro.wincrm.frame.contentmgr.activity.FC_4210_ContentMgrActivity");
        } catch (ClassNotFoundException e) {
            WinLog.e(e);
            return null;
        }
    }
}
