/*
 * Builds an explicit Intent for the beacon service class, looked up by name, and uses it to start
 * or stop that service.
 */
package net.zenvotro.component.libadapter.winbeacon;

import android.content.Context;
import android.content.Intent;

import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * Starts and stops the beacon module's service, reached by name. Without the module both log and
 * do nothing.
 */
public class WinBeaconHelper extends WinUnProguard {

    private static final String BEACON_SERVICE = "net.zenvotro.winbeacon.WinBeaconService";

    /**
     * Returns null after logging when the class is absent, so both callers skip the service call.
     */
    private static Intent getServiceIntent(Context context) {
        try {
            return new Intent(context, Class.forName(BEACON_SERVICE));
        } catch (ClassNotFoundException e) {
            WinLog.e(e);
            return null;
        }
    }

    public static void winBeaconInit(Context context) {
        Intent intent = getServiceIntent(context);
        if (intent != null) {
            // Calling this while the service runs only delivers the intent again; the service is
            // not created twice.
            context.startService(intent);
        }
    }

    public static void stopServices(Context context) {
        Intent intent = getServiceIntent(context);
        if (intent != null) {
            context.stopService(intent);
        }
    }
}
