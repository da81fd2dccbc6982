/*
 * Hosts the main tabbed frame. On creation it builds the content view through a subclass hook,
 * runs startup work, and registers two receivers: one for app-wide navigation, news and logout
 * broadcasts, and one local receiver for chat and push-message events. When the root resource
 * download succeeds, the result is posted to a weak-referenced handler. That handler loads the
 * child pages' images and fills maps from each child tree code to its message type and page index,
 * plus a list of tree codes that carry push messages. This work runs on a new thread or inline,
 * depending on the project. Those maps and that list decide when the subclass's red-dot hooks are
 * called: on new chat or push messages, on resume, and when the message list is opened.
 */
package net.zenvotro.component.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.zenvotro.component.Project;
import net.zenvotro.component.R;
import net.zenvotro.component.WinCRMConstant;
import net.zenvotro.component.common.tabspec.TabSpecInterface;
import net.zenvotro.component.libadapter.baidulocation.BaiduMapHelper;
import net.zenvotro.component.libadapter.winbeacon.WinBeaconHelper;
import net.zenvotro.component.libadapter.winchat.WinChatHelper;
import net.zenvotro.component.naviengine.NaviTreecodeJump;
import net.zenvotro.component.pushmessagemanager.PushMsgClickTraceManager;
import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.resmgr.object.ResourceLoader;
import net.zenvotro.component.resmgr.object.ResourceObjBase;
import net.zenvotro.component.resmgr.object.ResourceObjData;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.upgrade.AppInstaller;
import net.zenvotro.component.upgrade.UpgradeUtil;
import net.zenvotro.component.usermgr.BaUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.winbase.box.BoxManager;
import net.zenvotro.winbase.constant.WinBaseConstant;
import net.zenvotro.winbase.download.DownloadConstants;
import net.zenvotro.winbase.libadapter.winconfig.WinLibInitHelper;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.stat.WinStatBaseActivityManager;
import net.zenvotro.winbase.sync.SyncConstants;
import net.zenvotro.winbase.task.BackTask;
import net.zenvotro.winbase.utils.UtilsConfigProperties;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.utils.UtilsTask;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;

/**
 * Subclasses supply the tab UI through the abstract hooks; this class only decides when, and for
 * which tree code, they are called.
 */
public abstract class MainCoreBaseActivity extends ResourceDownloaderBaseActivity {

    public static final String TAG = MainCoreBaseActivity.class.getSimpleName();

    /**
     * What-code of the message that MyHandler handles once a downloaded resource should drive view
     * setup.
     */
    public static final int CODE_INIT_VIEW = 100;

    protected static final int DEFAULT_TABPAGE_INDEX = 0;

    protected abstract void notifyTabIcon(String treecode);
    protected abstract void notifyTabIcon4PushMsg(String treecode, boolean showDot);
    protected abstract void clearTabIcon(String treecode);
    protected abstract void initContentView();
    protected abstract void actionShowHome();
    protected abstract void actionShowPage(Intent intent);
    protected abstract void actionShowLeftTab();
    public abstract int getCurrentPageIdx();

    //主框架内的所有page的资源对象（从服务器上动态加载）
    protected List<TabSpecInterface> mIfViewList;

    //主框架内的所有page资源对象的底部标题列表
    protected ArrayList<String> mTabBarResObjList;
    /**
     * Tab to show first. It starts at the default, may be replaced by the ACTION_SHOW_PAGE extra
     * of the launch intent, and may then be replaced by a root page index found by a pending
     * tree-code jump in onCreate; the later one wins.
     */
    protected int mDefaultIndex = DEFAULT_TABPAGE_INDEX;

    private TabBroadCastReceiver mMainTabReceiver;
    private ScoreAnimation mScoreAnimation;

    /**
     * Child tree code mapped to its product code, read as a message type by onNewMessageIncome:
     * "0" never marks the tab, "1" marks it unless that page is current, "2" always marks it. It
     * is filled on the loader thread and read on the main thread, so both sides lock on this map.
     */
    private HashMap<String, String> mTreecodeMsgTypeMap = new HashMap<String, String>();
    /**
     * Child tree code mapped to its position among the root's children; written under the lock of
     * mTreecodeMsgTypeMap together with it, so every key there also has an index here.
     */
    private HashMap<String, Integer> mTreecodePageIdxMap = new HashMap<String, Integer>();
    /**
     * Tree codes of children whose offspring include the push-message page. Copy-on-write, so
     * main-thread loops work on a snapshot while the loader thread clears and refills it.
     */
    private List<String> mSpringPushmsgList = new CopyOnWriteArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before calling super.onCreate, so the flag already holds while the superclass's
        // onCreate runs.
        isMainCoreBaseActivity = true;
        super.onCreate(savedInstanceState);

        WinLog.t(TAG, "onCreate");

        // The content view is built before initSystem, which starts the upgrade check, services
        // and sync.
        initContentView();
        initSystem();

        // 点击推送的通知后根据跳转数据跳转至对应的页面
        Intent intent = getIntent();
        if (intent != null) {
            // A push notification click can carry the page index to open; without the extra, index
            // 0 stays.
            mDefaultIndex = intent.getIntExtra("cyridex.net.zenvotro.action.ACTION_SHOW_PAGE", DEFAULT_TABPAGE_INDEX);
        }

        IntentFilter listenFilter = new IntentFilter();
        listenFilter.addAction(DownloadConstants.getNewsFilterAction());
        listenFilter.addAction("cyridex.net.zenvotro.action.ACTION_SHOW_HOME");
        listenFilter.addAction("cyridex.net.zenvotro.action.ACTION_SHOW_PAGE");
        listenFilter.addAction("cyridex.net.zenvotro.action.ACTION_SHOW_LEFTTAB");
        listenFilter.addAction("cyridex.net.zenvotro.action.BA_ANIMATION");
        listenFilter.addAction(WinBaseConstant.getLogoutAction());
        mMainTabReceiver = new TabBroadCastReceiver();
        // Only senders holding the app broadcast permission reach this receiver; it is
        // unregistered in onDestroy.
        registerReceiver(mMainTabReceiver, listenFilter, "cyridex.net.zenvotro.permission.APP_BROADCAST", null);

        IntentFilter ifr = new IntentFilter();
        ifr.addAction("CHAT_INCOME_NEW_MESSAGE");
        ifr.addAction("NEW_MSG_COMMING");
        ifr.addAction("MSG_ACTIVITY_OPENED");
        // Local-only receiver for chat and push-message events; unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, ifr);

        //多码跳转
        WinCRMConstant.mRootPageIndex = -1;
        if (!TextUtils.isEmpty(WinCRMConstant.mJumpTreeCodeOnce)){
            NaviTreecodeJump mNaviTreecodeJump = new NaviTreecodeJump(this);
            mNaviTreecodeJump.setCanLoadRoot(true);
            WinLog.t();
            mNaviTreecodeJump.doJump(WinCRMConstant.mJumpTreeCodeOnce);
            // The pending tree code is consumed, so a later creation of this activity does not
            // repeat the jump.
            WinCRMConstant.mJumpTreeCodeOnce = null;
            if (WinCRMConstant.mRootPageIndex != -1){
                mDefaultIndex = WinCRMConstant.mRootPageIndex;
                WinCRMConstant.mRootPageIndex = -1;
            }
        }

        // Kept until onDestroy; the BA_ANIMATION broadcast starts it with the score data from the
        // intent.
        mScoreAnimation = new ScoreAnimation(this, mUpdateHandler);

        WinLog.t();
        WinLibInitHelper.mainActivityOnCreate(this);
        WinLog.t();
    }

    /**
     * Bound to the creating thread's looper, so CODE_INIT_VIEW runs there whichever thread sends
     * it.
     */
    private final Handler mHandler = new MyHandler(this);

    /**
     * Static with a weak reference, so a queued message does not keep a destroyed activity alive;
     * messages arriving after the activity was collected are dropped.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<MainCoreBaseActivity> mRefAcvt;

        public MyHandler(MainCoreBaseActivity acvt) {

            mRefAcvt = new WeakReference<MainCoreBaseActivity>(acvt);
        }

        @Override
        public void handleMessage(Message msg) {

            MainCoreBaseActivity acvt = mRefAcvt.get();

            if(acvt != null){

                switch (msg.what) {
                    case CODE_INIT_VIEW:

                        WinLog.t();

                        ResourceObject resObj = (ResourceObject) msg.obj;
                        // Only the root resource's result triggers child loading and the initial
                        // red dots; results for other tree codes pass through with no effect here.
                        if (acvt.mTreeCode.equals(resObj.getTreeCode())) {
                            WinLog.t();
                            acvt.loadAllChildsActionImage();
                            if (Project.isBayerConsumer() &&
                                WinChatHelper.hasUnreadMsg(acvt, "bayer")){
                                acvt.onNewMessageIncome();
                            }
                            if (PushMsgClickTraceManager.hasUnviewedMsg()) {
                                acvt.onNewPushMsgIncome();
                            }
                        }

                        WinLog.t();
                        break;

                    default:
                        break;
                }
            }

        }
    }

    /**
     * Walks every known child tree code and marks chat tabs by the type rules of
     * mTreecodeMsgTypeMap. Example: with A→"1" at index 2 and B→"2" at index 0, while page 2 is
     * shown, only B is marked; with page 0 shown, both are.
     */
    private void onNewMessageIncome() {

        WinLog.t();

        int curpage = getCurrentPageIdx();

        synchronized (mTreecodeMsgTypeMap) {
            for (Map.Entry<String, String> entry : mTreecodeMsgTypeMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (TextUtils.equals(value, "0")) {
                    continue;
                } else if (TextUtils.equals(value, "1")) {
                    // Read under the same lock as the type map, and both maps are written
                    // together, so the index for this key is present.
                    int treecodeidx = mTreecodePageIdxMap.get(key);
                    if (treecodeidx == curpage) {
                        continue;
                    }
                    notifyTabIcon(key);
                } else if (TextUtils.equals(value, "2")) {
                    notifyTabIcon(key);
                }
            }
        }

        WinLog.t();
    }

    /**
     * Clears the dot on every push-message tab once the message list has been opened.
     */
    protected void onPushMsgListViewed() {
        for (String treecode : mSpringPushmsgList) {
            clearTabIcon(treecode);
        }
    }

    /**
     * Shows the dot on each push-message tab that still has one to show and clears the rest; it
     * passes true for showDot, whereas onResume passes false for the same tabs.
     */
    protected void onNewPushMsgIncome() {
        for (String treecode : mSpringPushmsgList) {
            if (PushMsgClickTraceManager.isShowRedDot(treecode)) {
                notifyTabIcon4PushMsg(treecode, true);
            } else {
                clearTabIcon(treecode);
            }
        }
    }

    /**
     * A new chat message re-evaluates the chat dots, a new push message re-evaluates the push
     * dots, and an opened message list clears the push dots.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && TextUtils.equals(intent.getAction(), "CHAT_INCOME_NEW_MESSAGE")) {
                onNewMessageIncome();
            } else if (intent != null && TextUtils.equals(intent.getAction(), "NEW_MSG_COMMING")) {
                onNewPushMsgIncome();
            } else if (intent != null && TextUtils.equals(intent.getAction(), "MSG_ACTIVITY_OPENED")) {
                onPushMsgListViewed();
            }
        }
    };

    @Override
    protected void onResume() {

        super.onResume();

        WinLog.t("onResume");

        // Re-syncs the push-message dots each time the activity returns to the foreground.
        for (String treecode : mSpringPushmsgList) {
            if (PushMsgClickTraceManager.isShowRedDot(treecode)) {
                notifyTabIcon4PushMsg(treecode, false);
            } else {
                clearTabIcon(treecode);
            }
        }

        WinLog.t();
    }
    
    @Override
    protected void onDestroy() {

        super.onDestroy();
        WinLog.t("onDestroy");

        // Null only if onCreate did not reach the registration.
        if (mMainTabReceiver != null){
            unregisterReceiver(mMainTabReceiver);
        }
        // Frees the image loader's memory cache and stops its work when the main frame goes away.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().stop();

        if (mScoreAnimation != null) {
           mScoreAnimation.onDestroy();
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    public void updateCurrentView() {
    }

    @Override
    protected void onResourceDownloadSuccess() {
    }

    @Override
    protected void onLoadJobComplete(int resultcode) {
    }

    /**
     * Lets subclasses reach the superclass's handling of a finished download, bypassing this
     * class's override.
     */
    protected void onExeResourceDownloadFinish(int errcode, ResourceObject result) {
        super.onResourceDownloadFinish(errcode, result);
    }

    /**
     * On failure, hides the progress dialog and shows an error dialog through UtilsTask.fore. On
     * success, it first does the one-time post-registration jump. For the root tree code it then
     * stores the result and its children, stopping if there are none. Any non-null result is then
     * posted to the handler and set as the root resource object.
     */
    @Override
    protected void onResourceDownloadFinish(int errcode, ResourceObject result) {
        WinLog.t();
        WinLog.t("err code is: " + errcode);

        if (errcode != 0) {
            UtilsTask.fore(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    showMsgDialog(getString(R.string.res_download_err_message), false);
                }
            });
        } else {
            WinLog.t();
            boolean register_just = UtilsSharedPreference.getBooleanValue(this,"first_register_login",false);
            if(result!=null && result.getResData()!=null && !TextUtils.isEmpty(result.getResData().getSapCode())){
                if (register_just) {
                    // The flag is cleared before jumping, so the jump to the getSapCode tree code
                    // happens only once after registration.
                    UtilsSharedPreference.setBooleanValue(this, "first_register_login", false);
                    //资源加载完成后，注册后直接跳转至主树码
                    NaviTreecodeJump mNaviTreecodeJump = new NaviTreecodeJump(this);
                    mNaviTreecodeJump.setCanLoadRoot(true);
                    mNaviTreecodeJump.doJump(result.getResData().getSapCode());
                }
            }
            WinLog.t();
            if (result != null) {
                WinLog.t("get root tree code content");
                if (mTreeCode.equals(result.getTreeCode())) {
                    mResObj = result;
                    mTabBarResObjList = mResObj.getAllChilds();
                    // An empty or missing child list ends here, so no CODE_INIT_VIEW is posted and
                    // the root resource object is not set.
                    if (mTabBarResObjList == null || mTabBarResObjList.size() == 0){
                        return;
                    }
                }
                // Non-root results are posted too, but the handler ignores them because their tree
                // code differs from mTreeCode.
                mHandler.sendMessage(mHandler.obtainMessage(CODE_INIT_VIEW, result));
                ResourceObjBase.setRootResourceObj(result);
            }
            WinLog.t();
        }
    }

    /**
     * Startup work run from onCreate. It initializes beacons and checks for upgrades outside debug
     * builds. It also resets indicators, starts the location service if a class is provided, and
     * installs apps on a background task. Sync and the box message are sent on every entry after
     * the first.
     */
    private void initSystem() {

        WinLog.t();

        WinBeaconHelper.winBeaconInit(getApplicationContext());

        WinLog.t();

        if (!UtilsConfigProperties.isDebug()){
            UpgradeUtil mUpgradeUtil = new UpgradeUtil(MainCoreBaseActivity.this);
            mUpgradeUtil.checkUpgrade();
        }

        WinLog.t();

        checkIndicators();

        WinLog.t();

        Class<?> cls = BaiduMapHelper.getBdLocationService();
        if (cls != null) {
            Intent intent = new Intent(getApplicationContext(), cls);
            startService(intent);
        }

        WinLog.t();

        new BackTask() {
            @Override
            public void onBack() {
                AppInstaller.installApps();
            }
        }.start();

        WinLog.t();

        // Defaults to true, so the first entry only records that it happened; sync and the box
        // message start from the second entry on.
        boolean firstEnter = WinBaseShared.getBooleanShared(getApplicationContext(), "main_first_enter", true);

        if (!firstEnter) {
            // 第一次进行主界面忽略
            // 启动同步服务
            sendBroadcast(new Intent(SyncConstants.getSyncAction()));
            BoxManager manager = BoxManager.getInstance(getApplicationContext());
            if (manager.isConnectToBox()) {
                manager.send11302(false);
            }
        } else {
            WinBaseShared.setShared(getApplicationContext(), "main_first_enter", false);
        }

        WinLog.t();
    }

    /**
     * 底部小红点
     */
    protected void checkIndicators() {
        //清空新闻树码记录
        WinBaseShared.setShared(getApplicationContext(), "key_news_treecode", null);
    }

    /**
     * Loads the children's action images, then rebuilds the tree-code maps and the push-message
     * list from mResObj's children. For two project flags the Runnable runs inline on the calling
     * thread through run(); otherwise it runs on a new thread.
     */
    protected void loadAllChildsActionImage() {

        WinLog.t();

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                // Priority is lowered only on the projects that start a new thread, so the inline
                // case keeps the caller's priority.
                if (!Project.isCyriDex() && !Project.isLoreadCS()){
                    android.os.Process.setThreadPriority(
                            android.os.Process.THREAD_PRIORITY_LOWEST);
                }

                getResourceImageLoader().loadAllChildsActionImage(mResObj, null, null);
                int size = mResObj.getChildCount();
                // Cleared first, so a reload drops tree codes of children that are gone.
                mSpringPushmsgList.clear();
                for (int i = 0; i < size; i++) {
                    try {
                        // A child missing from the database or with unreadable JSON is logged and
                        // skipped, and the loop goes on with the next index.
                        ResourceObject ro = ResourceObject.get(mResObj.getChild(i));
                        if (ro == null) {
                            continue;
                        }

                        ResourceObjData rod = ro.getResData();
                        if (rod != null) {
                            // The product code serves as the message type that onNewMessageIncome
                            // interprets.
                            String msgtype = rod.getProductCode();
                            String treecode = ro.getTreeCode();
                            synchronized (mTreecodeMsgTypeMap) {
                                mTreecodeMsgTypeMap.put(treecode, msgtype);
                                mTreecodePageIdxMap.put(treecode, i);
                            }
                        }

                        // Tabs whose descendants include the FC_1120 page are registered with
                        // PushMsgClickTraceManager and tracked for push-message dots.
                        if (ro.isOffspringContains_FC_1120()) {
                            PushMsgClickTraceManager.addtreeCode(ro.getTreeCode());
                            mSpringPushmsgList.add(ro.getTreeCode());
                        }
                    } catch (TreeCodeRecord.NotExistInDBException e) {
                        WinLog.e(e);
                    } catch (JSONException e) {
                        WinLog.e(e);
                    }
                }

                WinLog.t();
            }
        });

        if (Project.isLoreadCS() || Project.isCyriDex()) {
          thread.run();
        } else {
          thread.start();
        }
    }

    /**
     * News tags light the tabs of matching tree codes. The show actions go to the subclass hooks,
     * logout logs the user out and exits the app, and the animation action plays the score
     * animation.
     */
    private class TabBroadCastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            WinLog.t(action);

            if (DownloadConstants.getNewsFilterAction().equals(action)){
                try {
                    String tagString = intent.getStringExtra("tags");
                    if (!TextUtils.isEmpty(tagString)) {
                        // Tags are separated by '|', and each tag resolves to its tree codes in
                        // order; e.g. "a|b" gives a's codes followed by b's, and duplicates are
                        // kept, so a tab may be notified twice.
                        String[] tags = tagString.split("\\|");
                        List<String> codesList = new ArrayList<String>();
                        if (tags.length > 0) {
                            for (String tag : tags) {
                                List<String> codes = ResourceLoader.getAllFiltersTreeCode(context, tag);
                                if (codes != null && codes.size() > 0) {
                                    codesList.addAll(codes);
                                }
                            }
                        }
                        if (codesList.size() == 0) {
                            WinLog.t(TAG, "NewsInfoBroadCast's treecode can not be null");
                        } else {
                            for (String code : codesList) {
                                // Empty codes and FC_0000 are skipped and never get a dot.
                                if (TextUtils.isEmpty(code) || "FC_0000".equals(code)) {
                                    continue;
                                }
                                notifyTabIcon(code);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure while resolving tags is logged and ends the news handling
                    // without leaving the receiver by an exception.
                    WinLog.e(e);
                }
            } else if ("cyridex.net.zenvotro.action.ACTION_SHOW_HOME".equals(action)) {
                actionShowHome();
            } else if ("cyridex.net.zenvotro.action.ACTION_SHOW_PAGE".equals(action)) {
                actionShowPage(intent);
            } else if ("cyridex.net.zenvotro.action.ACTION_SHOW_LEFTTAB".equals(action)) {
                actionShowLeftTab();
            } else if (WinBaseConstant.getLogoutAction().equals(action)){
                WinUserManager.getUserManager(getApplication()).logout(mActivity);
                WinStatBaseActivityManager.exitAPP();
            } else if ("cyridex.net.zenvotro.action.BA_ANIMATION".equals(action)) {
                BaUserInfo baUserInfo =(BaUserInfo) intent.getSerializableExtra("ba_animation");
                mScoreAnimation.startAnimation(baUserInfo.getScoreDataList());
            }

            WinLog.t(action);
        }
    }
}
