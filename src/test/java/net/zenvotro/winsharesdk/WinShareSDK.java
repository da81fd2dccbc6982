package net.zenvotro.winsharesdk;

import android.content.Context;

import net.zenvotro.winbase.libadapter.winsharesdk.ShareParam;
import net.zenvotro.winbase.libadapter.winsharesdk.WinShareResultListener;

/**
 * Test stand-in for the share SDK module, which is not in this build (WinShareSDKHelper looks it up by name):
 * it keeps the last share, and a test ends it as the user's pick of a platform would.
 */
public class WinShareSDK {

    public static ShareParam sParam;
    public static WinShareResultListener sListener;

    public static void startShare(Context context, ShareParam param, WinShareResultListener listener) {
        sParam = param;
        sListener = listener;
    }
}
