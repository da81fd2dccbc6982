/*
 * Resolves a tree code to a ResourceObject and navigates to it. doJump and doJumpAndFinish look
 * the code up locally first. When the code is missing from the database, a ResourceLoader fetches
 * it and the jump is retried with the tree code it returns. The loaded object goes to
 * mLoadCallBack, whose default version calls doAction. There, a direct child of the root, when the
 * root's FV code is not "FV_2300", is shown as a homepage page through toMainActivity and a
 * broadcast; anything else goes to NaviEngine.doAction with the extras set through the fluent
 * setters.
 */
package net.zenvotro.component.naviengine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import net.zenvotro.component.WinCRMConstant;
import net.zenvotro.component.common.MainCoreBaseActivity;
import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.resmgr.object.ResourceLoader;
import net.zenvotro.component.resmgr.object.ResourceObjBase;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.utils.UtilsApplication;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;

public class NaviTreecodeJump extends WinUnProguard {

    private static final String TAG = NaviTreecodeJump.class.getSimpleName();

    private Activity mActivity;
    private Bundle mExtraBundle;
    private String mExtraParams;

    /**
     * Default callback that sends each loaded object into doAction and ignores failures. The
     * two-argument constructor replaces it, and then doJump reaches doAction only if the supplied
     * callback leads there itself.
     */
    private LoadCallback mLoadCallBack = new LoadCallback() {

        @Override
        public void onLoadDone(ResourceObject resObj) {
            doAction(resObj);
        }

        @Override
        public void onLoadFailed() {
            // nothing to do.
        }

    };

    /**
     * Only passed to ResourceLoader.setCanLoadRoot when the tree code has to be downloaded; local
     * lookups never read it.
     */
    private boolean mIsMainCoreBaseActivity = false;

    public NaviTreecodeJump(Activity acvt) {
        mActivity = acvt;
    }

    public NaviTreecodeJump(Activity acvt, LoadCallback callback) {
        mActivity = acvt;
        mLoadCallBack = callback;
    }

    public void setCanLoadRoot(boolean isMainCoreBaseActivity) {
        mIsMainCoreBaseActivity = isMainCoreBaseActivity;
    }

    public static void jumpByTreecode(Activity activity, String treecode) {
        new NaviTreecodeJump(activity).doJump(treecode);
    }

    /**
     * If the root object cannot be built, rootObj stays null, so every object takes the NaviEngine
     * branch.
     */
    private void doAction(ResourceObject resObj) {
        ResourceObject rootObj = null;
        try {
            rootObj = new ResourceObject(ResourceObjBase.getRootTreeCode());
        } catch (JSONException e) {
            WinLog.e(e);
        } catch (TreeCodeRecord.NotExistInDBException e) {
            WinLog.e(e);
        }
        if ((rootObj != null) && !"FV_2300".equals(rootObj.getFVCode())
                && ResourceObjBase.getRootTreeCode().equals(resObj.getParentTreeCode())) {
            Intent intent = new Intent();
            // Position of the target among the root's children. For example, children [A, B, C]
            // with target B give 1. A target missing from the list leaves index equal to the list
            // size, and an empty or null list leaves 0.
            int index = 0;
            ArrayList<String> objs = rootObj.getAllChilds();
            if (!UtilsCollections.isEmpty(objs)) {
                for (String obj : objs) {
                    if (TextUtils.equals(obj, resObj.getTreeCode())) {
                        break;
                    }
                    index++;
                }
            }
            // True means a main tab activity was just started with the index, or the running main
            // activity shows another page, so the broadcast asks it to switch. False means
            // mRootPageIndex already equals index.
            boolean ret = toMainActivity(index);
            if (ret) {
                intent.setAction("cyridex.net.zenvotro.action.ACTION_SHOW_PAGE");
                intent.putExtra("cyridex.net.zenvotro.action.ACTION_SHOW_PAGE", index);
                mActivity.sendBroadcast(intent);
            }
            else {
                WinCRMConstant.mRootPageIndex = index;
            }
        }
        else {
            NaviEngine.doAction(null, resObj, mActivity, mExtraParams, mExtraBundle);
        }
    }

    /**
     * Back to Homepage directly after some operation, dont Recreating one.
     *
     * @param index page index to show on the homepage
     * @return false if the running main activity already shows that page
     */
    public boolean toMainActivity(int index) {
        boolean needToCreateNewTask = true;
        // The running activity class picks the path. asSubclass throws ClassCastException when
        // that class is not a MainCoreBaseActivity, which leaves nCls null, so the main tab intent
        // is started carrying the page index.
        Class<Activity> cls = (Class<Activity>) UtilsApplication.getRunningActivity(mActivity);
        Class<?> nCls = null;
        try {
            nCls = cls.asSubclass(MainCoreBaseActivity.class);
        } catch (ClassCastException e) {
            WinLog.e(e);
        }
        if (null == nCls) {
            WinLog.t();
            Intent intent = ResourceObjBase.getMainTabIntent(mActivity);
            intent.putExtra("cyridex.net.zenvotro.action.ACTION_SHOW_PAGE", index);
            mActivity.startActivity(intent);
        }
        else if (WinCRMConstant.mRootPageIndex == index) {
            WinLog.t();
            needToCreateNewTask = false;
        }
        return needToCreateNewTask;
    }

    public NaviTreecodeJump setExtraParams(String param) {
        mExtraParams = param;
        return this;
    }

    public NaviTreecodeJump setExtraBundle(Bundle bundle) {
        mExtraBundle = bundle;
        return this;
    }

    public static void doJump(Activity activity, Bundle bundle, String treecode) {
        NaviTreecodeJump ntj = new NaviTreecodeJump(activity);
        // The bundle is applied only when non-null, so a null bundle leaves mExtraBundle unset.
        if (bundle != null) {
            ntj.setExtraBundle(bundle);
        }
        ntj.doJump(treecode);
    }

    /**
     * 根据获取的树节点信息进行Treecode跳转
     */
    public void doJump(final String treecode) {
        // An empty or null tree code does nothing, and neither callback method fires.
        if (!TextUtils.isEmpty(treecode)) {
            try {
                ResourceObject resObj = ResourceObject.get(treecode);
                mLoadCallBack.onLoadDone(resObj);
            } catch (JSONException e) {
                WinLog.e(e);
                mLoadCallBack.onLoadFailed();
            } catch (TreeCodeRecord.NotExistInDBException e) {
                WinLog.e(e);
                // The code is absent from the local database, so it is fetched asynchronously and
                // the jump is retried from the loader callback.
                ResourceLoader loader = new ResourceLoader(WinBase.getApplication(), treecode);
                loader.setCanLoadRoot(mIsMainCoreBaseActivity);
                loader.setCallback(new ResourceLoader.ResourceDownloaderCallback() {

                    @Override
                    public void onResourceDownloadFinish(int errcode, ResourceObject result) {
                        if (errcode == 0) {
                            if (result != null && !TextUtils.isEmpty(result.getTreeCode())) {
                                // When the downloaded object carries a different tree code, the
                                // requested code is recorded as its parent before the retry, so
                                // doAction's parent check sees it. The retry repeats the local
                                // lookup with the new code.
                                if (!result.getTreeCode().equals(treecode))
                                {
                                    result.setParentTreeCode(treecode);
                                }
                                NaviTreecodeJump.this.doJump(result.getTreeCode());
                            }
                        }
                        else {
                            // A non-zero errcode reports failure. An errcode of 0 with a null or
                            // empty result fires nothing at all.
                            mLoadCallBack.onLoadFailed();
                        }
                    }
                });
                loader.loadResourceObject();
            }
        }
    }

    /**
     * Same flow as doJump, except the activity is finished after a local hit, or once the download
     * callback returns whatever its errcode. A JSONException is only logged: the activity stays
     * open and onLoadFailed is not called.
     */
    public void doJumpAndFinish(final Activity activity, final String treecode) {
        if (TextUtils.isEmpty(treecode)) {
            WinLog.t("bad treecode!");
        }
        else {
            try {
                ResourceObject resObj = ResourceObject.get(treecode);
                mLoadCallBack.onLoadDone(resObj);
                activity.finish();
            } catch (JSONException e) {
                WinLog.e(e);
            } catch (TreeCodeRecord.NotExistInDBException e) {
                WinLog.e(e);
                ResourceLoader loader = new ResourceLoader(WinBase.getApplication(), treecode);
                loader.setCanLoadRoot(mIsMainCoreBaseActivity);
                loader.setCallback(new ResourceLoader.ResourceDownloaderCallback() {

                    @Override
                    public void onResourceDownloadFinish(int errcode, ResourceObject result) {
                        if (errcode == 0) {
                            if (result != null && !TextUtils.isEmpty(result.getTreeCode())) {
                                if (!result.getTreeCode().equals(treecode))
                                {
                                    result.setParentTreeCode(treecode);
                                }
                                // The retry runs through doJump, not this method, and the finish
                                // call below runs right after it returns.
                                NaviTreecodeJump.this.doJump(result.getTreeCode());
                            }
                        }
                        else {
                            mLoadCallBack.onLoadFailed();
                        }
                        activity.finish();
                    }
                });
                loader.loadResourceObject();
            }
        }
    }

}
