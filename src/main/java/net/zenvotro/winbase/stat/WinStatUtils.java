/*
 * Collects events in a static list guarded by its own lock. Each full batch goes to an anonymous
 * WinProtocol433 whose mEvents is filled in an instance initializer before sendRequest(false).
 * Crash capture wraps the previously installed default handler, so that handler still runs after
 * the stack trace is written. Crash files are deleted only from the WinProtocol432 callback, so a
 * failed upload leaves them for the next enableCrashCapture.
 */
package net.zenvotro.winbase.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocol432;
import net.zenvotro.winbase.protocol.WinProtocol433;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.event.WinStatErrorEvent;
import net.zenvotro.winbase.stat.event.WinStatEvent;
import net.zenvotro.winbase.utils.UtilsClose;
import net.zenvotro.winbase.utils.UtilsStream;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * 统计: 点击和页面浏览事件先留在内存里, 每满 BATCH_SIZE 条用协议 433 上报一次(失败不重发).
 * 崩溃时把调用栈写入日志目录的 crash_*.txt, 下次 enableCrashCapture 时用协议 432 上报, 成功后删除.
 * 事件带上定位保存的最近位置(偏好 bd_location).
 */
public class WinStatUtils {
    private static final String TAG = WinStatUtils.class.getSimpleName();

    private static final int EVENT_TYPE_CLICK = 2;
    private static final int BATCH_SIZE = 10;
    private static final String CRASH_PREFIX = "crash_";
    private static final String CRASH_TYPE = "crash";

    private static final List<WinStatEvent> sEvents = new ArrayList<WinStatEvent>();

    public static void AddClickEvent(Context context, String objId) {
        AddClickEvent(context, objId, null);
    }

    public static void AddClickEvent(Context context, String objId, String description) {
        WinStatEvent event = new WinStatEvent(objId, EVENT_TYPE_CLICK);
        event.setDescription(description);
        event.setEventStartTime(System.currentTimeMillis());
        // The event is queued as given, unlike in AddViewEvent, because it was built here and no
        // caller holds a reference to it.
        add(context, event);
    }

    /**
     * 记录事件此刻的副本, 调用者可以继续修改并再次提交同一个事件对象
     */
    public static void AddViewEvent(Context context, WinStatEvent event) {
        add(context, event.clone());
    }

    private static void add(Context context, WinStatEvent event) {
        // Location is read from preferences at the moment of adding, so each event carries the
        // last saved location, or nulls if none was saved.
        SharedPreferences sp = context.getSharedPreferences("bd_location", Context.MODE_PRIVATE);
        event.setLat(sp.getString("bd_lat", null));
        event.setLot(sp.getString("bd_lon", null));
        event.setLocDes(sp.getString("bd_city", null));
        final List<WinStatEvent> batch;
        // Only copying and clearing happen under the lock; the send runs outside it, so other
        // threads adding events are not blocked by it.
        synchronized (sEvents) {
            sEvents.add(event);
            // With BATCH_SIZE 10, the first nine calls only queue; the tenth copies all ten events
            // and empties the list, so each event goes into exactly one batch.
            if (sEvents.size() < BATCH_SIZE) {
                return;
            }
            batch = new ArrayList<WinStatEvent>(sEvents);
            sEvents.clear();
        }
        WinLog.t(TAG, "send events", batch.size());
        // The application context keeps the protocol from holding an activity, and false lets the
        // batch be sent without a valid account.
        new WinProtocol433(context.getApplicationContext()) {
            {
                // The instance initializer runs after the WinProtocol433 constructor, so mEvents
                // already exists when the batch is added.
                mEvents.addAll(batch);
            }
        }.sendRequest(false);
    }

    /**
     * 上报上次留下的崩溃记录, 并在本进程未捕获的异常发生时写下崩溃记录
     */
    public static void enableCrashCapture(Context context, final File logDir) {
        // Old reports are sent before the handler is installed, so a crash in this run is reported
        // only on a later call.
        sendCrashReports(context.getApplicationContext(), logDir);
        // The current handler is captured so that the crash still reaches it after the file is
        // written.
        final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                FileOutputStream out = null;
                try {
                    // mkdirs creates the directory if it does not exist yet. The millisecond time
                    // in the name keeps separate crashes from overwriting one file.
                    logDir.mkdirs();
                    out = new FileOutputStream(new File(logDir, CRASH_PREFIX + System.currentTimeMillis() + ".txt"));
                    out.write(Log.getStackTraceString(e).getBytes("UTF-8"));
                } catch (IOException ex) {
                    WinLog.e(ex);
                } finally {
                    UtilsClose.close(out);
                }
                if (next != null) {
                    next.uncaughtException(t, e);
                }
            }
        });
    }

    private static void sendCrashReports(Context context, File logDir) {
        // listFiles returns null when the directory is missing or not a directory, which ends the
        // method quietly.
        File[] files = logDir.listFiles();
        if (files == null) {
            return;
        }
        final List<File> sent = new ArrayList<File>();
        final List<WinStatErrorEvent> events = new ArrayList<WinStatErrorEvent>();
        for (File f : files) {
            // Only files whose names start with the crash prefix are read; a file whose read
            // returns null is neither sent nor deleted.
            byte[] data = f.getName().startsWith(CRASH_PREFIX) ? UtilsStream.fileToBytes(f) : null;
            if (data != null) {
                sent.add(f);
                // The file's modification time becomes the event time, which is when the crash was
                // written.
                events.add(new WinStatErrorEvent(context, CRASH_TYPE, f.lastModified(), new String(data, StandardCharsets.UTF_8)));
            }
        }
        if (events.isEmpty()) {
            return;
        }
        WinProtocol432 p = new WinProtocol432(context) {
            {
                mEvents.addAll(events);
            }
        };
        p.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int type, Response response, String msg) {
                // Files are deleted only when the reply has error 0; otherwise they stay for the
                // next attempt.
                if (response.mError == 0) {
                    for (File f : sent) {
                        f.delete();
                    }
                }
            }
        });
        // Sent without requiring an account, so reports can go out before login.
        p.sendRequest(false);
    }
}
