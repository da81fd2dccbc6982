/*
 * Base for main-thread work: start wraps onFore in a Runnable passed to UtilsTask.fore, so any
 * thread can call it.
 */
package net.zenvotro.winbase.task;

import net.zenvotro.winbase.utils.UtilsTask;

/**
 * 主线程任务: start() 把 onFore() 投递到主线程执行, 可在任意线程调用
 */
public abstract class ForeTask {

    public abstract void onFore();

    public void start() {
        UtilsTask.fore(new Runnable() {
            @Override
            public void run() {
                onFore();
            }
        });
    }
}
