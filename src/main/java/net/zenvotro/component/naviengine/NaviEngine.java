/*
 * Turns a tap on a ResourceObject into the jump or action it describes. The constructor resolves
 * the activity to launch from and the action to use, taking the parent resource's action when the
 * resource has none. The private doAction plays any media first. It then handles the FC_REFER and
 * FC_REFER_CON treecode jumps directly. Otherwise it checks authority and switches on the action
 * type to the normal, addon, web or execute handlers. The normal and web handlers fill a shared
 * bundle through buildBundle, which merges in whatever setExtraParams and setExtraBundle stored
 * beforehand. In decor-view mode the target runs inside the LocalActivityManager given to
 * setDecorViewListener, so that setter must come first.
 */
package net.zenvotro.component.naviengine;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.zenvotro.component.Const;
import net.zenvotro.component.Project;
import net.zenvotro.component.R;
import net.zenvotro.component.activity.FCNotFoundActivity;
import net.zenvotro.component.audio.AudioPlayManager;
import net.zenvotro.component.authenticator.AuthorityMgr;
import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.libadapter.wincordova.WinCordovaHelper;
import net.zenvotro.component.libadapter.wincrm.WinCRMHelper;
import net.zenvotro.component.resmgr.object.ResourceObjAction;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.upgrade.AppInstaller;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.xmlparser.FcFvXMLManager;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.constant.WinFcConstant;
import net.zenvotro.winbase.libadapter.winconfig.WinLibInitHelper;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.UtilsApplication;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * doAction方法
 * | 一般情况下
 * | 调用doAction方法传入一个bundle就可以了
 * | 需要返回结果时
 * | 调用doActionForResult
 *
 *  NaviEngine naviEngine = new NaviEngine(null,
 *  mList.get(0), FC_X006MsgCenterActivity.this);
 *  naviEngine.doAction();
 */
public class NaviEngine extends NaviEngineBase {
    /**
     * JSON keys used only to build the extra params for FC_X007 resources.
     */
    private static final String JUMP = "jump";
    private static final String SCAPE_TREECODE = "scape_treecode";
    private static final String TITLE_RIGHT_TO_TREECODE = "title_right_to_treecode";
    private static final String TITLE = "title";
    private static final String GROUP_NAME = "group_name";
    /**
     * Bundle key for an int that, when non-zero, replaces the launch intent's flags in
     * doJumpToNormal.
     */
    public static final String STARTFLAG = "startflg";

    /**
     * Optional parent resource, used for the fallback action and for the ptreecode and pfc bundle
     * entries.
     */
    private ResourceObject mParentResObj;
    private ResourceObject mResObj;
    /**
     * Context for every launch: the root active parent of the given activity when one exists,
     * otherwise the activity itself.
     */
    private Activity mParentActivity;
    // fc和fv的xml文件的管理器
    private FcFvXMLManager mFcfvManager;

    // NaviEngine和LocalActivityManager结合使用时用到的字段，
    // 用于将引擎处理的结果以decorView的形式返回给tab上嵌套的Activity，
    // 即带有LocalActivityManager的地方
    public final static String ACTIVITY_DECTOR_VIEW = "dectorView";
    /**
     * Required only when the bundle sets ACTIVITY_DECTOR_VIEW to true; without it the normal and
     * web jumps throw NullPointerException.
     */
    protected LocalActivityManager mLocalActivityManager = null;
    private NaviDecorView decorViewListener;

    /**
     * Copied into the bundle as "extra_params" only when non-empty; an FC_X007 dispatch overwrites
     * any value set earlier.
     */
    private String mBundleExtraParams = null;
    /**
     * Merged into the bundle last, so its keys override every entry buildBundle wrote before it.
     */
    private Bundle mExtraBundle = null;

    /**
     * The resource's own action, or the parent's when the resource has none; while null,
     * doAction(Bundle) does nothing.
     */
    private ResourceObjAction mAction;

    /**
     * When set, lets execute actions run even if the FC code maps to no class.
     */
    private NaviExecuteCallback mNaviExecuteCallback;

    /**
     * 构造函数
     *
     * @param resobj
     */
    public NaviEngine(ResourceObject parentobj, ResourceObject resobj, Activity activity) {
        // mResObj must be non-null, because getAction is called on it below.
        this.mParentResObj = parentobj;
        this.mResObj = resobj;
        this.mParentActivity = ResourceDownloaderBaseActivity.getRootActiveParentActivity(activity);
        if(mParentActivity == null) {
            mParentActivity = activity;
        }

        mFcfvManager = FcFvXMLManager.getInstance();

        this.mAction = this.mResObj.getAction();

        // The parent's action is used only when the resource has none; both may still be null.
        if(mAction == null && mParentResObj != null) {
            this.mAction = this.mParentResObj.getAction();
        }
    }

    /**
     * 调用登陆
     */
    public static void doJumpToLogin(Activity activity, int requestCode, Bundle bundle) {
        Intent intent = WinLibInitHelper.getLoginIntent(activity, bundle);
        if(intent != null) {
            if (requestCode == -1) {
                doJumpForwardFinish(activity, intent);
            } else {
                doJumpForwardWithResult(activity, intent, requestCode);
            }
        }
    }

    /**
     * 调用登陆
     */
    public static void doJumpToLogin(Activity activity, int requestCode) {
        // Delegates with a null bundle, so getLoginIntent receives no extras.
        doJumpToLogin(activity, requestCode, null);
    }

    /**
     * 调用注册
     */
    public static void doJumpToRegister(Activity activity, String fcCode) {
        // -1 selects a plain forward jump instead of one that waits for a result.
        doJumpToRegisterWithResult(activity, -1, fcCode);
    }

    /**
     * 调用注册
     */
    public static void doJumpToRegisterWithResult(Activity activity, int requestCode, String fcCode) {
        try {
            Class<?> winSdkInitClass = WinLibInitHelper.getSDKInitClass(activity, true);
            if(winSdkInitClass == null) {
                winSdkInitClass = WinLibInitHelper.getSDKInitClass(activity, false);
            }
            if(winSdkInitClass != null) {
                Method method = winSdkInitClass.getMethod("getRegistIntent", Activity.class, Bundle.class);
                Intent intent = (Intent) method.invoke(null, activity, null);
                intent.putExtra("pfc", fcCode);
                if(requestCode == -1) {
                    doJumpForward(activity, intent);
                } else {
                    doJumpForwardWithResult(activity, intent, requestCode);
                }
            }
        } catch (NoSuchMethodException e) {
            WinLog.e(e);
        } catch (IllegalArgumentException e) {
            WinLog.e(e);
        } catch (IllegalAccessException e) {
            WinLog.e(e);
        } catch (InvocationTargetException e) {
            WinLog.e(e);
        }
    }

    /**
     * The callback is passed to NaviExecutor when an execute action runs.
     */
    public void setNaviExecuteCallback(NaviExecuteCallback listener) {
        this.mNaviExecuteCallback = listener;
    }

    public void removeNaviExecuteCallback() {
        this.mNaviExecuteCallback = null;
    }

    /**
     * 根据不同的触发方式，分发任务
     */
    public void doAction(Bundle bundle) {
        if (mAction != null) {
            doAction(bundle, -1);
        }
    }

    /**
     * Step order matters: media plays, FC_REFER variants jump straight away, then FC_X007 prepares
     * extra params before the authority-checked action dispatch.
     */
    private void doAction(Bundle bundle, int requestCode) {
        // 点击所有的媒体都进行播放
        if (!TextUtils.isEmpty(mResObj.getResData().getMedia())) {
            AudioPlayManager audioPlayer = AudioPlayManager.getInstance(mParentActivity);
            audioPlayer.play(mResObj.getResData().getMedia());
        }
        String fcCode = mResObj.getFCCode();

        FcFvXMLManager fcfvManger = FcFvXMLManager.getInstance();
        String fcClassPath = fcfvManger.getOneFC(fcCode);

        // FC_REFER jumps to the treecode held in the sap code and forwards the extra params; it
        // skips the authority check and the action-type dispatch.
        if ("FC_REFER".equalsIgnoreCase(fcCode)) {
            String treecode = mResObj.getResData().getSapCode();
            NaviTreecodeJump naviTreeJump = new NaviTreecodeJump(mParentActivity);
            naviTreeJump.setExtraParams(this.mBundleExtraParams);
            naviTreeJump.doJump(treecode);
            WinStatUtils.AddClickEvent(mParentActivity, fcCode, mResObj.getResData().getName());
        } else if ("FC_REFER_CON".equalsIgnoreCase(fcCode)) {
            // FC_REFER_CON appends the stored city code to the resource treecode, for example
            // treecode "A01" plus city "021" gives "A01021"; extra params are not forwarded here.
            String treecode = mResObj.getTreeCode() + UtilsSharedPreference.getCityCode();
            new NaviTreecodeJump(mParentActivity).doJump(treecode);
            WinStatUtils.AddClickEvent(mParentActivity, fcCode, mResObj.getResData().getName());
        } else {
            // FC_X007 packs display fields into a JSON string and stores it as the extra params,
            // then falls through to the normal dispatch below.
            if ("FC_X007".equalsIgnoreCase(fcCode)) {
                JSONObject jobj = new JSONObject();
                try {
                    jobj.put(GROUP_NAME, WinBase.getGroupString());
                    jobj.put(TITLE, mResObj.getResData().getDesc());
                    jobj.put(TITLE_RIGHT_TO_TREECODE, mResObj.getResData().getSapCode());
                    jobj.put(SCAPE_TREECODE, mResObj.getResData().getSpec());
                    jobj.put(JUMP, mResObj.getResData().getJump());
                } catch (JSONException e) {
                    WinLog.e(e);
                }
                setExtraParams(jobj.toString());
                WinStatUtils.AddClickEvent(mParentActivity, fcCode, mResObj
                        .getResData().getName());
            }

            // If the authority check on the treecode fails, nothing further happens and no message
            // is shown.
            if(mAction != null && AuthorityMgr.getsAuthInstance().authCheck(mResObj.getTreeCode())) {
                switch (mAction.getType()) {
                    case normal:
                        // An FC counts as missing when it has no class path and is not a
                        // properties value; FCNotFoundActivity is then shown.
                        if(TextUtils.isEmpty(fcClassPath) && !WinFcConstant.isPropertiesValue(fcCode)) {
                            WinLog.t(FCNotFoundActivity.TAG, fcCode, fcClassPath);
                            doJumpForward(mParentActivity, new Intent(mParentActivity, FCNotFoundActivity.class));
                        } else {
                            doJumpToNormal(bundle, requestCode);
                        }
                        break;
                    case addon:
                        if(TextUtils.isEmpty(fcClassPath) && !WinFcConstant.isPropertiesValue(fcCode)) {
                            WinLog.t(FCNotFoundActivity.TAG, fcCode, fcClassPath);
                            doJumpForward(mParentActivity, new Intent(mParentActivity, FCNotFoundActivity.class));
                        } else {
                            WinStatUtils.AddClickEvent(mParentActivity, mAction.getTarget(), mAction.getName());
                            doJumpToAddOn(bundle);
                        }
                        break;
                    case web:
                        if(TextUtils.isEmpty(fcClassPath) && !WinFcConstant.isPropertiesValue(fcCode)) {
                            WinLog.t(FCNotFoundActivity.TAG, fcCode, fcClassPath);
                            doJumpForward(mParentActivity, new Intent(mParentActivity, FCNotFoundActivity.class));
                        } else {
                            doJumpToWeb(bundle, requestCode);
                        }
                        break;
                    case execute:
                        // A missing FC blocks an execute action only when no callback is set; with
                        // a callback, the executor still runs.
                        if(TextUtils.isEmpty(fcClassPath) && !WinFcConstant.isPropertiesValue(fcCode)) {
                            if(this.mNaviExecuteCallback == null) {
                                WinLog.t(FCNotFoundActivity.TAG, fcCode, fcClassPath);
                                doJumpForward(mParentActivity, new Intent(mParentActivity, FCNotFoundActivity.class));
                                break;
                            }
                        }
                        WinStatUtils.AddClickEvent(mParentActivity, fcCode, mResObj.getResData().getName());
                        NaviExecutor naviExecutor = new NaviExecutor(mParentActivity, mResObj, this.mNaviExecuteCallback);
                        naviExecutor.execute();
                        break;
                }
            }
        }
    }

    /**
     * 不带bundle执行当前资源的动作
     */
    public void doAction() {
        doAction(null);
    }

    /**
     * Unlike doAction(Bundle), these skip the null-action guard, so media and FC_REFER jumps still
     * happen, while the action dispatch stays guarded.
     */
    public void doActionForResult(int requestCode) {
        doAction(null, requestCode);
    }

    public void doActionForResult(Bundle bundle, int requestCode) {
        doAction(bundle, requestCode);
    }

    public void doJump(Bundle bundle, int animation) {
        doAction(bundle);
    }

    public void doJump(int animation) {
        doAction();
    }

    /**
     * 插件跳转：未配置包名时按普通跳转，已安装则启动对应应用，否则下载插件
     */
    private void doJumpToAddOn(Bundle bundle) {
        String packageName = mAction.getTarget();
        if (TextUtils.isEmpty(packageName)) {
            // Request code 0 is not -1, so doJumpToNormal takes its for-result branch with code 0.
            doJumpToNormal(bundle, 0);
        } else {
            String andPkgName = "";
            boolean installed = false;
            String[] packages = packageName.split("\\|");
            if(packages.length > 0) {
                for(String p : packages) {
                    installed = AppInstaller.isInstall(mParentActivity.getPackageManager(), p);
                    if(installed) {
                        andPkgName = p;
                        break;
                    }
                }
            }

            if (installed) { // 判断是否安装
                PackageManager pack = mParentActivity.getPackageManager();
                Intent intent = pack.getLaunchIntentForPackage(andPkgName);
                // An installed package without a launch intent produces no jump at all.
                if (intent != null) {
                    Bundle localbundle = bundle;
                    if (localbundle == null) {
                        localbundle = new Bundle();
                    }
                    localbundle = buildBundle(localbundle);
                    // The other app receives the built bundle under "bundledata" along with the
                    // fromCRM flag; NEW_TASK is set because the target is a separate application.
                    intent.putExtra("fromCRM", true);
                    intent.putExtra("bundledata", localbundle);
                    intent.setAction("android.intent.action.VIEW");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  // 标识启动新组件的任务
                    doJumpForward(mParentActivity, intent, 2);  // 跳转
                }
            } else { // 没有安装，走插件下载流程
                // When no listed package is installed, NaviAddon takes over the download flow.
                new NaviAddon(mParentActivity, mAction).doDownloadAddon();
            }
        }
    }

    /**
     * 传递普通跳转中的其他参数
     *
     * @param bundle
     * @return
     */
    private Bundle buildBundle(Bundle bundle) {
        bundle.putString("treecode", mResObj.getTreeCode());
        bundle.putString("title", mResObj.getTitle().getCenterTitle());
        bundle.putString("fccode", mResObj.getFCCode());
        bundle.putString("fvcode", mResObj.getFVCode());
        String isDebug = WinBaseShared.getShared(mParentActivity, "wincrm_debug_flag");
        // The shared debug flag "1" forces cache to "1"; otherwise the resource's own cache value
        // is used.
        String cache = "1".equals(isDebug) ? "1" : mResObj.getCache();
        bundle.putString("cache", cache);
        // The action type is stored as its enum ordinal, so reordering the enum changes the number
        // that receivers read.
        bundle.putInt("action", mAction.getType().ordinal());
        if (mParentResObj != null) {
            // 让目标fc获得父资源的treecode和fc
            bundle.putString("ptreecode", mParentResObj.getTreeCode());
            bundle.putString("pfc", mParentResObj.getFCCode());
        }
        if (!TextUtils.isEmpty(mBundleExtraParams)) {
            bundle.putString("extra_params", mBundleExtraParams);
        }
        if (mExtraBundle != null) {
            bundle.putAll(mExtraBundle);
        }
        return bundle;
    }

    /**
     * 一般跳转
     */
    private void doJumpToNormal(Bundle bundle, int requestCode) {
        Bundle localbundle = bundle;
        if (localbundle == null) {
            localbundle = new Bundle();
        }
        localbundle = buildBundle(localbundle);

        // 跳转首先检查是否需要登陆，如果需要登陆就跳转登陆
        if (!jumpToLoginFirst(bundle)) {
            // The class name comes from the FC and FV XML mapping for the resource's FC code.
            String activityname = mFcfvManager.getOneFC(mResObj.getFCCode());

            // In the Loreal project, these three activities show a toast instead of opening
            // whenever the separate BA app is installed.
            if (Project.isLoreal() && !TextUtils.isEmpty(activityname)
                    && (activityname.contains("FC_BA_2F00Activity")
                    || activityname.contains("FCA000PoiActivity")
                    || activityname.contains("FC_2203_MyQRCode"))
                    && UtilsApplication.existApp(mParentActivity,
                        "lorealba.net.zenvotro.wincrm")) {
                WinToast.show(mParentActivity,R.string.mmbr_loreal_ba_install);
            } else if(TextUtils.isEmpty(activityname) && !WinFcConstant.isPropertiesValue(mResObj.getFCCode())) {
                WinLog.t(FCNotFoundActivity.TAG, mResObj.getFCCode(), activityname);
                doJumpForward(mParentActivity, new Intent(mParentActivity, FCNotFoundActivity.class));
            } else {
                Intent intent = null;
                try {
                    // Loads the class with this class's loader. On any failure it falls back to
                    // the content manager activity only when the parent FC is FC_4200, and
                    // otherwise it logs and returns.
                    intent = new Intent(mParentActivity, NaviEngine.class
                            .getClassLoader().loadClass(activityname));
                } catch (Exception e) {
                    WinLog.e(e);
                    if (mParentResObj == null
                            || mParentResObj.getFCCode() == null
                            || !mParentResObj.getFCCode().equals("FC_4200")) {
                        WinLog.t("can not found activity for " + mResObj.getFCCode());
                        return;
                    }
                    Class<?> cls = WinCRMHelper.getFC_4210_ContentMgrActivity();
                    if (cls != null) {
                        intent = new Intent(mParentActivity, cls);
                    }
                }
                if (intent != null) {
                    intent.putExtra("bundledata", localbundle);
                }
                // getInt yields 0 when STARTFLAG is absent, which leaves the intent's default
                // flags untouched.
                int startflag = localbundle.getInt(STARTFLAG);
                if (startflag != 0 && intent != null) {
                    intent.setFlags(startflag);
                }
                // 在tab的resmgr中使用时，通过decorView把界面返回给tab的父activity
                if (localbundle.containsKey(ACTIVITY_DECTOR_VIEW) && localbundle.getBoolean(ACTIVITY_DECTOR_VIEW)) {
                    if (this.mLocalActivityManager == null) {
                        throw new NullPointerException(
                                "mLocalActivityManager is null");
                    }
                    if (intent != null) {
                        try {
                            View view = this.mLocalActivityManager
                                    .startActivity("crm_decorview", intent)
                                    .getDecorView();
                            if (this.decorViewListener != null
                                    && view != null
                                    && view.getParent() == null) {
                                this.decorViewListener.setDecorView(view);
                            }
                        } catch (ActivityNotFoundException e) {
                            WinLog.e(e);
                        }
                    }
                } else {
                    // -1 means a plain forward jump; any other code starts the target for a
                    // result, and both calls pass 2 as the last argument.
                    if(-1 == requestCode) {
                        doJumpForward(mParentActivity, intent, 2);
                    } else {
                        doJumpForwardWithResult(mParentActivity, intent, requestCode, 2);
                    }
                }
            }
        }
    }

    /**
     * 跳转首先检查是否有跳转直接到登陆页面，没有则返回false
     */
    private boolean jumpToLoginFirst(Bundle bundle) {
        boolean need = false;
        String dk = mResObj.getResData().getDefault();
        if ("1".equals(dk) && !WinUserManager.getUserManager(mParentActivity).isLogin()) {
            if (Project.isHersheysXP()) {
                doJumpToRegisterWithResult(mParentActivity, Const.REGISTER_REQUEST_CODE, "");
            } else {
                doJumpToLogin(mParentActivity, Const.LOGIN_REQUEST_CODE);
            }
            need = true;
        }
        return need;
    }

    /**
     * 跳转到web页，参数在extraparams里面。
     */
    private void doJumpToWeb(Bundle bundle, int requestCode) {

        Bundle localBundle = bundle;
        if (localBundle == null) {
            localBundle = new Bundle();
        }
        localBundle = buildBundle(localBundle);

        // 跳转首先检查是否需要登陆，如果需要登陆就跳转登陆
        if (!jumpToLoginFirst(localBundle)) {
            Intent intent = null;
            Class<?> cls = WinCordovaHelper.getWebActionCommonActivity();
            if (cls != null) {
                intent = new Intent(mParentActivity, cls);
                intent.putExtra("bundledata", localBundle);
            }
            // 在tab的resmgr中使用时，通过decorView把界面返回给tab的父activity
            if (localBundle.containsKey(ACTIVITY_DECTOR_VIEW) && localBundle.getBoolean(ACTIVITY_DECTOR_VIEW)) {
                if (this.mLocalActivityManager == null) {
                    throw new NullPointerException("mLocalActivityManager is null");
                }
                if(cls != null) {
                    // Unlike the normal jump, the view is handed over without checking that it has
                    // no parent.
                    View view = this.mLocalActivityManager.startActivity("crm_decorview", intent).getDecorView();
                    if (this.decorViewListener != null) {
                        this.decorViewListener.setDecorView(view);
                    }
                }
            } else {
                if(cls != null){
                    if(-1 == requestCode) {
                        doJumpForward(mParentActivity, intent, 2);
                    } else {
                        doJumpForwardWithResult(mParentActivity, intent, requestCode, 2);
                    }
                }
            }
        }
    }

    /**
     * 设置这个decorView方便tab获取到界面的View对象
     *
     * @param decorViewListener
     */
    public void setDecorViewListener(NaviDecorView decorViewListener,
                                     LocalActivityManager manager) {
        this.decorViewListener = decorViewListener;
        this.mLocalActivityManager = manager;
    }

    public void setExtraParams(String param) {
        this.mBundleExtraParams = param;
    }

    /**
     * Stored as given and merged into each bundle that buildBundle fills afterwards.
     */
    public void setExtraBundle(Bundle bundle) {
        this.mExtraBundle = bundle;
    }

    /**
     * 执行操作。
     *
     * @param parentobj resouceObject
     * @param resobj    resouceObject
     * @param acvt      当前Activity
     */
    public static void doAction(ResourceObject parentobj,
                                ResourceObject resobj, Activity acvt, String mExtraParams,
                                Bundle mExtraBundle) {
        NaviEngine engine = new NaviEngine(parentobj, resobj, acvt);
        if (!TextUtils.isEmpty(mExtraParams)) {
            engine.setExtraParams(mExtraParams);
        }
        if (mExtraBundle != null) {
            engine.setExtraBundle(mExtraBundle);
        }
        engine.doAction();
    }

}
