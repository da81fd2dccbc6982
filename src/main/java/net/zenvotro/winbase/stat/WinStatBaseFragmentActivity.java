/*
 * Fragment-based counterpart of WinStatBaseActivity that records the same page-view stat event
 * from onResume to onPause. It runs the addOnBackToTop callbacks under the same rules but has no
 * session timer or quit broadcast. It also swaps fragments into a container by class and keeps
 * startActivityForResult from throwing. Unlike WinStatBaseActivity, it reads foreground state
 * before the super call in onResume and onPause.
 */
package net.zenvotro.winbase.stat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import net.zenvotro.winbase.stat.event.WinStatEvent;
import net.zenvotro.winbase.utils.UtilsApplication;
import net.zenvotro.winbase.winlog.WinLog;

public class WinStatBaseFragmentActivity extends FragmentActivity {
    private static final String TAG = WinStatBaseFragmentActivity.class.getSimpleName();
    private WinStatEvent mEvent;
    private boolean mSetPageIdCalled = false;
    private boolean mAppIsRunningWhenPause = true;
    private boolean mAppIsRunningWhenResume = true;
    private boolean mAppIsRunningWhenResumePre = true;
    private Runnable mUserSwitched;
    private Runnable mCoverAppExited;

    protected void addOnBackToTop(Runnable userSwitched, Runnable coverAppExited) {
        mUserSwitched = userSwitched;
        mCoverAppExited = coverAppExited;
    }

    /**
     * Creates the fragment by reflection, so the class needs an accessible no-argument
     * constructor. Creation failures are logged and nothing is shown.
     */
    protected void replace(int id, Class<?> classz, Bundle bundle) {
        Fragment f;
        try {
            f = (Fragment) classz.newInstance();
            if (null != bundle) {
                f.setArguments(bundle);
            }
            // An id of 0 creates the fragment but commits no transaction.
            if (0 != id) {
                // Fade in and fade out apply to the replace, and pop has no animation.
                // commitAllowingStateLoss lets this run after state is saved, but such a change is
                // lost if the activity is recreated.
                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, 0,
                                0).replace(id, f).commitAllowingStateLoss();
            }
        } catch (InstantiationException e) {
            WinLog.e(e);
        } catch (IllegalAccessException e) {
            WinLog.e(e);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mEvent = new WinStatEvent(1);
        super.onCreate(savedInstanceState);
        WinStatBaseActivityManager.addActivity(this);
    }

    public void exitAPP() {
        WinStatBaseActivityManager.exitAPP();
    }

    @Override
    protected void onResume() {
        mAppIsRunningWhenResumePre = mAppIsRunningWhenResume;
        mAppIsRunningWhenResume = UtilsApplication.appIsRunning(this);
        super.onResume();
        mEvent.setEventStartTime(System.currentTimeMillis());
        if (!mAppIsRunningWhenPause) {
            if (mAppIsRunningWhenResume && mUserSwitched != null && mAppIsRunningWhenResumePre) {
                mUserSwitched.run();
            }
            if (!mAppIsRunningWhenResume && mCoverAppExited != null) {
                mCoverAppExited.run();
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Any failure, such as no activity matching the intent, is logged and dropped, so the
        // caller gets neither a result nor an error.
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            WinLog.e(e);
        }
    }

    @Override
    protected void onPause() {
        mAppIsRunningWhenPause = UtilsApplication.appIsRunning(this);
        super.onPause();
        mEvent.setEventEndTime(System.currentTimeMillis());
        // The event is recorded only when setPageId received a non-empty id.
        if (mSetPageIdCalled) {
            WinStatUtils.AddViewEvent(this, mEvent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only unregisters this activity; no quit broadcast is sent, even when it is the last one.
        WinStatBaseActivityManager.removeActivity(this);
    }

    protected void setPageId(String s) {
        // A null or empty id stops recording, but it is still stored in the event.
        mSetPageIdCalled = !TextUtils.isEmpty(s);
        mEvent.setObjId(s);
    }

    protected void setPageDesp(String desp) {
        mEvent.setDescription(desp);
    }

    protected void setPageTc(String tc) {
        mEvent.setTc(tc);
    }

    protected void setPagePtc(String ptc) {
        mEvent.setPtc(ptc);
    }

    protected void setPageInfo(String pageid, String tc, String ptc) {
        setPageId(pageid);
        setPageTc(tc);
        setPagePtc(ptc);
    }

    protected void setPageInfo(String pageId, String tc, String ptc, String desp) {
        setPageId(pageId);
        setPageTc(tc);
        setPagePtc(ptc);
        setPageDesp(desp);
    }
}
