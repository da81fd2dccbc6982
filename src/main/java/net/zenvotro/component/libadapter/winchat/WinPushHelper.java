package net.zenvotro.component.libadapter.winchat;

import android.content.Context;

import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * Reaches the push module by name. Without the module each call logs and does nothing.
 */
public class WinPushHelper extends WinUnProguard {

    private static final String PUSH_CLASS = "net.zenvotro.winchat.WinPushManager";

    private static void call(String method, Class<?>[] types, Object... args) {
        try {
            Class.forName(PUSH_CLASS).getMethod(method, types).invoke(null, args);
        } catch (Exception e) {
            WinLog.e(e);
        }
    }

    /**
     * Binds pushes to the logged-in contact and turns them on or off.
     */
    public static void enablePush(Context context, String contactId, boolean enable) {
        call("enablePush", new Class<?>[]{Context.class, String.class, boolean.class}, context, contactId, enable);
    }

    /**
     * @param connect true connects to the push server, false disconnects
     */
    public static void connect(Context context, boolean connect) {
        call("connect", new Class<?>[]{Context.class, boolean.class}, context, connect);
    }

    /**
     * Forgets the contact the pushes were bound to (on logout).
     */
    public static void clearContactId(Context context) {
        call("clearContactId", new Class<?>[]{Context.class}, context);
    }
}
