/*
 * Formats log messages with the calling class and position, then sends them to logcat, to the
 * daily file of LogFileHelper, or to both, according to three volatile switches. Every public
 * method funnels into log, which drops the message unless the master switch and at least one
 * destination are on.
 */
package net.zenvotro.winbase.winlog;

import android.util.Log;

/**
 * 日志: t() 为跟踪日志, e() 为错误日志. enableAllLog 为总开关, logToSystem 输出到 logcat,
 * logToFile 由 LogFileHelper 写入日志文件. 标签为调用者的类名, 消息前带调用处的方法和行号.
 */
public class WinLog {

    private static volatile boolean sEnableAll = false;
    private static volatile boolean sToSystem = false;
    private static volatile boolean sToFile = false;

    public static void enableAllLog(boolean enable) {
        sEnableAll = enable;
    }

    public static boolean isEnableAllLog() {
        return sEnableAll;
    }

    public static void logToSystem(boolean enable) {
        sToSystem = enable;
    }

    public static void logToFile(boolean enable) {
        sToFile = enable;
    }

    /**
     * 跟踪日志; 不带参数时只记录调用处
     */
    public static void t(Object... msgs) {
        log(Log.DEBUG, msgs, null);
    }

    public static void e(Throwable tr) {
        log(Log.ERROR, null, tr);
    }

    public static void e(Object... msgs) {
        log(Log.ERROR, msgs, null);
    }

    private static void log(int priority, Object[] msgs, Throwable tr) {
        if (!sEnableAll || !(sToSystem || sToFile)) {
            return;
        }
        StackTraceElement caller = null;
        // Walks the stack of a fresh Throwable and takes the first frame outside WinLog, which
        // belongs to the code that called t or e.
        for (StackTraceElement el : new Throwable().getStackTrace()) {
            if (!WinLog.class.getName().equals(el.getClassName())) {
                caller = el;
                break;
            }
        }
        String tag = "WinLog";
        StringBuilder sb = new StringBuilder();
        if (caller != null) {
            String cls = caller.getClassName();
            // The tag is the simple class name, so a.b.Foo$1 gives Foo$1; a name without a dot is
            // kept whole, because lastIndexOf returns -1.
            tag = cls.substring(cls.lastIndexOf('.') + 1);
            sb.append(caller.getMethodName()).append('(').append(caller.getLineNumber()).append(')');
        }
        if (msgs != null) {
            for (Object m : msgs) {
                sb.append(' ').append(m);
            }
        }
        if (tr != null) {
            sb.append('\n').append(Log.getStackTraceString(tr));
        }
        String msg = sb.toString();
        if (sToSystem) {
            Log.println(priority, tag, msg);
        }
        if (sToFile) {
            // The file line gets an E/ or D/ prefix like logcat; only the ERROR and DEBUG
            // priorities reach this point.
            LogFileHelper.getInstance().write((priority == Log.ERROR ? "E/" : "D/") + tag + ": " + msg);
        }
    }
}
