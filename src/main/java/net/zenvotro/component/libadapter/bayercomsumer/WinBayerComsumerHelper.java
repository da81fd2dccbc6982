package net.zenvotro.component.libadapter.bayercomsumer;

import android.content.Context;

import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.winif.SyncCallback;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * Reaches the Bayer consumer module (login screen, blood glucose upload) by name. When the module
 * is not in the build, the getter returns null and the upload does nothing; both log.
 */
public class WinBayerComsumerHelper extends WinUnProguard {

    private static final String LOGIN_ACTIVITY = "net.zenvotro.bayercomsumer.BayerLoginActivity";

    /** Has a static uploadAllGlucose(SyncCallback, Context), like PointsUploader.uploadAllTasks. */
    private static final String GLUCOSE_UPLOADER = "net.zenvotro.bayercomsumer.GlucoseUploader";

    public static Class<?> getLoginActivity() {
        try {
            return Class.forName(LOGIN_ACTIVITY);
        } catch (ClassNotFoundException e) {
            WinLog.e(e);
            return null;
        }
    }

    /**
     * Uploads the blood glucose records kept while offline.
     */
    public static void uploadAllGlucose(SyncCallback callback, Context context) {
        try {
            Class.forName(GLUCOSE_UPLOADER).getMethod("uploadAllGlucose", SyncCallback.class, Context.class)
                    .invoke(null, callback, context);
        } catch (Exception e) {
            WinLog.e(e);
        }
    }
}
