/*
 * Rejects clicks within 500 ms of the last accepted one, app-wide.
 */
package net.zenvotro.winbase.utils;

/**
 * 防止连续点击
 */
public class UtilsMultipleClick {

    private static final long INTERVAL = 500;
    private static long sLastClickTime;

    /** @return 距上次有效点击不足 500 毫秒时为 true; 否则记下本次点击并返回 false */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        // For clicks at 1000 and 1300 ms the second is rejected and the time stays 1000, so a
        // click at 1600 passes.
        if (now - sLastClickTime < INTERVAL) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }
}
