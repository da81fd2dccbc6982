/*
 * Runs work on the main thread or on one shared background HandlerThread that starts when the
 * class loads; background tasks run one at a time in the order they were posted. Every posted task
 * is wrapped so that an Exception it throws is logged through WinLog instead of reaching the
 * looper. backFore chains a background step to a main-thread step.
 */
package net.zenvotro.winbase.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import net.zenvotro.winbase.winlog.WinLog;

/**
 * 前台(主线程)/后台任务工具. 后台任务在同一个后台线程中按提交顺序执行.
 * 任务抛出的异常只记录日志.
 */
public class UtilsTask {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private static final HandlerThread sBackThread = new HandlerThread("winbase_task");
    private static final Handler sBackHandler;

    static {
        // The thread must be started before getLooper is called, otherwise getLooper gives no
        // looper for the Handler.
        sBackThread.start();
        sBackHandler = new Handler(sBackThread.getLooper());
    }

    /**
     * 先在后台执行onBack, 完成后在主线程执行onFore
     */
    public interface BackFore {
        void onBack();

        void onFore();
    }

    public static Handler getMainHandler() {
        return sMainHandler;
    }

    public static void fore(final Runnable r) {
        sMainHandler.post(safe(r));
    }

    /** 非阻塞的延迟调用 */
    public static void foreDelay(final Runnable r, long millSeconds) {
        sMainHandler.postDelayed(safe(r), millSeconds);
    }

    public static void back(final Runnable r) {
        sBackHandler.post(safe(r));
    }

    /**
     * onBack结束(或抛出异常)后, onFore投递到主线程
     */
    public static void backFore(final BackFore task) {
        sBackHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    task.onBack();
                } catch (Exception e) {
                    WinLog.e(e);
                }
                // onFore is posted after the try, so it runs even when onBack threw and must cope
                // with unfinished background work.
                sMainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            task.onFore();
                        } catch (Exception e) {
                            WinLog.e(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only Exception is caught; an Error still propagates to the looper.
     */
    private static Runnable safe(final Runnable r) {
        return new Runnable() {

            @Override
            public void run() {
                try {
                    r.run();
                } catch (Exception e) {
                    WinLog.e(e);
                }
            }
        };
    }
}
