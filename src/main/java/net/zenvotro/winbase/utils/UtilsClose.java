/*
 * Closes any Closeable quietly: null is skipped, and a failing close is logged through WinLog,
 * never thrown.
 */
package net.zenvotro.winbase.utils;

import java.io.Closeable;

import net.zenvotro.winbase.winlog.WinLog;

/**
 * 关闭流, 游标等; null 时不做任何事
 */
public class UtilsClose {

    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                WinLog.e(e);
            }
        }
    }
}
