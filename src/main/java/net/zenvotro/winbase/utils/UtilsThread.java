/*
 * Provides a Handler on the main looper and one on a background HandlerThread started at class
 * load, whose tasks run serially in posting order; runOnMainThread chooses between running inline
 * and posting.
 */
package net.zenvotro.winbase.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * 线程工具: 主线程Handler, 以及一个后台队列线程的Handler
 */
public class UtilsThread {

    private static final Handler sUIHandler = new Handler(Looper.getMainLooper());

    /** 后台队列线程, 任务按提交顺序依次执行 */
    private static final HandlerThread sQueueThread = new HandlerThread("winbase_queue");
    private static final Handler sQueueHandler;

    static {
        sQueueThread.start();
        sQueueHandler = new Handler(sQueueThread.getLooper());
    }

    public static Handler getUIHandler() {
        return sUIHandler;
    }

    public static Handler getQueueHandler() {
        return sQueueHandler;
    }

    /**
     * 在主线程执行: 已在主线程时直接执行, 否则投递到主线程
     */
    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs synchronously, before this method returns; from any
        // other thread the method returns before the runnable runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sUIHandler.post(runnable);
        }
    }
}
