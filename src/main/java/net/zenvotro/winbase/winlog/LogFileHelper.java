/*
 * Appends timestamped lines to a per-day log file in the directory that initLogfileHelper sets on
 * the process-wide singleton; WinLog calls write when file logging is on. All methods are
 * synchronized, so lines written from different threads of this process do not interleave, and
 * each write opens and closes the file.
 */
package net.zenvotro.winbase.winlog;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志文件: 每天一个文件 log_yyyyMMdd.txt, 每行以时间开头. initLogfileHelper 之前不写文件.
 */
public class LogFileHelper {
    private static final String TAG = LogFileHelper.class.getSimpleName();

    private static LogFileHelper sInstance;
    private File mDir;

    public static synchronized LogFileHelper getInstance() {
        if (sInstance == null) {
            sInstance = new LogFileHelper();
        }
        return sInstance;
    }

    public synchronized void initLogfileHelper(File dir) {
        mDir = dir;
        // A directory that cannot be created is only logged; mDir is still set, so later writes
        // fail and write logs those failures.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
        }
    }

    /**
     * 追加一行到当天的日志文件
     */
    public synchronized void write(String line) {
        if (mDir == null) {
            return;
        }
        Date now = new Date();
        // The day and the time both come from one Date, so a line written around midnight lands in
        // the file of its own timestamp; Locale.US keeps the digits ASCII.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(mDir, "log_" + day + ".txt"), true);
            out.write((time + " " + line + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            Log.w(TAG, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.w(TAG, e);
                }
            }
        }
    }
}
