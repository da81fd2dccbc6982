package net.zenvotro.component.libadapter.winlocalfc;

import android.app.Activity;

import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * Local FCs: resource nodes of action type execute run code in the app instead of opening a
 * screen. The executors (net.zenvotro.wincrm.frame.localfc.FC_*) are reached by class name.
 */
public class WinLocalFCHelper extends WinUnProguard {

    public interface LocalFCExecutor {

        /**
         * Runs the node's job from acvt.
         *
         * @return true when it was run
         */
        boolean execute(Activity acvt, ResourceObject ro);
    }

    /**
     * @param className the executor's full class name, as the FC/FV map gives it
     * @return a new executor; null (logged) when the class is absent or is no executor
     */
    public static LocalFCExecutor newInstanceLocalFC(String className) {
        try {
            return (LocalFCExecutor) Class.forName(className).newInstance();
        } catch (Exception e) {
            WinLog.e(e);
            return null;
        }
    }
}
