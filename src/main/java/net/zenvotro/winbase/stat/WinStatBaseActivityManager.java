/*
 * Keeps a static, synchronized list of live activities that register and unregister themselves.
 */
package net.zenvotro.winbase.stat;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录当前存在的统计基类 Activity, exitAPP() 关闭它们全部
 */
public class WinStatBaseActivityManager {

    private static final List<Activity> sActivities = new ArrayList<Activity>();

    public static synchronized void addActivity(Activity activity) {
        sActivities.add(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        sActivities.remove(activity);
    }

    public static synchronized int getActivitiesNum() {
        return sActivities.size();
    }

    public static synchronized void exitAPP() {
        // Iterating over a copy keeps a removeActivity call made during finish on this thread from
        // changing the list being looped over.
        for (Activity activity : new ArrayList<Activity>(sActivities)) {
            activity.finish();
        }
        sActivities.clear();
    }
}
