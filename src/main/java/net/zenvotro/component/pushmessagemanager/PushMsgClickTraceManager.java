/*
 * Keeps process-wide red-dot state in static fields. A tree code registered with addtreeCode shows
 * a dot while it has not been clicked and an unviewed message exists. The unviewed flag is read
 * lazily from the database. newMsgSaved sets it, and opening the message list clears it along with
 * the clicked set.
 */
package net.zenvotro.component.pushmessagemanager;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashSet;
import java.util.Set;

import net.zenvotro.component.pushmessagemanager.db.PushMsgDBOperation;
import net.zenvotro.winbase.WinBase;

/**
 * 推送消息红点: 记录子孙中有消息列表(FC_1120)的树码. 有未读消息且消息列表打开之后还没有查看过时,
 * 这些树码显示红点, 直到被点击; 打开消息列表后全部清除(本地广播 MSG_ACTIVITY_OPENED).
 */
public class PushMsgClickTraceManager {

    private static final Set<String> sTreeCodes = new HashSet<String>();
    private static final Set<String> sClicked = new HashSet<String>();
    /**
     * A Boolean rather than a boolean, because null means the flag has not yet been read from the
     * database; the first hasUnviewedMsg fills it.
     */
    private static volatile Boolean sUnviewed;

    public static synchronized void addtreeCode(String treecode) {
        sTreeCodes.add(treecode);
    }

    public static synchronized void treeCodeClicked(String treecode) {
        sClicked.add(treecode);
    }

    public static synchronized boolean hasUnviewedMsg() {
        if (sUnviewed == null) {
            sUnviewed = PushMsgDBOperation.getInstance().hasUnread();
        }
        return sUnviewed;
    }

    /**
     * 保存了新的未读消息: 红点重新显示. 不加锁, 因为调用时持有数据库的锁 (hasUnviewedMsg 的顺序相反)
     */
    public static void newMsgSaved() {
        sUnviewed = true;
    }

    public static synchronized boolean isShowRedDot(String treecode) {
        // The set lookups run first, so the database is only queried for tree codes that are
        // registered and not yet clicked.
        return sTreeCodes.contains(treecode) && !sClicked.contains(treecode) && hasUnviewedMsg();
    }

    public static void msgListActivityOpened() {
        synchronized (PushMsgClickTraceManager.class) {
            sUnviewed = false;
            sClicked.clear();
        }
        // Sent after the lock is released, so receivers that call back into this class see the
        // reset state and do not wait on the lock.
        LocalBroadcastManager.getInstance(WinBase.getApplication()).sendBroadcast(new Intent("MSG_ACTIVITY_OPENED"));
    }
}
