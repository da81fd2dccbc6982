/*
 * Reads screen size and density from the context's DisplayMetrics and converts between dip and
 * pixels; every method reads the metrics afresh through getMetrics, so nothing is cached.
 */
package net.zenvotro.winbase.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与dip/px换算
 */
public class UtilsScreen {

    public static int getScreenWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    /** 屏幕密度(dpi) */
    public static int getScreenDpi(Context context) {
        return getMetrics(context).densityDpi;
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the int cast rounds to nearest for non-negative input: 3 dip at
        // density 1.5 gives 4.5, plus 0.5 is 5.0, cast to 5.
        return (int) (dip * getMetrics(context).density + 0.5f);
    }

    public static int dip2pix(Context context, float dip) {
        return dip2px(context, dip);
    }

    public static int px2dip(Context context, float px) {
        // The same rounding runs in reverse: 5 px at density 1.5 gives 3.33, plus 0.5 is 3.83,
        // cast to 3.
        return (int) (px / getMetrics(context).density + 0.5f);
    }

    private static DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
