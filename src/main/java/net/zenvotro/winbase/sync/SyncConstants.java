/*
 * Exposes the broadcast action that starts sync, read from ActionConstant.
 */
package net.zenvotro.winbase.sync;

import net.zenvotro.winbase.constant.ActionConstant;

/**
 * 同步相关的常量
 */
public class SyncConstants {

    /**
     * 启动同步的广播
     */
    public static String getSyncAction() {
        return ActionConstant.ACTION_SYNC;
    }
}
