package net.zenvotro.wincrm.frame.contentshare.webcontent;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open web content screens, so that a close button can leave all of them at once.
 */
public class WebContentManager {

    private static final List<Activity> sActivities = new ArrayList<Activity>();

    public static synchronized void addActivity(Activity activity) {
        if (!sActivities.contains(activity)) {
            sActivities.add(activity);
        }
    }

    public static synchronized void removeWebContent(Activity activity) {
        sActivities.remove(activity);
    }

    /**
     * Finishes every open web content screen.
     */
    public static synchronized void exitWebContent() {
        for (Activity activity : new ArrayList<Activity>(sActivities)) {
            activity.finish();
        }
        sActivities.clear();
    }
}
