package cyridex.net.zenvotro.wincrm.util;

import android.content.Context;

import net.zenvotro.winbase.utils.UtilsScreen;

public class Utils {

    /**
     * Width of the screen in pixels.
     */
    public static int getScreenWidth(Context context) {
        return UtilsScreen.getScreenWidth(context);
    }
}
