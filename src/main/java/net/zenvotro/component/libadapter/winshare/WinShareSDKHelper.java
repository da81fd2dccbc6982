package net.zenvotro.component.libadapter.winshare;

import android.content.Context;

import net.zenvotro.winbase.libadapter.winsharesdk.ShareParam;
import net.zenvotro.winbase.libadapter.winsharesdk.WinShareResultListener;
import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * Starts a share through the share module, reached by name. Without the module a share logs and
 * does nothing.
 */
public class WinShareSDKHelper extends WinUnProguard {

    /** Has a static startShare(Context, ShareParam, WinShareResultListener). */
    private static final String SHARE_CLASS = "net.zenvotro.winsharesdk.WinShareSDK";

    /** Set when a share has been started; screens clear it and read it on SHARE_SUCCESS. */
    private static boolean sFlag = false;

    public static void setFlag(boolean flag) {
        sFlag = flag;
    }

    public static boolean getFlag() {
        return sFlag;
    }

    /**
     * @param listener told how the share ended; may be null
     */
    public static void startShare(Context context, ShareParam param, WinShareResultListener listener) {
        try {
            Class.forName(SHARE_CLASS)
                    .getMethod("startShare", Context.class, ShareParam.class, WinShareResultListener.class)
                    .invoke(null, context, param, listener);
            sFlag = true;
        } catch (Exception e) {
            WinLog.e(e);
        }
    }

    /**
     * Shares text alone; the user picks the platform.
     */
    public static void startShare(Context context, String text) {
        ShareParam param = new ShareParam();
        param.setShareText(text);
        startShare(context, param, null);
    }
}
