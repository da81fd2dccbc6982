/*
 * Runs Runnables and two-step tasks either on the main looper or on one shared background
 * HandlerThread, and logs any exception through WinLog instead of letting it escape. The
 * background thread is started once in the static initializer and never quit, so all back work
 * runs one at a time in post order. foreBack runs onFore on the main thread and then posts onBack,
 * while backFore does the reverse. The second step runs even when the first one threw.
 */
package net.zenvotro.winscanner.old;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import net.zenvotro.winbase.winlog.WinLog;

public class TaskUtil
{
    private static final String TAG = TaskUtil.class.getSimpleName();

    /**
     * Both handlers are created when the class loads, so any thread may post through them
     * afterwards.
     */
    private static Handler main = new Handler(Looper.getMainLooper());
    private static HandlerThread thread = new HandlerThread("back thread handler");
    private static Handler back;

    static {
        thread.start();
        back = new Handler(thread.getLooper());
    }

    public static Handler getMain()
    {
        return main;
    }

    public static Handler getBack()
    {
        return back;
    }

    /** 非阻塞的延迟调用 */
    public static void foreDelay (final Runnable r, long millSeconds)
    {
        // Returns at once. The runnable runs on the main thread after the given milliseconds.
        main.postDelayed(new Runnable() {

            @Override
            public void run() {
                try{
                    r.run();
                }
                catch (Exception e) {
                    WinLog.e(e);
                }
            }
        }, millSeconds);
    }

    public static void fore(final Runnable r)
    {
        main.post(new Runnable() {

            @Override
            public void run() {
                try{
                    r.run();
                }
                catch (Exception e) {
                    WinLog.e(e);
                }
            }
        });
    }

    public static void back (final Runnable r)
    {
        back.post(new Runnable() {

            @Override
            public void run() {
                try{
                    r.run();
                }
                catch (Exception e) {
                    WinLog.e(e);
                }
            }
        });
    }

    public static void foreBack (final ForeBackTask task)
    {
        main.post(new Runnable() {

            @Override
            public void run() {
                try {
                    task.onFore();
                }
                catch (Exception e) {
                    WinLog.e(e);
                }
                // onBack is posted only after onFore has returned or thrown, so it always runs
                // after onFore's main-thread work.
                back.post(new Runnable() {

                    @Override
                    public void run() {
                        try{
                            task.onBack();
                        }
                        catch (Exception e) {
                            WinLog.e(e);
                        }

                    }
                });
            }
        });
    }

    public static void backFore (final BackForeTask task)
    {
        back.post(new Runnable() {

            @Override
            public void run() {
                try {
                    task.onBack();
                }
                catch (Exception e) {
                    WinLog.e(e);
                }

                // onFore is posted only after onBack has finished on the background thread.
                main.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            task.onFore();
                        }
                        catch (Exception e) {
                            WinLog.e(e);
                        }
                    }
                });
            }
        });
    }

    public interface ForeBackTask
    {
        void onFore();
        void onBack();
    }

    public interface BackForeTask
    {
        void onBack();
        void onFore();
    }
}
