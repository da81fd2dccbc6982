/*
 * Reports whether a sync succeeded, together with a user data string.
 */
package net.zenvotro.winbase.winif;

/**
 * 同步结果
 */
public interface SyncCallback {
    void onResult(boolean success, String userData);
}
