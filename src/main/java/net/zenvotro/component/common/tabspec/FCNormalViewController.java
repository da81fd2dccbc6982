/*
 * Hosts a tab's FC Activity inside a plain FrameLayout. onCreate sets up a LocalActivityManager
 * owned by this page and asks NaviEngine to start the tree code's node in it. The engine passes
 * the started Activity's view back through setDecorView, which fills the container. Tab lifecycle
 * calls, activity results, saved state and key presses are passed on to that manager or to its
 * current Activity.
 */
package net.zenvotro.component.common.tabspec;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.naviengine.NaviDecorView;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.winbase.winif.IFVView;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;

/**
 * 把 tab 节点的 FC Activity 嵌入 tab 页: 通过 NaviEngine(dectorView=true) 在本页的
 * LocalActivityManager 中启动它, 并显示它的 decorView; 生命周期和结果转发给它.
 */
public class FCNormalViewController implements IFVView, TabSpecInterface, NaviDecorView {

    private static final String TAG = FCNormalViewController.class.getSimpleName();
    private static final String KEY_STATE = "fc_normal_view_state_";

    protected Activity mActivity;
    private Bundle mArgs;
    private FrameLayout mContainer;
    private LocalActivityManager mLocalActivityManager;

    @Override
    public void onCreate(Activity activity, Bundle args) {
        mActivity = activity;
        mArgs = args;
        mContainer = new FrameLayout(activity);
        // Single mode: the manager allows only one embedded Activity to be started at a time.
        mLocalActivityManager = new LocalActivityManager(activity, true);
        // No saved state is passed in, so embedded Activities always start fresh; this matches the
        // empty onRestoreInstanceState.
        mLocalActivityManager.dispatchCreate(null);
        try {
            ResourceObject resObj = ResourceObject.get(args.getString("treecode"));
            NaviEngine engine = new NaviEngine(null, resObj, activity);
            engine.setDecorViewListener(this, mLocalActivityManager);
            // Copied so the decor-view flag does not end up in mArgs, which TabManager shares with
            // the tab.
            Bundle bundle = new Bundle(args);
            bundle.putBoolean(NaviEngine.ACTIVITY_DECTOR_VIEW, true);
            engine.doAction(bundle);
        } catch (JSONException e) {
            WinLog.e(e);
        } catch (TreeCodeRecord.NotExistInDBException e) {
            WinLog.e(e);
        }
    }

    @Override
    public void setDecorView(View view) {
        WinLog.t(TAG, getTagId());
        // A later decor view replaces the earlier one instead of stacking on top of it.
        mContainer.removeAllViews();
        mContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public View getLayoutView() {
        return mContainer;
    }

    @Override
    public String getTagId() {
        return mArgs == null ? null : mArgs.getString("treecode");
    }

    @Override
    public Bundle getBundleArgs() {
        return mArgs;
    }

    @Override
    public void onResume() {
        mLocalActivityManager.dispatchResume();
    }

    @Override
    public void onPause() {
        // isFinishing is passed so the manager knows whether the host is going away for good.
        mLocalActivityManager.dispatchPause(mActivity.isFinishing());
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onDestroy() {
        mLocalActivityManager.dispatchDestroy(mActivity.isFinishing());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a ResourceDownloaderBaseActivity child receives results; other children never see
        // them.
        Activity child = mLocalActivityManager.getCurrentActivity();
        if (child instanceof ResourceDownloaderBaseActivity) {
            ((ResourceDownloaderBaseActivity) child).onDecorActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 返回键由宿主 tab 页面处理(回首页或退出)
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * 保存嵌入的 Activity 的状态(会调用它们的 onSaveInstanceState)
     */
    public void onSaveInstanceState(Bundle outState) {
        // The key includes the tree code (e.g. tree code T01 gives fc_normal_view_state_T01), so
        // several embedded pages can save into one host state without clashing; a null tree code
        // gives the suffix null.
        outState.putBundle(KEY_STATE + getTagId(), mLocalActivityManager.saveInstanceState());
    }

    /**
     * 嵌入的 Activity 在本页创建时已由 NaviEngine 按节点参数重新启动, 没有要恢复的状态
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * 返回键交给宿主的 onBackPressed, 其它按键交给嵌入的 Activity
     */
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first press calls the host; repeats from a held key are consumed and do
            // nothing.
            if (event.getRepeatCount() == 0) {
                activity.onBackPressed();
            }
            return true;
        }
        Activity child = mLocalActivityManager.getCurrentActivity();
        // Other keys return false when no Activity is embedded.
        return child != null && child.onKeyDown(keyCode, event);
    }
}
