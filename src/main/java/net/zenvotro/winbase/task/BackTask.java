/*
 * Base for background work: a subclass implements onBack, and start wraps it in a Runnable handed
 * to UtilsTask.back.
 */
package net.zenvotro.winbase.task;

import net.zenvotro.winbase.utils.UtilsTask;

/**
 * 后台任务: start() 把 onBack() 交给 UtilsTask 的后台线程执行
 */
public abstract class BackTask {

    public abstract void onBack();

    public void start() {
        UtilsTask.back(new Runnable() {
            @Override
            public void run() {
                onBack();
            }
        });
    }
}
