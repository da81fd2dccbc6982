/*
 * Loads one resource-tree node (a ResourceObject) for this page's treecode and builds the common
 * page chrome from it: the title bar buttons, the title and page backgrounds, and a tips popup.
 * After that it hands the node to the subclass through onResourceDownloadSuccess and
 * updateCurrentView. onCreate reads the bundle arguments and wires a ResourceLoader and several
 * ResourceImageLoaders to callbacks in this class. onResume checks the loading state on a
 * background thread and either starts a download or redraws. A finished download goes through
 * onResourceDownloadFinish and onResourceDownloadSuccessPre, which rebuild the title bar on the UI
 * thread before the subclass hook runs. Title buttons are kept in a map keyed by treecode, so
 * repeated initTitleBar calls reuse the same views. A page-view statistics event is timed between
 * onViewShow and onViewHide, and a long-press menu can save an activity into the system calendar.
 */
package net.zenvotro.component.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zenvotro.component.Project;
import net.zenvotro.component.R;
import net.zenvotro.component.WinCRMConstant;
import net.zenvotro.component.fvview.ListFVView;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.naviengine.NaviExecuteCallback;
import net.zenvotro.component.naviengine.NaviTreecodeJump;
import net.zenvotro.component.protocol.datamodle.Result376Acvt;
import net.zenvotro.component.protocol.p3xx.WinProtocol376;
import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.resmgr.image.ResourceImageHelper;
import net.zenvotro.component.resmgr.image.ResourceImageLoader;
import net.zenvotro.component.resmgr.object.ResourceLoader;
import net.zenvotro.component.resmgr.object.ResourceObjAction;
import net.zenvotro.component.resmgr.object.ResourceObjTitle;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.MenuDropDownView;
import net.zenvotro.component.widget.TitleBarBtnView;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.WinTipsWindow;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.stat.event.WinStatEvent;
import net.zenvotro.winbase.task.ForeTask;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.winbase.utils.UtilsDate;
import net.zenvotro.winbase.utils.UtilsResource;
import net.zenvotro.winbase.utils.UtilsScreen;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.utils.UtilsSysCalendar;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;

/**
 * 界面资源请求实例
 */
public abstract class ResourceDownloaderBaseFVViewv extends ListFVView
{
    /**
     * Serial description value that marks the right title button used for message-box
     * notifications; it is only checked when Project.isGskedp() is true.
     */
    private static final String GSKMESSAGE = "gskmessage";
    private static final String TAG = ResourceDownloaderBaseFVViewv.class.getSimpleName();
    /**
     * Page-view statistics event: setPageInfo fills in its object id, tc and ptc, onViewShow and
     * onViewHide stamp its start and end times, and it is reported only after setPageId has run.
     */
    private WinStatEvent mEvent;
    /**
     * Points back to this instance so that the loader callbacks built in onCreate can forward
     * results to the overridable methods.
     */
    private ResourceDownloaderBaseFVViewv mFVView;
    /**
     * Title buttons keyed by the treecode of their resource object. initTitleBar,
     * handleLeftActions, setTitleActionImg and showMsgNotify use it to find the same view again.
     * The hasIcon flag records that an image is on the button, and while it is set initTitleBar
     * does not overwrite the button with text.
     */
    private Map<String, TitleBtn> mTitleBarBtns;
    /**
     * Right-side objects from the most recent initTitleBar call. Element 0 is the one that
     * showMsgNotify (via the receiver) and setRightBtnBitmap update.
     */
    private List<ResourceObject> mTitleRightObjs;

    protected ResourceDownloaderBaseActivity mActivity;
    protected String mTitle;
    protected String mFcCode;
    protected String mLinkageKey;
    /**
     * Treecode of this page, taken from the "treecode" argument; for FV_1ROUTE pages onCreate
     * appends a user and group suffix before the loader is built.
     */
    protected String mTreeCode;
    protected String mPTreeCode;
    protected String mFvCode;
    protected ResourceObject mResObj;
    /**
     * Set by handleLeftActions only when the title has exactly one left object and the left action
     * is not 5. Its action images are then loaded, and its click runs a NaviEngine action.
     */
    protected ResourceObject mTitleLeftObj;

    /**
     * When true, left-button navigation uses mActivity.getParent() instead of mActivity.
     */
    protected boolean mDectorView = false;

    /**
     * Gate for onViewHide: view events are reported only after setPageId has been called at least
     * once.
     */
    private boolean mSetPageIdCalled = false;

    // 页面标题
    protected TitleBarView mTitleBarView;
    // 页面资源下载
    private ResourceLoader mResLoader;
    // 资源图片处理
    private ResourceImageLoader mResourceImageLoader;
    // 标题和导航动作的图片处理
    protected ResourceImageLoader mTitleImageLoader;
    // 页面背景图片处理
    private ResourceImageLoader mBgImageLoader;
    // 页面提示页图片处理
    private ResourceImageLoader mTipsImageLoader;
    /**
     * Tips popup created once the tips image has loaded; onDestroy dismisses it and clears its
     * image.
     */
    private WinTipsWindow tips;
    // UI任务主线程Handler
    protected Handler mUpdateHandler;
    // 屏幕宽度
    protected int mScreenWidth;
    // 图片宽度
    protected int mLoadImageWidth;
    // 图片高度
    protected int mLoadImageHeight;
    // 图片类型
    protected ResourceImageHelper.ResourceImageType mLoadImageType;
    // 图片加载选项
    protected DisplayImageOptions mLoadImageOptions;

    /**
     * onCreate sets this to true unless the bundle "cache" argument equals "1". loadResourceObject
     * uses it to choose between a cached and an uncached load.
     */
    private boolean mUseCache = false;
    private SparseArray<ImageSize> mImageSizeMap;
    /**
     * Drawable built from the downloaded page background; onDestroy recycles its bitmap.
     */
    private BitmapDrawable mbgBitmapDrawable;
    /**
     * Listens for the local MSG_BOX_NOTIFY broadcast. initTitleBar registers it only for a single
     * right button whose serial description is GSKMESSAGE. The handling is posted to the UI
     * handler because it changes title bar views.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if(intent != null && TextUtils.equals(intent.getAction(), "MSG_BOX_NOTIFY")){
                UtilsThread.getUIHandler().post(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            // Only a true extra with at least one right object shows the notify
                            // icon, and the icon goes on the first right object.
                            boolean isNotify = intent.getBooleanExtra("MSG_BOX_NOTIFY", false);
                            if(isNotify && mTitleRightObjs != null && mTitleRightObjs.size() > 0){
                                ResourceObject resourceObject = mTitleRightObjs.get(0);
                                showMsgNotify(resourceObject);
                            }
                        } catch (Exception e) {
                            WinLog.e(e);
                        }
                    }
                });
            }
        }
    };
    /**
     * Puts the bundled new-message icon on the button as both its normal and pressed bitmap and
     * sets hasIcon, so a later initTitleBar call keeps the icon instead of setting text. Nothing
     * happens when no button is registered under that treecode.
     */
    private void showMsgNotify(ResourceObject resourceObject) {
        if(mTitleBarBtns.containsKey(resourceObject.getTreeCode())){
            TitleBtn btn = mTitleBarBtns.get(resourceObject.getTreeCode());
            btn.mView.setVisibility(View.VISIBLE);
            Bitmap bnormal = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.component_icon_new_message);
            btn.mView.setBackgroundBitmap("", bnormal, bnormal);
            btn.hasIcon = true;
        }
    }
    /**
     * Puts a freshly loaded bitmap back on the first right button; SingleRigthBtnClickListener
     * reaches this through mImageLoadingListener after the notification is cleared.
     */
    private void setRightBtnBitmap(Bitmap bitmap){
        if (mTitleRightObjs != null && mTitleRightObjs.size() > 0) {
            ResourceObject resourceObject = mTitleRightObjs.get(0);
            if(mTitleBarBtns.containsKey(resourceObject.getTreeCode())){
                TitleBtn btn = mTitleBarBtns.get(resourceObject.getTreeCode());
                btn.mView.setVisibility(View.VISIBLE);
                btn.mView.setBackgroundBitmap("", bitmap, bitmap);
                btn.hasIcon = true;
            }
        }
    }
    /**
     * Pairs a title bar button view with whether it currently shows an image rather than text.
     */
    static class TitleBtn {
        public TitleBarBtnView mView;
        public boolean hasIcon;
        public TitleBtn(TitleBarBtnView view, boolean hasIcon){
            mView = view;
            this.hasIcon = hasIcon;
        }
    }


    /**
     * Subclass hook that receives every message delivered to mUpdateHandler; the base version
     * ignores them.
     */
    protected void onUnhandledMessage(Message msg) {

    }

    /**
     * Maps a list position to the child treecode of mResObj and loads that record. It returns null
     * when the record is missing from the database or its JSON cannot be parsed, and it needs
     * mResObj to be set.
     */
    protected ResourceObject getResourceObject(int position) {
        String tc = mResObj.getChild(position);
        ResourceObject ro = null;
        try {
            ro = ResourceObject.get(tc);
        } catch (TreeCodeRecord.NotExistInDBException e) {
            WinLog.e(e);
        } catch (JSONException e) {
            WinLog.e(e);
        }
        return ro;
    }

    /**
     * Holds the page only weakly, so queued messages do not keep a destroyed page reachable; a
     * message that arrives after the page has been collected is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ResourceDownloaderBaseFVViewv> mRefResCore;

        public MyHandler(ResourceDownloaderBaseFVViewv resCore)
        {
            mRefResCore = new WeakReference<ResourceDownloaderBaseFVViewv>(resCore);
        }

        @Override
        public void handleMessage(Message msg)
        {
            ResourceDownloaderBaseFVViewv resCore = mRefResCore.get();
            if (resCore != null)
            {
                resCore.onUnhandledMessage(msg);
            }
            return;
        }
    };

    /**
     * 页面初始化
     */
    @Override
    public void onCreate(Activity activity, Bundle args)
    {
        super.onCreate(activity, args);
        // The image loader's memory cache is cleared every time a page of this type is created.
        ImageLoader.getInstance().clearMemoryCache();
        WinLog.t();
        this.mFVView = this;
        // The args bundle must be non-null, because the reads below call containsKey on it
        // directly.
        mEvent = new WinStatEvent(1);

        // 打开界面需要的参数
        if (args.containsKey("treecode"))
        {
            mTreeCode = args.getString("treecode");
        }
        if (args.containsKey("fccode")){
            mFcCode = args.getString("fccode");
        }
        if (args.containsKey("fvcode")){
            mFvCode = args.getString("fvcode");
        }

        // 上级treecode
        if (args.containsKey("ptreecode"))
        {
            mPTreeCode = args.getString("ptreecode");
        }
        if (args.containsKey("linkage_key"))
        {
            mLinkageKey = args.getString("linkage_key");
        }

        if (args.containsKey("dectorView"))
        {
            mDectorView = args.getBoolean("dectorView", false);
        }

        // 按用户和分组拼接treecode
        if("FV_1ROUTE".equals(mFvCode)){
            SharedPreferences preferences = activity.getSharedPreferences("user_information", Context.MODE_PRIVATE);
            String userid = preferences.getString("audia_userid", "");
            String groupid = preferences.getString("placeGroupNo", "");
            if(!TextUtils.isEmpty(userid)){
                userid = userid.substring(0, 1);
            }
            if(!TextUtils.isEmpty(groupid)){
                int temp = groupid.charAt(0);
                // Character codes 65 through 73 are 'A' through 'I', so groups starting with one
                // of those letters map to "A" and every other first character maps to "I".
                if(temp > 64 && temp < 74){
                    groupid = "A";
                }else{
                    groupid = "I";
                }
            }
            if(!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(groupid)){
                mTreeCode = mTreeCode + "_" + userid + groupid;
            }
        }

        // The hosting activity must be a ResourceDownloaderBaseActivity, otherwise this cast
        // throws ClassCastException.
        mActivity = (ResourceDownloaderBaseActivity) activity;
        mImageSizeMap = new SparseArray<ImageSize>();
        mTitleBarBtns = new HashMap<String, TitleBtn>();

        // Built only after the treecode has been finalised, so the FV_1ROUTE suffix is part of
        // what is downloaded; the callback forwards results to onResourceDownloadFinish.
        mResLoader = new ResourceLoader(mActivity.getApplicationContext(), mTreeCode, mPTreeCode);
        mResLoader.setCallback(new ResourceLoader.ResourceDownloaderCallback()
            {
                @Override
                public void onResourceDownloadFinish(int errcode, ResourceObject result)
                {
                    mFVView.onResourceDownloadFinish(errcode, result);
                }
            });

        mUpdateHandler = new MyHandler(this);

        // Loader for the page's content images; its per-image and per-job callbacks are forwarded
        // to the overridable onLoadImageComplete and onLoadJobComplete.
        mResourceImageLoader = new ResourceImageLoader(mActivity);
        mResourceImageLoader.setImageLoaderCallback(new ResourceImageLoader.ImageLoaderCallback()
            {
                @Override
                public void onLoadImageComplete(int resultcode, String imageUri,
                        Bitmap loadedImage)
                {
                    WinLog.t();
                    mFVView.onLoadImageComplete(resultcode, imageUri, loadedImage);
                }

                @Override
                public void onLoadJobComplete(int resultcode)
                {
                    WinLog.t();
                    mFVView.onLoadJobComplete(resultcode);
                    WinLog.t();
                }
            });
        // A separate loader for the title action images, so titleImageLoaderCallback reacts only
        // to title image jobs and never to content image jobs.
        mTitleImageLoader = new ResourceImageLoader(mActivity);
        mTitleImageLoader.setImageLoaderCallback(titleImageLoaderCallback);

        mScreenWidth = UtilsScreen.getScreenWidth(mActivity);
        // Default content image size is the screen width with height 0; subclasses change it
        // through setImageWidth and setImageHeight before loading.
        mLoadImageWidth = mScreenWidth;
        mLoadImageHeight = 0;
        // Subclasses supply options by overriding getImageLoaderOptions; the base version returns
        // this same field, which has not been assigned at this point.
        mLoadImageOptions = getImageLoaderOptions();
        mLoadImageType = ResourceImageHelper.ResourceImageType.res;
        String cache = getBundleArgs().getString("cache");
        setUseCache(!"1".equals(cache));

        // Calls setPageId, so mSetPageIdCalled is true from here on and the view event can be
        // reported even if the subclass never sets its own page id.
        setPageInfo(mFcCode, mTreeCode, mPTreeCode);
        WinLog.t();
    }

    /**
     * 界面启动
     */
    @Override
    public void onResume()
    {
        super.onResume();
        WinLog.t();
        // The loading-state check runs on a background thread. State 0 starts a download, state 1
        // re-shows the progress dialog, and state 2 checks the cached children; any other state
        // does nothing.
        new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    // 界面显示
                    onViewShow();

                    // 检查页面加载状态
                    int loadingstate = getLoadingState();
                    if (loadingstate == 0)
                    {
                        loadResourceObject();
                    }
                    else if (loadingstate == 1)
                    {
                        WinLog.t();
                        showProgressDialog();
                        WinLog.t();
                    }
                    else if (loadingstate == 2)
                    {
                        // With state 2, a reload is needed when any child's parent treecode
                        // differs from this node's treecode and also does not end with the current
                        // city code. For example, with node "P" and city "C1", a child whose
                        // parent is "P_C1" is accepted and a child whose parent is "Q" forces a
                        // reload.
                        boolean reload = false;
                        if (mResObj != null)
                        {
                            ArrayList<String> childs = mResObj.getAllChilds();
                            if (childs != null && childs.size() > 0)
                            {
                                for (String tc : childs)
                                {
                                    try
                                    {
                                        ResourceObject obj = ResourceObject.get(tc);
                                        if (!obj.getParentTreeCode().equals(
                                            mResObj.getTreeCode())){
                                            if(!obj.getParentTreeCode().endsWith(UtilsSharedPreference.getCityCode())){
                                                reload = true;
                                                break;
                                            }
                                        }
                                    }
                                    catch (TreeCodeRecord.NotExistInDBException e)
                                    {
                                        // Children that cannot be read are logged and skipped;
                                        // they do not force a reload.
                                        WinLog.e(e);
                                    }
                                    catch (JSONException e)
                                    {
                                        WinLog.e(e);
                                    }
                                }
                            }
                            if (reload)
                            {
                                loadResourceObject();
                            }
                            else
                            {
                                WinLog.t();
                                // No reload is needed, so the cached node is redrawn through the
                                // subclass on the UI thread.
                                mActivity.runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            WinLog.t();
                                            updateCurrentView();
                                        }
                                    });
                            }
                        }
                    }
                }
            }).start();
        // Runs right away on the calling thread, usually before the background check has finished.
        // With no node yet, the title bar is blanked and both buttons are hidden.
        initTitleBar(mResObj == null ? null : mResObj.getTitle());
    }

    /**
     * 界面隐藏
     */
    @Override
    public void onPause()
    {
        super.onPause();
        onViewHide();
    }

    /**
     * 页面返回
     */
    @Override
    public boolean onBackPressed()
    {
        boolean onBackPressed;

        if (null == mResObj)
        {
            onBackPressed = super.onBackPressed();
        }
        else
        {
            ResourceObjTitle title = mResObj.getTitle();
            // Left action 7 turns Back into a jump to the first left object's treecode. Back is
            // consumed even when the left list is empty and no jump happens.
            if (7 == title.getLeftAction())
            {
                List<ResourceObject> lefts = title.getLeftObjs();
                if (!UtilsCollections.isEmpty(lefts))
                {
                    ResourceObject toObject = lefts.get(0);
                    String treecode = toObject.getTreeCode();

                    NaviTreecodeJump jump = new NaviTreecodeJump(mActivity);
                    jump.doJump(treecode);
                }

                onBackPressed = true;
            }
            else
            {
                onBackPressed = super.onBackPressed();
            }
        }

        return onBackPressed;
    }

    /**
     * 界面销毁
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The progress dialog is hidden first, because a download or image job may still have it
        // showing.
        hideProgressDialog();
        if (mResLoader != null)
        {
            // Removing the callback stops a download that finishes after destruction from reaching
            // onResourceDownloadFinish.
            mResLoader.removeCallback();
        }

        if (mResourceImageLoader != null)
        {
            mResourceImageLoader.release();
        }

        if (mTitleImageLoader != null)
        {
            mTitleImageLoader.release();
        }
        mImageSizeMap.clear();
        if (mBgImageLoader != null)
        {
            mBgImageLoader.release();
        }
        if (mTipsImageLoader != null)
        {
            mTipsImageLoader.release();
        }
        if(tips != null){
            tips.dismissTipWindow();
        }


        if(mUpdateHandler != null){
            // Passing null removes every pending callback and message on this handler.
            mUpdateHandler.removeCallbacksAndMessages(null);
        }

        // The background bitmap is recycled only when it has not been recycled already.
        if (mbgBitmapDrawable != null && !mbgBitmapDrawable.getBitmap().isRecycled()){
            mbgBitmapDrawable.getBitmap().recycle();
        }
        if(tips != null){
            tips.setTipImage(null);
        }
        // Unregisters the message-box receiver that initTitleBar may have registered.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);

    }

    /**
     * Applies an action image to a title button only when both the normal and the pressed URL
     * exist and both bitmaps are already in the title loader's memory; otherwise nothing changes.
     * A left object replaces the back button image, clears its text and is recorded or updated
     * with hasIcon true. A right object updates only a button that is already registered.
     */
    private void setTitleActionImg(final ResourceObject titleObj, boolean isLeft) {
        String nUrl = mTitleImageLoader.getImageUrl(titleObj,
                ResourceImageHelper.ResourceImageType.action_normal);
        if (!TextUtils.isEmpty(nUrl)) {
            String pUrl = mTitleImageLoader.getImageUrl(titleObj,
                    ResourceImageHelper.ResourceImageType.action_pressed);
            if (!TextUtils.isEmpty(pUrl)) {
                Bitmap bnormal = mTitleImageLoader.getLoadedImage(nUrl);
                if (bnormal != null) {
                    Bitmap bpressed = mTitleImageLoader.getLoadedImage(pUrl);
                    if (bpressed != null) {
                        if(isLeft)
                        {
                            mTitleBarView.setBackBtnVisiable(View.VISIBLE);
                            mTitleBarView.setBackBtnResourceBitmap(titleObj
                                    .getAction().getName(), bnormal, bpressed);
                            mTitleBarView.setBackTitle("");
                            String key = titleObj.getTreeCode();
                            TitleBtn btn = mTitleBarBtns.get(key);
                            if(btn != null){
                                btn.hasIcon = true;
                            }else{
                                TitleBtn btn1 = new TitleBtn(mTitleBarView.getBackButton(), true);
                                mTitleBarBtns.put(key, btn1);
                            }
                        }
                        else
                        {
                            if (mTitleBarBtns.containsKey(titleObj.getTreeCode())){
                                TitleBtn btn = mTitleBarBtns.get(titleObj.getTreeCode());
                                btn.mView.setVisibility(View.VISIBLE);
                                btn.mView.setBackgroundBitmap("", bnormal, bpressed);
                                btn.hasIcon = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Subclasses return their list view here to get the long-press menu; the base version returns
     * null, so no long-press listener is attached.
     */
    protected AdapterView<?> getLongPrsAdapterView()
    {
        return null;
    }

    /**
     * A long press resolves the resource object at that position and opens the FC_9003 menu with
     * its long-press data, with fc9003Callback handling the chosen entry. It returns true even
     * when the object cannot be loaded, so the long press is always consumed.
     */
    private AdapterView.OnItemLongClickListener adapterViewLongClickListener = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                long id)
        {
            ResourceObject resobj = getResourceObject(position);
            if (resobj != null)
            {
                FC_9003MenuHelper.getInstance().jump(mActivity, resobj.getTreeCode(), 393, resobj.getResData().getLongPress(), fc9003Callback);
            }
            return true;
        }

    };

    protected void setPageInfo(String pageid, String tc, String ptc)
    {
        // Setting the page id also enables reporting of the view event in onViewHide.
        setPageId(pageid);
        mEvent.setTc(tc);
        mEvent.setPtc(ptc);
    }

    protected void setPageId(String id)
    {
        mSetPageIdCalled = true;
        mEvent.setObjId(id);
    }

    private void onViewShow()
    {
        // Starts timing the page view; both onResume and onShow call this.
        mEvent.setEventStartTime(System.currentTimeMillis());
    }

    private void onViewHide()
    {
        mEvent.setEventEndTime(System.currentTimeMillis());
        if (mSetPageIdCalled)
        {
            // The event is reported only when a page id was set; otherwise the end time is
            // recorded but nothing is sent.
            WinStatUtils.AddViewEvent(mActivity, mEvent);
        }
    }

    /**
     * 图片加载回调
     */
    protected void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage)
    {

    }

    /**
     * 任务完成回调
     */
    protected void onLoadJobComplete(int resultcode)
    {
        // The progress dialog is hidden for every result code, but the view is refreshed only when
        // the code is not 160.
        WinLog.t();
        hideProgressDialog();
        if(resultcode != 160)
        {
            onLoadJobComplete();
        }
        WinLog.t();
    }

    protected void onLoadJobComplete()
    {
        // Default refresh after an image job; subclasses can override this overload to react
        // differently.
        WinLog.t();
        updateCurrentView();

    }

    /**
     * 加载页面资源完成后更新topBar中的title
     */
    protected void initTitleBar(ResourceObjTitle title)
    {
        // Nothing happens until a subclass has set mTitleBarView. A null title resets the bar to
        // an empty title with the back and right buttons invisible.
        if (null != mTitleBarView)
        {
            // 页面标题
            if (null == title)
            {
                mTitleBarView.setTitle("");
                mTitleBarView.setBackBtnVisiable(View.INVISIBLE);
                mTitleBarView.setRightBtnVisiable(View.INVISIBLE);
            }
            else
            {
                // A center title of "-1" hides the whole title bar; the text "-1" is still set on
                // it below.
                if ("-1".equals(title.getCenterTitle())){
                    mTitleBarView.setVisibility(View.GONE);
                }
                if (title.getCenterTitle() != null)
                {
                    mTitleBarView.setTitle(title.getCenterTitle());
                    if (mResObj != null && mResObj.getResData() != null)
                    {
                        // The title text color comes from the node's res data and is parsed with
                        // Color.parseColor (for example "#FF0000"); a string that does not parse
                        // is logged and the color stays as it was.
                        String strColor = mResObj.getResData().getTitleColor();
                        if (!TextUtils.isEmpty(strColor))
                        {
                            try
                            {
                                int tvColor = Color.parseColor(strColor);
                                mTitleBarView.setTitleColor(tvColor);
                            }
                            catch (Exception e)
                            {
                                WinLog.e(e);
                            }
                        }
                    }
                }

                // 标题背景颜色
                if (!TextUtils.isEmpty(title.getBg()))
                {
                    try
                    {
                        int bg = Color.parseColor(title.getBg());
                        mTitleBarView.setBackground(bg);
                    }
                    catch (Exception e)
                    {
                        WinLog.e(e);
                    }
                }
                if (!TextUtils.isEmpty(title.getBgUrl()))
                {
                    // The title background image is requested at screen width with height 0, and
                    // TitleImgLoadListener applies it when it arrives.
                    ImageLoader.getInstance().loadImage(title.getBgUrl(),
                                                        new ImageSize(mScreenWidth, 0),
                                                        new TitleImgLoadListener(TitleImgLoadListener.TYPE_BG));
                }
                if (!TextUtils.isEmpty(title.getNUrl()))
                {
                    ImageLoader.getInstance().loadImage(title.getNUrl(),
                    new TitleImgLoadListener(TitleImgLoadListener.TYPE_NAME));
                }

                // Left-action codes: 0 and 1 give a standard back button using leftBtnClick; 2, 3
                // and 5 go to handleLeftActions; 4 broadcasts ACTION_SHOW_LEFTTAB; 7 jumps to the
                // first left object's treecode. Any other code hides the back button.
                switch (title.getLeftAction())
                {
                case 0:
                case 1:
                    mTitleBarView.setBackBtnVisiable(View.VISIBLE);
                    mTitleBarView.setBackListener(leftBtnClick);
                    mTitleBarView.setBackTitle(title.getLeftTitle());
                    break;
                case 2:
                case 3:
                case 5:
                    handleLeftActions(title);
                    break;
                case 4:
                    View.OnClickListener listener = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Intent intent = new Intent();
                            intent.setAction("cyridex.net.zenvotro.action.ACTION_SHOW_LEFTTAB");
                            mActivity.sendBroadcast(intent);
                        }
                    };
                    mTitleBarView.setBackBtnVisiable(View.VISIBLE);
                    mTitleBarView.setBackListener(listener);
                    mTitleBarView.setBackTitle("");
                    mTitleBarView
                            .setBackBackgroud(R.drawable.component_selector_btn_cmmn_draw_right);
                    break;

                case 7:
                    List<ResourceObject> lefts = title.getLeftObjs();
                    if (!UtilsCollections.isEmpty(lefts))
                    {
                        final String treecode = lefts.get(0).getTreeCode();

                        listener = new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                Activity parent;
                                if (mDectorView)
                                {
                                    parent = mActivity.getParent();
                                }
                                else
                                {
                                    parent = mActivity;
                                }

                                // The parent activity is used only when mDectorView is set, and
                                // mActivity is used if that parent is null.
                                Activity activity = parent == null ? mActivity : parent;
                                NaviTreecodeJump jump = new NaviTreecodeJump(activity);
                                jump.doJump(treecode);
                            }
                        };
                        mTitleBarView.setBackListener(listener);
                        mTitleBarView.setBackBtnVisiable(View.VISIBLE);
                    }
                    break;

                default:
                    mTitleBarView.setBackBtnVisiable(View.INVISIBLE);
                    break;
                }
                // Right buttons: a single object gets one button; several objects get one button
                // each when the right action is 1, and a single drop-down menu button otherwise.
                mTitleRightObjs = title.getRightObjs();
                if (mTitleRightObjs != null && mTitleRightObjs.size() > 0)
                {
                    if (mTitleRightObjs.size() == 1)
                    {
                        TitleBtn btn;
                        ResourceObject tmpRight = mTitleRightObjs.get(0);
                        // An existing entry is reused so repeated calls do not add duplicate
                        // buttons. FC_3460 and FC_3401 objects get a ShopCartIconView added as an
                        // extra right view, and every other code reuses the bar's default right
                        // button.
                        if (mTitleBarBtns.containsKey(tmpRight.getTreeCode())){
                            btn = mTitleBarBtns.get(tmpRight.getTreeCode());
                        }else{
                            if("FC_3460".equals(tmpRight.getFCCode()) || "FC_3401".equals(tmpRight.getFCCode())){
                                ShopCartIconView view = new ShopCartIconView(mActivity);
                                view.setTag("shopping_cart_tip");
                                btn = new TitleBtn(view.getBtnView(), checkTitleRightBtnHasIcon(tmpRight));
                                mTitleBarView.addRightBtn(view, new SingleRigthBtnClickListener(tmpRight));
                            }else{
                                mTitleBarView.setRightBtnVisiable(View.VISIBLE);
                                btn = new TitleBtn(mTitleBarView.getRightButton().getDefaultView(),
                                        checkTitleRightBtnHasIcon(tmpRight));
                                mTitleBarView.setRightBtnListener(new SingleRigthBtnClickListener(tmpRight));
                            }
                            mTitleBarBtns.put(tmpRight.getTreeCode(), btn);
                        }
                        // For the message button, the receiver is registered and the stored
                        // "messagepush" flag decides whether the notify icon is shown at once.
                        if(Project.isGskedp()){
                            String serialdesc = tmpRight.getResData().getSerialDesc();
                            if(GSKMESSAGE.equals(serialdesc)){
                                IntentFilter ifr = new IntentFilter();
                                ifr.addAction("MSG_BOX_NOTIFY");
                                LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReceiver,ifr);
                                boolean notify = UtilsSharedPreference.getBooleanValue(mActivity, "messagepush", false);
                                if(notify){
                                    showMsgNotify(tmpRight);
                                }
                            }
                        }
                        // 跳过被忽略的层级，取第一个子节点
                        while(tmpRight.getResData() != null && !tmpRight.getResData().isLeaf()){
                            String dk = tmpRight.getResData().getDefault();
                            String ignore = tmpRight.getResData().getIgnore();
                            if(TextUtils.isEmpty(ignore)){
                                break;
                            }
                            boolean checkIgnore = false;
                            if(TextUtils.equals("0", dk)){
                                checkIgnore = true;
                            }else if(TextUtils.equals("1", dk)){
                                if(WinUserManager.getUserManager(mActivity).isLogin()){
                                    checkIgnore = true;
                                }
                            }
                            if(!checkIgnore || TextUtils.equals("0", ignore)){
                                break;
                            }else if(TextUtils.equals("1", ignore)){
                                String firstChildTc = tmpRight.getChild(0);
                                if(TextUtils.isEmpty(firstChildTc)){
                                    break;
                                }
                                try {
                                    tmpRight = ResourceObject.get(firstChildTc);
                                } catch (TreeCodeRecord.NotExistInDBException e) {
                                    WinLog.e(e);
                                    break;
                                } catch (JSONException e) {
                                    WinLog.e(e);
                                    break;
                                }
                            }else{
                                break;
                            }
                        }


                        // Text is set only on a button without an image, using the title's right
                        // title first and the resolved object's title otherwise.
                        if(!btn.hasIcon){
                            String rtitle = title.getRightTitle();
                            if(TextUtils.isEmpty(rtitle)){
                                rtitle = getActionTitle(tmpRight);
                            }
                            btn.mView.setText(rtitle);
                            // When Project.isDihonet() is true, the text is set but the right
                            // button is then hidden.
                            if(Project.isDihonet()){
                                mTitleBarView.setRightBtnVisiable(android.view.View.GONE);
                            }
                        }
                    }
                    else
                    {
                        if (title.getRightAction() == 1)
                        {
                            for (ResourceObject obj : mTitleRightObjs)
                            {
                                TitleBtn btn = null;
                                if (mTitleBarBtns.containsKey(obj.getTreeCode())){
                                    btn = mTitleBarBtns.get(obj.getTreeCode());
                                }else{
                                    if("FC_3460".equals(obj.getFCCode()) || "FC_3401".equals(obj.getFCCode())){
                                        ShopCartIconView view = new ShopCartIconView(mActivity);
                                        view.setTag("shopping_cart_tip");
                                        btn = new  TitleBtn(view.getBtnView(), checkTitleRightBtnHasIcon(obj));
                                        mTitleBarView.addRightBtn(view, new SingleRigthBtnClickListener(obj));
                                    }else{
                                        // The button starts with empty text and no images; its
                                        // label or image is applied below or later by
                                        // setTitleActionImg.
                                        TitleBarBtnView btnView = mTitleBarView.addRightBtn("", null,null);
                                        btn = new TitleBtn(btnView,
                                                checkTitleRightBtnHasIcon(obj));
                                        btn.mView.setOnClickListener(new SingleRigthBtnClickListener(obj));
                                    }
                                    mTitleBarBtns.put(obj.getTreeCode(), btn);
                                }
                                if(!btn.hasIcon){
                                    String rtitle = getActionTitle(obj);
                                    btn.mView.setText(rtitle);
                                }
                            }
                        }
                        else
                        {
                            // Drop-down mode: the first object's guide URL, if present, supplies
                            // the button image asynchronously; otherwise the default "more" icon
                            // and text are used.
                            mTitleBarView.setRightBtnVisiable(View.VISIBLE);
                            ResourceObject resourceObject = mTitleRightObjs.get(0);
                            if(TextUtils.isEmpty(resourceObject.getResData().getGuideUrl())){
                                mTitleBarView.setRightBackground(R.drawable.component_selector_btn_cmmn_menu_more);
                                mTitleBarView.setRightBtnTitle(mActivity.getString(R.string.more_title));

                            }else{
                                ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        Drawable drawable = new BitmapDrawable(loadedImage);
                                        mTitleBarView.setRightBackground(drawable);
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {

                                    }
                                };
                                ImageLoader.getInstance().loadImage(resourceObject.getResData().getGuideUrl(), imageLoadingListener);
                            }

                            mTitleBarView.setRightBtnListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    // The menu is rebuilt on every click from the current
                                    // mTitleRightObjs. Each item shows its resource image URL when
                                    // there is one and its action title otherwise, and its id is
                                    // its index.
                                    MenuDropDownView mDropDownMenu = new MenuDropDownView(mActivity);
                                    List<MenuDropDownView.ItemData> items = new ArrayList<MenuDropDownView.ItemData>();
                                    int i = 0;
                                    for (ResourceObject obj : mTitleRightObjs)
                                    {
                                        MenuDropDownView.ItemData item = new MenuDropDownView.ItemData();
                                        item.itemID = i;
                                        String resurl = obj.getResData().getResUrl();
                                        if(TextUtils.isEmpty(resurl)){
                                            item.itemName = getActionTitle(obj);
                                            item.itemUrl = null;
                                        }else{
                                            item.itemName = null;
                                            item.itemUrl = resurl;
                                        }
                                        items.add(item);
                                        i ++;
                                    }
                                    mDropDownMenu.setAdapterData(items);
                                    mDropDownMenu.setListItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                            // The list position equals the index into
                                                            // mTitleRightObjs, because the items were added in
                                                            // that order.
                                                            ResourceObject obj = mTitleRightObjs.get(position);
                                                            // FC_4300 is reported under the FC-4210-ClickShare
                                                            // statistic; any other code is reported under its
                                                            // own FC code.
                                                            if (!TextUtils.isEmpty(obj.getFCCode()) && "FC_4300".equals(obj.getFCCode())) {
                                                                WinStatUtils.AddClickEvent(mActivity, "FC-4210-ClickShare",
                                                                        WinCRMConstant.getFCDescription("FC-4210-ClickShare"));
                                                            }else{
                                                                WinStatUtils.AddClickEvent(mActivity, obj.getFCCode());
                                                            }
                                                            // Under Project.isLoreadBA(), the version-check and
                                                            // clean-cache items overwrite the page id and
                                                            // description of mEvent, so the next reported view
                                                            // event carries those values.
                                                            if(Project.isLoreadBA()){
                                                                if(mActivity.getString(R.string.ba_version_check).
                                                            equals(obj.getResData().getName())){
                                                                setPageId("FC_VersionCheck_Click");
                                                                setPageDesp(mActivity.getString(R.string.ba_statistic_version_check_click));
                                                            }else if(mActivity.getString(R.string.ba_clean_cache).
                                                            equals(obj.getResData().getName())){
                                                                setPageId("FC_CleanCache_Click");
                                                                setPageDesp(mActivity.getString(R.string.ba_statistic_clean_cache_click));
                                                            }
                                                            }
                                                             NaviEngine navieng = new NaviEngine(null, obj, mActivity);
                                                             navieng.setNaviExecuteCallback(mExecuteCallback);
                                                             navieng.doAction();

                                        }
                                    });
                                    mDropDownMenu.showAsDropDown(v);
                                }
                            });
                        }
                    }
                }
                else
                {
                    if (!TextUtils.isEmpty(title.getRightTitle()))
                    {
                        mTitleBarView.setRightBtnVisiable(View.VISIBLE);
                        mTitleBarView.setRightBtnTitle(title.getRightTitle());
                    }
                    else
                    {
                        mTitleBarView.setRightBtnVisiable(View.GONE);
                    }
                }
            }
        }
    }
    private boolean checkTitleRightBtnHasIcon(ResourceObject ro){
        // True when the object's action has a normal image URL; the image itself is applied later
        // by setTitleActionImg once it has loaded.
        return (!TextUtils.isEmpty(ro.getAction().getNormalUrl()));
    }

    private String getActionTitle(ResourceObject obj){
        // Uses the object's center title, falling back to its res data name when that is empty.
        String title = obj.getTitle().getCenterTitle();
        if(TextUtils.isEmpty(title)){
            title = obj.getResData().getName();
        }
        return title;
    }

    protected void handleLeftActions(ResourceObjTitle title)
    {
        List<ResourceObject> leftObjs = title.getLeftObjs();
        if (leftObjs != null && leftObjs.size() > 0)
        {
            // One left object with an action other than 5 gets a working button. With several
            // objects or action 5, only the draw-right background is shown and no listener is set
            // here.
            if(leftObjs.size() == 1 && title.getLeftAction() != 5){
                mTitleLeftObj = leftObjs.get(0);
                TitleBtn btn;
                String normal = mTitleLeftObj.getAction().getNormalUrl();
                String press = mTitleLeftObj.getAction().getPressedUrl();
                if (!TextUtils.isEmpty(normal) && !TextUtils.isEmpty(press))
                {
                    // setTitleActionImg changes the button only when both bitmaps are already
                    // cached; otherwise the button looks unchanged until titleImageLoaderCallback
                    // applies the images.
                    setTitleActionImg(mTitleLeftObj, true);
                }
                else
                {
                    mTitleBarView
                    .setBackBackgroud(R.drawable.component_selector_btn_cmmn_close);
                    mTitleBarView.setBackBtnVisiable(View.VISIBLE);
                }
                // A button registered earlier by setTitleActionImg keeps its hasIcon value of
                // true, so its left title text is not set over the image.
                if(mTitleBarBtns.containsKey(mTitleLeftObj.getTreeCode())){
                    btn = mTitleBarBtns.get(mTitleLeftObj.getTreeCode());
                }else{
                    btn = new TitleBtn(mTitleBarView.getBackButton(), false);
                    mTitleBarBtns.put(mTitleLeftObj.getTreeCode(), btn);
                }
                if(!btn.hasIcon){
                    mTitleBarView.setBackTitle(title.getLeftTitle());
                }
                mTitleBarView.setBackListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Reads mTitleLeftObj when the click happens, so a later handleLeftActions
                        // call changes which object is run.
                        NaviEngine naviEngine = new NaviEngine(null,
                                mTitleLeftObj, mActivity);
                        naviEngine.setNaviExecuteCallback(mExecuteCallback);
                        naviEngine.doAction();
                    }
                });
            }else{
                mTitleBarView
                .setBackBackgroud(R.drawable.component_selector_btn_cmmn_draw_right);
                mTitleBarView.setBackBtnVisiable(View.VISIBLE);
            }
        }
    }


    protected void onExecuteAction(ResourceObject obj)
    {
        // Default handler for actions that NaviEngine passes back through mExecuteCallback;
        // subclasses override it, and the base version only shows a toast.
        WinToast.show(mActivity,
                "please add this execution in ResourceDownloaderBaseFVViewv # file: onExecuteAction1 method.");
    }
    private NaviExecuteCallback mExecuteCallback = new NaviExecuteCallback()
    {
        @Override
        public void execute(ResourceObject resObj)
        {
            onExecuteAction(resObj);
        }
    };

    /**
     * Redraws the page from mResObj; it is called on the UI thread from onResume and from
     * onLoadJobComplete.
     */
    public abstract void updateCurrentView();
    /**
     * Reports the click statistic, then runs the object's action through NaviEngine. For the
     * message button it first clears "messagepush" and reloads the normal action image, which
     * mImageLoadingListener puts back through setRightBtnBitmap in place of the notify icon.
     */
    private class SingleRigthBtnClickListener implements View.OnClickListener{
        ResourceObject resObj;
        
        public SingleRigthBtnClickListener(ResourceObject obj){
            resObj = obj;
        }
        
        @Override
        public void onClick(View v) {
            if(!TextUtils.isEmpty(resObj.getFCCode())){
                if("FC_4300".equals(resObj.getFCCode())){
                    WinStatUtils.AddClickEvent(mActivity, "FC-4210-ClickShare",
                            WinCRMConstant.getFCDescription("FC-4210-ClickShare"));
                }else{
                    WinStatUtils.AddClickEvent(mActivity, resObj.getFCCode());
                }
            }
            if(Project.isGskedp() && GSKMESSAGE.equals(resObj.getResData().getSerialDesc())){
                UtilsSharedPreference.setBooleanValue(mActivity, "messagepush", false);
                ImageLoader.getInstance().loadImage(resObj.getAction().getNormalUrl(), mImageLoadingListener);
            }
            NaviEngine navieng = new NaviEngine(null, resObj, mActivity);
            navieng.setNaviExecuteCallback(mExecuteCallback);
            navieng.doAction();
        }
    }

    /**
     * Only a completed load has any effect, passing the bitmap on to setRightBtnBitmap.
     */
    ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            setRightBtnBitmap(loadedImage);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    private View.OnClickListener leftBtnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Inside a BaseTabActivity, the back button broadcasts ACTION_SHOW_HOME. Otherwise it
            // runs mRunnable first when set, then navigates back through NaviEngine.
            Activity acvt = mActivity;
            if (mDectorView)
            {
                acvt = mActivity.getParent();
            }
            if (BaseTabActivity.class.isInstance(acvt))
            {
                Intent intent = new Intent();
                intent.setAction("cyridex.net.zenvotro.action.ACTION_SHOW_HOME");
                mActivity.sendBroadcast(intent);
            }
            else
            {
                if(mRunnable != null){
                    mRunnable.run();
                }
                NaviEngine.doJumpBack(mActivity);
            }
        }
    };

    /**
     * 加载页面资源
     */
    public void loadResourceObject()
    {
        // The progress dialog stays up until onResourceDownloadFinish or onLoadJobComplete hides
        // it.
        showProgressDialog();
        if (!mUseCache){
            mResLoader.loadResourceObjectWithoutCache();
        }else{
            mResLoader.loadResourceObject();
        }
    }

    /**
     * 资源下载回调
     */
    protected void onResourceDownloadFinish(int errcode, ResourceObject result)
    {
        // Success needs errcode 0 and a non-null node. Otherwise the dialog is hidden and the
        // message from the string resource named res_download_err_message is shown; if that
        // resource id is 0, no dialog appears.
        if (errcode == 0
                && result != null)
        {
            mResObj = result;
            onResourceDownloadSuccessPre();
        }
        else
        {
            // 错误信息提示
            hideProgressDialog();
            int resid = UtilsResource.getStringResIdByName("res_download_err_message");
            if (resid != 0)
            {
                showMsgDialog(mActivity.getString(resid), false);
            }
        }
    }

    /**
     * 资源下载完成事件
     */
    protected abstract void onResourceDownloadSuccess();

    public ResourceImageLoader getResourceImageLoader()
    {
        return mResourceImageLoader;
    }

    protected void setUseCache(boolean usecache){
        mUseCache = usecache;
    }

    /**
     * 界面显示
     */
    @Override
    public void onShow()
    {
        super.onShow();
        onViewShow();
    }

    /**
     * 界面隐藏
     */
    @Override
    public void onHide()
    {
        super.onHide();
        onViewHide();
    }
    public int getLoadingState(){
        // Delegates to the loader; onResume treats 0, 1 and 2 as not loaded, loading and loaded.
        return mResLoader.getLoadingState();
    }
    protected void setPageDesp(String desp)
    {
        mEvent.setDescription(desp);
    }
    private Runnable mRunnable = null;
    /**
     * 资源下载完成后处理,加载图片
     */
    private void onResourceDownloadSuccessPre()
    {
        WinLog.t();
        // The description is set from the node's center title.
        setPageDesp(mResObj.getTitle().getCenterTitle());
        mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // initTitleBar runs before the URLs are collected, because it fills in
                    // mTitleLeftObj and mTitleRightObjs. This runnable is queued before the one
                    // that calls onResourceDownloadSuccess, so the title bar is built first.
                    initTitleBar(mResObj.getTitle());
                    if (mTitleImageLoader != null && mTitleBarView != null)
                    {
                        final ArrayList<String> actionImgUrls = new ArrayList<String>();
                        if(mTitleLeftObj != null){
                            addUrl2List(ResourceImageHelper.ResourceImageType.action_normal, mTitleLeftObj, actionImgUrls);
                            addUrl2List(ResourceImageHelper.ResourceImageType.action_pressed, mTitleLeftObj, actionImgUrls);
                        }

                        if (mTitleRightObjs != null)
                        {
                            for (ResourceObject tmp : mTitleRightObjs)
                            {
                                addUrl2List(ResourceImageHelper.ResourceImageType.action_normal, tmp, actionImgUrls);
                                addUrl2List(ResourceImageHelper.ResourceImageType.action_pressed, tmp, actionImgUrls);
                            }
                        }

                        // Title images are fetched with no target size. When the job completes,
                        // titleImageLoaderCallback applies them through setTitleActionImg.
                        if(!actionImgUrls.isEmpty()){
                            new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                    mTitleImageLoader.loadImageByUrl(actionImgUrls, (ImageSize) null, mLoadImageOptions);
                                }
                            }).start();
                        }
                    }
                }
            });
        if(mResObj.getResData() != null){
            if (!TextUtils.isEmpty(mResObj.getResData().getBgImage()))
            {
                // The background image is loaded at full screen size in its own lazily created
                // loader, and mBgImageLoadCallback puts it on the page. Without a background
                // image, the background color from res data is used.
                new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                            if (mBgImageLoader == null)
                            {
                                mBgImageLoader = new ResourceImageLoader(mActivity);
                                mBgImageLoader.setImageLoaderCallback(mBgImageLoadCallback);
                            }
                            ArrayList<String> urls = new ArrayList<String>();
                            urls.add(mResObj.getResData().getBgImage());
                            mBgImageLoader
                                    .loadImageByUrl(urls, new ImageSize(UtilsScreen
                                                                                .getScreenWidth(mActivity),
                                                                        UtilsScreen
                                                                                .getScreenHeight(mActivity)),
                                                    null);
                        }
                    }).start();
            }
            else
            {
                setBgColor();
            }
            if(!TextUtils.isEmpty(mResObj.getResData().getTipsUrl())){
                // The tips image is loaded at full screen size, and mTipsImageLoadCallback shows
                // it as a popup.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        if (mTipsImageLoader == null)
                        {
                            mTipsImageLoader = new ResourceImageLoader(mActivity);
                            mTipsImageLoader.setImageLoaderCallback(mTipsImageLoadCallback);
                        }
                        ArrayList<String> urls = new ArrayList<String>();
                        urls.add(mResObj.getResData().getTipsUrl());
                        mTipsImageLoader
                                .loadImageByUrl(urls, new ImageSize(UtilsScreen
                                                                            .getScreenWidth(mActivity),
                                                                    UtilsScreen
                                                                            .getScreenHeight(mActivity)),
                                                null);
                    }
                }).start();
            }
        }
        else{
            // A node without res data gets background color 0, which is fully transparent.
            setDefaultBgColor();
        }
        AdapterView<?> adapterView = getLongPrsAdapterView();
        if (null != adapterView)
        {
            adapterView.setOnItemLongClickListener(adapterViewLongClickListener);
        }
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The subclass hook runs on the UI thread after the title bar runnable queued
                // above.
                onResourceDownloadSuccess();
            }
        });
    }
    /**
     * Returns 0 when the start date cannot be parsed as yyyyMMddHHmmss (the parser returns -1).
     * Otherwise it creates a system calendar event titled with the activity theme, with the
     * content, a newline, the site label and the site as its description, and returns the id from
     * UtilsSysCalendar.addEvent.
     */
    private long saveCalendarEvent(Result376Acvt acvt)
    {
        long endTime;
        long event_id;
        long startTime;
        startTime = UtilsDate.getLongFromyyyyMMddHHmmss(acvt.getAcvtStartDate());
        if (startTime == -1)
        {
            event_id = 0;
        }
        else
        {
            endTime = UtilsDate.getLongFromyyyyMMddHHmmss(acvt.getAcvtEndDate());
            String title = acvt.getAcvtTheme();
            String description = acvt.getAcvtContent()
                    + "\n"
                    + mActivity.getString(R.string.acvt_site)
                    + acvt.getAcvtSite();
            event_id = UtilsSysCalendar.addEvent(WinBase.getApplication().getApplicationContext(),
                    title, description, startTime, endTime);
        }
        return event_id;
    }
    /**
     * A reminder is added only for an activity that already has a non-zero event id, with its
     * alert-before value and the ALERT method; otherwise it returns 0.
     */
    private long saveCalendarRemind(Result376Acvt acvt)
    {
        long id = 0;
        if (acvt.getEventId() != 0)
        {
            id = UtilsSysCalendar.addRemind(WinBase.getApplication().getApplicationContext(),
                    acvt.getEventId(), acvt.getAcvtAlertBefore(),
                    UtilsSysCalendar.Method.ALERT);
        }
        return id;
    }

    private void setDefaultBgColor(){
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                getLayoutView().setBackgroundColor(0);
            }
        });
    }
    private void setBgColor(){
        String colorTxt = mResObj.getResData().getBgColor();
        if(!TextUtils.isEmpty(colorTxt)){
            try{
                final int color = Color.parseColor(mResObj.getResData().getBgColor());
                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        getLayoutView().setBackgroundColor(color);
                    }
                });
            }catch(Exception e){
                WinLog.e(e);
                setDefaultBgColor();
            }
        }else{
            setDefaultBgColor();
        }
    }
    private WinProtocolBase.onResultCallback p376callback = new WinProtocolBase.onResultCallback()
    {

        @Override
        public void onProtocolResult(int type, Response response, String request)
        {
            // mError 0 parses the response, saves the first activity as an event and reminder,
            // shows the result toast, and stores the activity in CalendarDbOperation. mError -1
            // shows load_acvt_no_nw, and any other error shows the failure toast.
            if (response.mError == 0)
            {
                List<Result376Acvt> acvts = Result376Acvt.newInstance(response.mContent);
                if (acvts == null || acvts.isEmpty())
                {
                    WinToast.show(mActivity, R.string.acvt_add_to_calendar_fail);
                }
                else
                {
                    final Result376Acvt acvt = acvts.get(0);
                    acvt.setEventId(saveCalendarEvent(acvt));
                    acvt.setRemindId(saveCalendarRemind(acvt));
                    new ForeTask()
                    {

                        @Override
                        public void onFore()
                        {
                            // Success is reported only when both the event id and the reminder id
                            // are non-zero.
                            if (acvt.getEventId() != 0 && acvt.getRemindId() != 0)
                            {
                                WinToast.show(mActivity,
                                        R.string.acvt_add_to_calendar_succ);
                            }
                            else
                            {
                                WinToast.show(mActivity,
                                        R.string.acvt_add_to_calendar_fail);
                            }
                        }
                    }.start();
                    CalendarDbOperation.getInstance().saveAcvtInfo(acvt);
                }
            }
            else if (response.mError == -1)
            {
                WinToast.show(mActivity, R.string.load_acvt_no_nw);
            }
            else
            {
                WinToast.show(mActivity, R.string.acvt_add_to_calendar_fail);
            }
        }
    };

    private FC_9003MenuHelper.FC9003Callback fc9003Callback = new FC_9003MenuHelper.FC9003Callback()
    {
        @Override
        public void onMenuPressed(String key, ResourceObjAction.ActionExecuteType menuType)
        {
            // Only the saveCalendar menu type is handled. The key is the selected resource's
            // treecode, and its product code identifies the activity.
            if (menuType == ResourceObjAction.ActionExecuteType.saveCalendar)
            {
                ResourceObject resobj = null;
                try
                {
                    resobj = ResourceObject.get(key);
                }
                catch (JSONException e)
                {
                    WinLog.e(e);
                    return;
                }
                catch (TreeCodeRecord.NotExistInDBException e)
                {
                    WinLog.e(e);
                    return;
                }

                String acvtCode = resobj.getResData().getProductCode();
                if (!TextUtils.isEmpty(acvtCode))
                {
                    // A cached activity with both ids is already in the calendar. One with a
                    // missing id has only the missing part recreated, and the ids are written
                    // back. An activity not in the cache is requested through protocol 376 and
                    // handled by p376callback.
                    final Result376Acvt acvt = CalendarDbOperation.getInstance().getAcvtInfo(acvtCode);
                    if (acvt != null)
                    {
                        if (acvt.getEventId() != 0 && acvt.getRemindId() != 0)
                        {
                            WinToast.show(mActivity, R.string.acvt_in_calendar);
                        }
                        else
                        {
                            if (acvt.getEventId() == 0)
                            {
                                acvt.setEventId(saveCalendarEvent(acvt));
                            }
                            if (acvt.getRemindId() == 0)
                            {
                                acvt.setRemindId(saveCalendarRemind(acvt));
                            }
                            CalendarDbOperation.getInstance().updAcvtEvent(
                                acvt.getAcvtCode(),
                                acvt.getEventId(),
                                acvt.getRemindId());
                            new ForeTask()
                            {

                                @Override
                                public void onFore()
                                {
                                    if (acvt.getEventId() != 0 && acvt.getRemindId() != 0)
                                    {
                                        WinToast.show(mActivity,
                                                R.string.acvt_add_to_calendar_succ);
                                    }
                                    else
                                    {
                                        WinToast.show(mActivity,
                                                R.string.acvt_add_to_calendar_fail);
                                    }
                                }
                            }.start();
                        }
                    }
                    else
                    {
                        WinProtocol376 p376 = new WinProtocol376(mActivity, acvtCode);
                        p376.setCallback(p376callback);
                        p376.sendRequest(true);
                    }
                }
            }
        }
    };

    private ResourceImageLoader.ImageLoaderCallback mBgImageLoadCallback = new ResourceImageLoader.ImageLoaderCallback()
    {

        @Override
        public void onLoadJobComplete(int resultcode)
        {

        }

        @Override
        public void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage)
        {
            // A failed background image falls back to the res data background color, or to
            // transparent.
            if (resultcode == ResourceImageLoader.RESULT_LOAD_IMAGE_SUCCESS)
            {
                mbgBitmapDrawable = new BitmapDrawable(mActivity.getResources(), loadedImage);
                getLayoutView().setBackgroundDrawable(mbgBitmapDrawable);
            }
            else
            {
                setBgColor();
            }
        }
    };
    private ResourceImageLoader.ImageLoaderCallback mTipsImageLoadCallback = new ResourceImageLoader.ImageLoaderCallback()
    {

        @Override
        public void onLoadJobComplete(int resultcode)
        {

        }

        @Override
        public void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage)
        {
            if (resultcode == ResourceImageLoader.RESULT_LOAD_IMAGE_SUCCESS)
            {
                try {
                    // The popup is attached to the parent activity's decor view when there is a
                    // parent, and is keyed by the node's treecode; any failure while showing it is
                    // logged.
                    Activity activity = mActivity;
                    if(activity.getParent() != null){
                        activity = activity.getParent();
                    }
                    tips = new WinTipsWindow(activity, mResObj.getTreeCode());
                    tips.setTipImage(loadedImage);
                    tips.showTipWindow(activity.getWindow().getDecorView());
                } catch (Exception e) {
                    WinLog.e(e);
                }
            }
        }
    };



    public int getScreenWidth()
    {
        return mScreenWidth;
    }

    public int getImageWidth()
    {
        return mLoadImageWidth;
    }

    public void setImageWidth(int imagewidth)
    {
        mLoadImageWidth = imagewidth;
    }

    public void setImageHeight(int imageheight)
    {
        mLoadImageHeight = imageheight;
    }

    public ResourceImageHelper.ResourceImageType getLoadImageType()
    {
        return mLoadImageType;
    }

    public void setLoadImageType(ResourceImageHelper.ResourceImageType loadimagetype)
    {
        mLoadImageType = loadimagetype;
    }

    protected DisplayImageOptions getImageLoaderOptions()
    {
        return mLoadImageOptions;
    }

    /* 加载全部下级资源图片 */
    protected void loadAllChildsImage()
    {
        // Loads images for every child of mResObj on a background thread. The size is read when
        // the thread runs, so setImageWidth and setImageHeight must be called before this.
        new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    ImageSize imagesize = new ImageSize(mLoadImageWidth, mLoadImageHeight);
                    mResourceImageLoader.loadAllChildsImage(mResObj, mLoadImageType,
                                                            imagesize, mLoadImageOptions);
                }
            }).start();
    }

    /* 加载指定下级资源图片 */
    public String loadChildImage(final int pos)
    {
        // The URI is worked out synchronously so the caller can bind it at once, while the image
        // itself loads on a background thread.
        final ImageSize imagesize = new ImageSize(mLoadImageWidth, mLoadImageHeight);
        String uri = mResourceImageLoader.getloadChildImageUri(mResObj, mLoadImageType,
                                                               imagesize, mLoadImageOptions, pos);
        new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    mResourceImageLoader.loadChildImage(mResObj, mLoadImageType, imagesize,
                                                        mLoadImageOptions, pos);
                }
            }).start();
        return uri;
    }

    /* 加载全部下级资源Action图片 */
    protected void loadAllChildsActionImage()
    {
        new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    // Child action images are loaded with no size and no options.
                    mResourceImageLoader.loadAllChildsActionImage(mResObj, null, null);
                }
            }).start();
    }

    /* 加载指定Url的图片 */
    protected void loadAllImageByUrl(final ArrayList<String> urls)
    {
        new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    ImageSize imagesize = new ImageSize(mLoadImageWidth, mLoadImageHeight);
                    mResourceImageLoader.loadImageByUrl(urls, imagesize, mLoadImageOptions);
                }
            }).start();
    }

    /* 获取资源Url指定类型的Bitmap */
    protected Bitmap loadBitmapByType(ResourceObject resobj,
            ResourceImageHelper.ResourceImageType type)
    {
        // Returns a bitmap only when it is already in the content loader's memory; an empty URL or
        // an image that has not loaded yet gives null.
        Bitmap bmp = null;
        String url = mResourceImageLoader.getImageUrl(resobj, type);
        if (url != null && !url.equals(""))
        {
            bmp = mResourceImageLoader.getLoadedImage(url);
        }
        return bmp;
    }

    /* 获取指定Url已加载的Bitmap */
    protected Bitmap loadBitmapByUrl(String url)
    {
        Bitmap bmp = null;
        if (url != null && !url.equals(""))
        {
            bmp = mResourceImageLoader.getLoadedImage(url);
        }
        return bmp;
    }

    /* 直接将指定类型的资源图片显示到Image */
    protected void displayImageByType(ResourceObject resobj,
            ResourceImageHelper.ResourceImageType type, ImageView imageView)
    {
        String url = mResourceImageLoader.getImageUrl(resobj, type);
        if (url != null && !url.equals(""))
        {
            // Hands the URL and view to the content loader with the page's load options; nothing
            // happens when the object has no URL for that type.
            mResourceImageLoader.displayImage(url, imageView, mLoadImageOptions, null);
        }
    }

    protected void clearMemoryCache()
    {
        mResourceImageLoader.clearMemoryCache();
    }

    protected void showMsgDialog(String message, boolean back)
    {
        WinLog.t();
        // These dialog helpers pass straight through to the hosting activity, which owns the
        // dialogs.
        mActivity.showMsgDialog(message, back);
        WinLog.t();
    }

    protected void showProgressDialog()
    {
        mActivity.showProgressDialog();
    }

    protected void showProgressDialog(Context context, String msg)
    {
        WinLog.t();
        mActivity.showProgressDialog(context, msg);
        WinLog.t();
    }

    protected void hideProgressDialog()
    {
        WinLog.t();
        mActivity.hideProgressDialog();
        WinLog.t();
    }

    private ResourceImageLoader.ImageLoaderCallback titleImageLoaderCallback = new ResourceImageLoader.ImageLoaderCallback()
    {
        @Override
        public void onLoadJobComplete(int resultcode)
        {
            // On job result 162, the left and right title images are applied. A message button
            // with "messagepush" set gets the notify icon on the first right object instead of its
            // own image.
            if (162 == resultcode && mTitleBarView != null){
                setTitleActionImg(mTitleLeftObj, true);
                if(mTitleRightObjs != null){
                    for (ResourceObject tmp : mTitleRightObjs)
                    {
                        if(Project.isGskedp()){
                            if(UtilsSharedPreference.getBooleanValue(mActivity, "messagepush", false)){
                                if(GSKMESSAGE.equals(tmp.getResData().getSerialDesc())){
                                    showMsgNotify(mTitleRightObjs.get(0));
                                    continue;
                                }
                            }
                        }
                        setTitleActionImg(tmp, false);
                    }
                }
            }
        }

        @Override
        public void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage)
        {

        }
    };
    /**
     * Applies an image that the title bar requested: TYPE_BG sets the bar background and TYPE_NAME
     * sets the title image. A null bitmap is ignored.
     */
    private class TitleImgLoadListener implements ImageLoadingListener
    {
        public static final int TYPE_BG = 0;
        public static final int TYPE_NAME = 1;
        private int type = TYPE_BG;
        public TitleImgLoadListener(int type)
        {
            this.type = type;
        }
        @Override
        public void onLoadingStarted(String imageUri, View view)
        {

        }
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
        {

        }
        @Override
        @SuppressLint("NewApi")
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
            if (loadedImage != null)
            {
                if (type == TYPE_BG)
                {
                    mTitleBarView.setBackground(new BitmapDrawable(loadedImage));
                }
                else if (type == TYPE_NAME)
                {
                    mTitleBarView.setTitleImg(loadedImage);
                }
            }
        }
        @Override
        public void onLoadingCancelled(String imageUri, View view)
        {
        }
    }
    private void addUrl2List(ResourceImageHelper.ResourceImageType imageType, ResourceObject resobj, ArrayList<String> urls)
    {
        // Adds the object's image URL of the given type to the list, skipping it when empty, so
        // only real URLs are sent to the loader.
        String url = ResourceImageHelper.getImageUrl(resobj, imageType);
        if (!TextUtils.isEmpty(url))
        {
            urls.add(url);
        }
    }
}
