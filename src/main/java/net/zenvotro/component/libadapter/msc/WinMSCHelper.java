package net.zenvotro.component.libadapter.msc;

import android.content.Context;

import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * Starts the speech (MSC) module, reached by name. Without the module it logs and does nothing.
 */
public class WinMSCHelper extends WinUnProguard {

    private static final String MSC_CLASS = "net.zenvotro.msc.WinMSC";

    public static void init(Context context) {
        try {
            Class.forName(MSC_CLASS).getMethod("init", Context.class).invoke(null, context);
        } catch (Exception e) {
            WinLog.e(e);
        }
    }
}
