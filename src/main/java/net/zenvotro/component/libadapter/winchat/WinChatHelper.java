package net.zenvotro.component.libadapter.winchat;

import android.content.Context;

import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * Reaches the chat module by name. Without the module each call logs and does nothing;
 * hasUnreadMsg is then false.
 */
public class WinChatHelper extends WinUnProguard {

    private static final String CHAT_CLASS = "net.zenvotro.winchat.WinChatManager";

    public static void init(Context context) {
        try {
            Class.forName(CHAT_CLASS).getMethod("init", Context.class).invoke(null, context);
        } catch (Exception e) {
            WinLog.e(e);
        }
    }

    /**
     * @param group the chat group, e.g. "bayer"
     */
    public static boolean hasUnreadMsg(Context context, String group) {
        try {
            return (Boolean) Class.forName(CHAT_CLASS).getMethod("hasUnreadMsg", Context.class, String.class)
                    .invoke(null, context, group);
        } catch (Exception e) {
            WinLog.e(e);
            return false;
        }
    }
}
