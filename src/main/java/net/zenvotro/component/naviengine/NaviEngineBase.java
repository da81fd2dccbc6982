/*
 * Starts and closes activities for navigation. Every forward method goes through startActivity,
 * which gives false for a null intent or an ActivityNotFoundException. The anim variants call
 * overrideAnim only when that start succeeded, right after it, so the transition applies to that
 * start. Back methods finish the activity, then override its exit transition.
 */
package net.zenvotro.component.naviengine;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import net.zenvotro.component.R;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * 页面跳转和返回. anim: 0 无动画, 1 淡入淡出, 2 左右滑动; 不带 anim 的方法用系统默认动画.
 * intent 为 null 时不启动页面.
 */
public class NaviEngineBase {

    private static final String TAG = NaviEngineBase.class.getSimpleName();

    public static void doJumpForward(Activity activity, Intent intent) {
        startActivity(activity, intent, -1);
    }

    public static void doJumpForward(Activity activity, Intent intent, int anim) {
        if (startActivity(activity, intent, -1)) {
            overrideAnim(activity, anim, true);
        }
    }

    /**
     * The current activity finishes even when the new one failed to start.
     */
    public static void doJumpForwardFinish(Activity activity, Intent intent) {
        startActivity(activity, intent, -1);
        activity.finish();
    }

    /**
     * 启动新页面, ms 毫秒后再关闭当前页面
     */
    public static void doJumpForwardDelayFinish(final Activity activity, Intent intent, int ms) {
        // The delayed finish is posted whatever startActivity returned; it runs on the main looper
        // after ms milliseconds, e.g. 500 closes this screen half a second later.
        startActivity(activity, intent, -1);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        }, ms);
    }

    public static void doJumpForwardWithResult(Activity activity, Intent intent, int requestCode) {
        startActivity(activity, intent, requestCode);
    }

    public static void doJumpForwardWithResult(Activity activity, Intent intent, int requestCode, int anim) {
        if (startActivity(activity, intent, requestCode)) {
            overrideAnim(activity, anim, true);
        }
    }

    public static void doJumpBack(Activity activity) {
        activity.finish();
    }

    public static void doJumpBack(Activity activity, int anim) {
        activity.finish();
        overrideAnim(activity, anim, false);
    }

    /**
     * requestCode -1 means a plain start; any other value uses startActivityForResult, so result
     * callers must pass a code other than -1.
     */
    private static boolean startActivity(Activity activity, Intent intent, int requestCode) {
        if (intent == null) {
            WinLog.t(TAG, "no intent");
            return false;
        }
        try {
            if (requestCode == -1) {
                activity.startActivity(intent);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
            return true;
        } catch (ActivityNotFoundException e) {
            WinLog.e(e);
        }
        return false;
    }

    /**
     * Values other than 0, 1 and 2 keep the default transition. For 2, forward slides the new page
     * in from the right and the old one out to the left; back reverses both.
     */
    private static void overrideAnim(Activity activity, int anim, boolean forward) {
        switch (anim) {
            case 0:
                activity.overridePendingTransition(0, 0);
                break;
            case 1:
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case 2:
                if (forward) {
                    activity.overridePendingTransition(R.anim.component_slide_in_right, R.anim.component_slide_out_left);
                } else {
                    activity.overridePendingTransition(R.anim.component_slide_in_left, R.anim.component_slide_out_right);
                }
                break;
            default:
                break;
        }
    }
}
