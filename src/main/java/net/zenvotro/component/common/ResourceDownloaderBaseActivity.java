/*
 * Loads a resource object for a tree code, then builds this screen's title bar, window background
 * and tip window from it, and fetches images on background threads. onCreate reads the
 * "bundledata" extras into codes and flags, creates a ResourceLoader whose callback hides the
 * progress dialog and forwards to onResourceDownloadFinish, and sets up the image loaders.
 * onResume starts a background thread that, depending on the loader's state, either loads the
 * object or checks it and redraws. A successful load goes through onResourceDownloadSuccessPre,
 * which refreshes the codes, title bar, background and tips before the subclass's
 * onResourceDownloadSuccess runs on the UI thread. Title buttons are kept in mTitleBarBtns by tree
 * code so that repeated title setups reuse them, and the dialog helpers show nothing unless
 * mIsShowing, which onResume sets and onPause clears.
 */
package net.zenvotro.component.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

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
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.naviengine.NaviExecuteCallback;
import net.zenvotro.component.naviengine.NaviTreecodeJump;
import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.resmgr.image.ResourceImageHelper;
import net.zenvotro.component.resmgr.image.ResourceImageHelper.ResourceImageType;
import net.zenvotro.component.resmgr.image.ResourceImageLoader;
import net.zenvotro.component.resmgr.image.ResourceImageLoader.ImageLoaderCallback;
import net.zenvotro.component.resmgr.object.ResourceLoader;
import net.zenvotro.component.resmgr.object.ResourceObjBase;
import net.zenvotro.component.resmgr.object.ResourceObjTitle;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.MenuDropDownView;
import net.zenvotro.component.widget.TitleBarBtnView;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.WinDialog.WinCrmProgressDialog;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.component.widget.WinTipsWindow;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.winbase.utils.UtilsResource;
import net.zenvotro.winbase.utils.UtilsScreen;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;

public abstract class ResourceDownloaderBaseActivity extends WinStatBaseActivity {

    /**
     * Tag put on every shopping cart icon view that handleRightObjects adds to the title bar.
     */
    public static final String SHOPPING_CART_TIP = "shopping_cart_tip";

    /**
     * Log tag for WinLog calls in this class.
     */
    private static String TAG = ResourceDownloaderBaseActivity.class.getSimpleName();

    /**
     * Read from the "dectorView" extra. When true, getRootActiveParentActivity climbs to the
     * parent, onBackPressed acts on the parent, and left action 0 broadcasts the show-home action
     * instead of jumping to the main tab intent.
     */
    public boolean mDectorView = false;

    /**
     * Set to this in onCreate. The loader callbacks, runnables and dialogs all go through it.
     */
    protected ResourceDownloaderBaseActivity mActivity;

    /**
     * Set only by onResourceDownloadFinish on success. Methods such as
     * onResourceDownloadSuccessPre, reInitParams and the image loaders dereference it, so they
     * depend on a finished download.
     */
    protected ResourceObject mResObj;

    /**
     * A MyHandler, so its messages end up in onUnhandledMessage. onDestroy drops its pending
     * messages.
     */
    protected Handler mUpdateHandler;

    protected LayoutInflater mInflater;

    protected TitleBarView mTitleBarView;

    /**
     * Starts as the "treecode" extra, or the root tree code when no bundle is given. reInitParams
     * replaces it with the loaded object's tree code.
     */
    protected String mTreeCode;

    /**
     * From the "fccode" extra and later from the loaded object. setViewStatInfo passes it on as
     * page info.
     */
    protected String mFcCode;

    /**
     * From the "fvcode" extra, then overwritten by reInitParams with the loaded object's FV code.
     */
    protected String mFvCode;

    /**
     * From the "title" extra. The no-argument initTitleBar shows it before loading, and
     * reInitParams replaces it with the object's center title.
     */
    protected String mTitle;

    /**
     * Parent FC code from the "pfc" extra. setViewStatInfo prefers it over mPTreeCode as the
     * parent page code.
     */
    protected String mPFcCode;

    /**
     * Parent tree code from the "ptreecode" extra. It is handed to the ResourceLoader built in
     * onCreate, but not to the one built by renewResLoader.
     */
    protected String mPTreeCode;

    /**
     * Set by handleLeftActions only when there is exactly one left object. Its action images are
     * loaded by loadAllTitleActionImage, and the back button click reads it when clicked.
     */
    private ResourceObject mTitleLeftObj;

    /**
     * Set from the title on every handleRightObjects call. The action image loading and the
     * drop-down menu both read it, the menu at click time.
     */
    private List<ResourceObject> mTitleRightObjs;

    /**
     * Filled in onCreate. It is the default image width and the width used for the title
     * background image.
     */
    protected int mScreenWidth;

    /**
     * Built in onCreate and replaced by renewResLoader. getLoadingState and loadResourceObject go
     * through whichever instance is current.
     */
    private ResourceLoader mResLoader;

    /**
     * Created on the first show call and set back to null by hideProgressDialog, so its message
     * and cancel flag come from whichever show variant created it.
     */
    private WinCrmProgressDialog mProgressDialog;

    /**
     * Each of these values has a matching "Setted" flag. The public setters raise the flag, and
     * onCreate then keeps the value instead of its default: width becomes the screen width, height
     * 0, options null and type res.
     */
    protected int mLoadImageWidth;

    /**
     * Raised by setImageWidth. It only matters for onCreate's default: a later call overwrites the
     * width either way.
     */
    protected boolean mLoadImageWidthSetted = false;

    /**
     * Default 0. loadImage treats a width and height of 0 together as no size and passes null.
     */
    protected int mLoadImageHeight;

    protected boolean mLoadImageHeightSetted = false;

    /**
     * Passed to every content and title image load. A null value leaves the options to
     * ResourceImageLoader.
     */
    protected DisplayImageOptions mLoadImageOptions;

    protected boolean mLoadImageOptionSetted = false;

    /**
     * Chooses which image of the resource object loadImage and loadAllChildsImage fetch.
     */
    protected ResourceImageType mLoadImageType;

    protected boolean mLoadImageTypeSetted = false;

    /**
     * Loads content images. Its callback forwards to onLoadImageComplete and onLoadJobComplete,
     * which subclasses may override.
     */
    private ResourceImageLoader mResourceImageLoader;

    /**
     * Created lazily on the background thread that loads the first background image. Released in
     * onDestroy.
     */
    private ResourceImageLoader mBgImageLoader;

    /**
     * Holds the background bitmap so that onDestroy can recycle it.
     */
    private BitmapDrawable mbgBitmapDrawable;

    /**
     * Created lazily when the resource data has a tips URL. Its callback opens the tip window.
     */
    private ResourceImageLoader mTipsImageLoader;

    /**
     * Loads the normal and pressed images of the title action buttons. titleImageLoaderCallback
     * applies them once the job reports code 162.
     */
    private ResourceImageLoader mTitleImageLoader;

    /**
     * Image sizes keyed by ResourceImageType ordinal, filled by addImageSizeValue and handed to
     * loadAllImage.
     */
    private SparseArray<ImageSize> mImageSizeMap;

    /**
     * Chooses between the cached and uncached load in loadResourceObject. onPause clears it, so a
     * reload after the activity comes back bypasses the cache.
     */
    private boolean mUseCache = false;

    protected WinUserManager mUserMgr;

    /**
     * When a subclass sets this to false, onResume's thread only calls setPageId(null) and loads
     * nothing.
     */
    protected boolean mNeedLoadResource = true;

    /**
     * Created by the tips callback. onDestroy clears its image.
     */
    private WinTipsWindow mtipwindow;

    /**
     * Holds the same "title" extra as mTitle, but reInitParams never overwrites it, so
     * initTitleBar(title) keeps preferring it over the loaded center title.
     */
    private String mExtraTitle;

    /**
     * From the "linkage_key" extra. It is kept for subclasses and not read in this class.
     */
    protected String mLinkageKey;
    
    /**
     * Given to every NaviEngine started from the title bar, so engine executions reach
     * onExecuteAction.
     */
    protected final NaviExecuteCallback mExecutor = new NaviExecuteCallback() {

        @Override
        public void execute(ResourceObject resObj) {
            onExecuteAction(resObj);
        }
    };

    /**
     * Passed to setCanLoadRoot on the ResourceLoader and on NaviTreecodeJump. onCreate reads it,
     * so a subclass must have set it by then for the first loader to see it.
     */
    protected boolean isMainCoreBaseActivity = false;

    /**
     * Title buttons keyed by the tree code of their object. Reusing an entry keeps a second title
     * setup from adding duplicate right buttons and remembers whether a button already shows an
     * icon.
     */
    private Map<String, TitleBtn> mTitleBarBtns;

    /**
     * Walks up getParent() while the activity is one of these with mDectorView set and has a
     * parent. For example, a decor child inside a host that is not this type returns the host. A
     * non-decor activity returns itself.
     */
    public static Activity getRootActiveParentActivity(Activity acvt) {
        Activity ret = acvt;
        while (true) {
            if (ret instanceof ResourceDownloaderBaseActivity) {
                boolean dectorView = ((ResourceDownloaderBaseActivity) ret).mDectorView;
                if (dectorView) {
                    if (ret.getParent() != null) {
                        ret = ret.getParent();
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } else {
                break;
            }
        }
        return ret;
    }

    /**
     * Receives every message posted to mUpdateHandler. The default ignores it and subclasses
     * override it.
     */
    protected void onUnhandledMessage(Message msg) {
    }

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a destroyed
     * activity reachable. Messages that arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ResourceDownloaderBaseActivity> wac; 
                 
        public MyHandler(ResourceDownloaderBaseActivity ac) { 
            wac = new WeakReference<ResourceDownloaderBaseActivity>(ac); 
        } 
                 
        @Override 
        public void handleMessage(Message msg) { 
            ResourceDownloaderBaseActivity ac = wac.get(); 
            if (ac != null) {
                ac.onUnhandledMessage(msg);
            }
        } 
    } 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is added, so this runs before
        // super.onCreate and before the subclass sets its layout.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Empties the universal image loader's shared memory cache every time one of these screens
        // is created.
        ImageLoader.getInstance().clearMemoryCache();
        this.mActivity = this;
        mImageSizeMap = new SparseArray<ImageSize>();
        mTitleBarBtns = new HashMap<String, TitleBtn>();
        // Stays false when there is no intent at all, so that case loads without the cache.
        boolean useCache = false;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("bundledata");
            if (bundle != null) {
                this.mTreeCode = bundle.getString("treecode");
                mTitle = bundle.getString("title");
                mFcCode = bundle.getString("fccode");
                mFvCode = bundle.getString("fvcode");
                mPFcCode = bundle.getString("pfc");
                mPTreeCode = bundle.getString("ptreecode");
                mDectorView = bundle.getBoolean("dectorView", false);
                mExtraTitle = bundle.getString("title");
                String cache = bundle.getString("cache");
                // Only the value "1" turns the cache off. A missing "cache" extra or any other
                // value, for example "0", gives useCache true.
                if (!"1".equals(cache)) {
                    useCache = true;
                } else {
                    useCache = false;
                }
                mLinkageKey = bundle.getString("linkage_key");
                WinLog.t(TAG, "useframe");
            } else {
                // With no bundle, the screen loads the root tree code and uses the cache.
                this.mTreeCode = ResourceObjBase.getRootTreeCode();
                useCache = true;
                WinLog.t(TAG, "do not useframe");
            }
        }
        setUseCache(useCache);
        // Uses the application context so the loader does not hold this activity. The callback
        // hides the progress dialog before forwarding the result, so every finished load, success
        // or error, dismisses it.
        this.mResLoader = new ResourceLoader(this.mActivity.getApplicationContext(), this.mTreeCode, mPTreeCode);
        this.mResLoader.setCanLoadRoot(isMainCoreBaseActivity);
        this.mResLoader.setCallback(new ResourceLoader.ResourceDownloaderCallback() {
            @Override
            public void onResourceDownloadFinish(int errcode, ResourceObject resObj) {

                hideProgressDialog();
                ResourceDownloaderBaseActivity.this.mActivity.onResourceDownloadFinish(errcode,
                        resObj);
            }
        }); 

        // Must exist before any subclass code posts to it.
        mUpdateHandler = new MyHandler(this); 

        // Content image loader. Its results go to the overridable hooks below, which redraw
        // through updateCurrentView.
        this.mResourceImageLoader = new ResourceImageLoader(this.mActivity); 
        this.mResourceImageLoader.setImageLoaderCallback(new ResourceImageLoader.ImageLoaderCallback() { 

            @Override
            public void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
                ResourceDownloaderBaseActivity.this.mActivity.onLoadImageComplete(resultcode,
                        imageUri, loadedImage);
            }

            @Override
            public void onLoadJobComplete(int resultcode) {
                WinLog.t();
                ResourceDownloaderBaseActivity.this.mActivity.onLoadJobComplete(resultcode);
                WinLog.t();
            }
        });
        // Separate loader for the title action images, so their job completion is not mixed with
        // content loads.
        mTitleImageLoader = new ResourceImageLoader(this.mActivity); 
        mTitleImageLoader.setImageLoaderCallback(titleImageLoaderCallback);
        this.mUserMgr = WinUserManager.getUserManager(this);
        mScreenWidth = UtilsScreen.getScreenWidth(this.mActivity);

        // Defaults apply only to values the setters have not fixed. The width becomes the screen
        // width and the height 0, so content images are by default requested at full screen width.
        if (!mLoadImageWidthSetted) {
            mLoadImageWidth = mScreenWidth;
        }
        if (!mLoadImageHeightSetted) {
            mLoadImageHeight = 0;
        }
        if (!mLoadImageOptionSetted) {
            mLoadImageOptions = null;
        }
        if (!mLoadImageTypeSetted) {
            mLoadImageType = ResourceImageType.res;
        }
        // Kept for subclasses that inflate their own views.
        this.mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Runs after the extras are read, so the page info carries the codes from the bundle.
        setViewStatInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only states 0 and 2 are acted on here. In state 0 the title bar is filled from the
        // extras, and in state 2 from the already loaded object.
        int loadingstate = getLoadingState();

        if (loadingstate == 0) {
            initTitleBar();
        }

        // The root object's title is not reapplied here.
        if (loadingstate == 2 && this.mResObj != null
                && this.mResObj.getTitle() != null
                && !this.mResObj.getTreeCode().equals(ResourceObjBase.getRootTreeCode())) {
            initTitleBar(this.mResObj.getTitle());
        }

        // mIsShowing is only set here, on the UI thread. showMsgDialog and the
        // showProgressDialog variants do nothing until this line has run.
        setIsShowing(true);
        // Loading and the child scan touch the database and network, so they run off the UI thread
        // at background priority.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                if(!mNeedLoadResource){
                    setPageId(null);
                    return;
                }
                // Reads the state again on this thread, so it may differ from the value read on
                // the UI thread above.
                int loadingstate = getLoadingState();

                if (loadingstate == 0) {
                    // State 0 starts a load. The result arrives through the loader callback and
                    // onResourceDownloadFinish.
                    loadResourceObject();
                }

                if (loadingstate == 2) {
                    if (ResourceDownloaderBaseActivity.this.mResObj != null) {
                        boolean reload = false;
                        // Scans the children of the loaded object for one that is not under this
                        // object and does not end with the current city code. For example, with
                        // city code C1, a child ending in C2 under another parent triggers a
                        // reload.
                        ArrayList<String> childs = ResourceDownloaderBaseActivity.this.mResObj.getAllChilds();
                        if (childs != null && childs.size() > 0) {
                            for (String tc : childs) {
                                try {
                                    ResourceObject obj = ResourceObject.get(tc);
                                    if (!obj.getParentTreeCode().equals(ResourceDownloaderBaseActivity.this.mResObj.getTreeCode()) && !obj.getTreeCode().endsWith(UtilsSharedPreference.getCityCode())) {
                                        //非本城市
                                        reload = true;
                                        break;
                                    }
                                } catch (TreeCodeRecord.NotExistInDBException e) {
                                    // A child missing from the database or with bad JSON is logged
                                    // and skipped, so it never causes a reload.
                                    WinLog.e(e);
                                } catch (JSONException e) {
                                    WinLog.e(e);
                                }
                            }
                        }
                        // When no child needs a reload, only updateCurrentView runs, on the UI
                        // thread, using the object already held.
                        if(reload){
                            loadResourceObject();
                        }else{
                            mActivity.runOnUiThread(new Runnable(){

                                @Override
                                public void run() {
                                    updateCurrentView();
                                }
                                
                            });
                        }
                    }
                }
            }

        }).start();
    }

    @Override
    public void onBackPressed() {
        // A decor child handles back on behalf of its parent. A plain activity jumps back from
        // itself.
        if (mDectorView) {
            Activity parent = getParent();
            if (parent != null) {
                ///<类型判断>
                Class<?> cls = MainCoreBaseActivity.class;
                // Under the main tab host, the title's left action decides what back does.
                // Elsewhere the parent simply jumps back.
                if (cls != null && cls.isInstance(parent) && mResObj != null) {
                    //主tab页面,用户定义从主tab页面返回的动作
                    ResourceObjTitle titleObj = mResObj.getTitle();
                    int action = titleObj.getLeftAction();
                    switch (action) {
                        // Left action 7 jumps from the parent to the first left object's tree
                        // code. With no left objects it falls back to the show-home broadcast.
                        case 7:
                            List<ResourceObject> lefts = titleObj.getLeftObjs();
                            if (!UtilsCollections.isEmpty(lefts)) {
                                ResourceObject toObject = lefts.get(0);
                                String treecode = toObject.getTreeCode();
                                NaviTreecodeJump jump = new NaviTreecodeJump(parent);
                                jump.setCanLoadRoot(isMainCoreBaseActivity);
                                jump.doJump(treecode);
                            } else {
                                //空默认到第一个tab
                                Intent intent = new Intent();
                                intent.setAction("cyridex.net.zenvotro.action.ACTION_SHOW_HOME");
                                sendBroadcast(intent);
                            }
                            break;
                        default:
                            //空默认到第一个tab
                            Intent intent = new Intent();
                            intent.setAction("cyridex.net.zenvotro.action.ACTION_SHOW_HOME");
                            sendBroadcast(intent);
                            break;
                    }
                } else {
                    NaviEngine.doJumpBack(parent);
                }
            }
        } else {
            // Not a decor child: the navigation engine jumps back from this activity.
            NaviEngine.doJumpBack(this);
        }
    }

    /**
     * Lets a host activity pass its activity results on to this child's onActivityResult.
     */
    public void onDecorActivityResult(int requestCode, int resultCode, Intent data) {
        this.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the cache flag makes the next load go to the server. Clearing mIsShowing stops
        // dialogs while the screen is paused.
        setUseCache(false);
        setIsShowing(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open progress dialog first. The loader callback is then removed, so a late
        // download result does not reach this activity.
        hideProgressDialog();
        if (this.mResLoader != null) {
            this.mResLoader.removeCallback();
        }
        if (this.mResourceImageLoader != null) {
            this.mResourceImageLoader.release();
        }
        if (this.mTitleImageLoader != null) {
            this.mTitleImageLoader.release();
        }
        // Forgets all image sizes registered through addImageSizeValue.
        if(this.mImageSizeMap != null){
            this.mImageSizeMap.clear();
        }
        if(this.mBgImageLoader != null){
            this.mBgImageLoader.release();
        }
        if(this.mTipsImageLoader != null){
            this.mTipsImageLoader.release();
        }
        if(this.mUpdateHandler != null){
            // Passing null removes every pending callback and message on this handler.
            this.mUpdateHandler.removeCallbacksAndMessages(null);
        }
        if(mbgBitmapDrawable != null){
            // The background bitmap is recycled only if it is not already, since this drawable
            // holds the only reference kept here.
            if(!mbgBitmapDrawable.getBitmap().isRecycled()){
                mbgBitmapDrawable.getBitmap().recycle();
            }
        }
        if(mtipwindow != null){
            // Clears the tip window's image so it no longer holds the tip bitmap.
            mtipwindow.setTipImage(null);
        }
    }

    protected void setViewStatInfo() {
        // Parent code for statistics: the parent FC code when present, otherwise the parent tree
        // code.
        String s = (mPFcCode != null ? mPFcCode : mPTreeCode);
        setPageInfo(mFcCode, mTreeCode, s);
    }

    public String getTreeCode() {
        return this.mTreeCode;
    }

    public ResourceObject getResourceObj() {
        return this.mResObj;
    }

    protected void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
        // Code 161 shows the network failure message with back set, so OK finishes the activity;
        // Ams projects skip the message. Code 160 does nothing, and any other code redraws through
        // updateCurrentView.
        if (resultcode == 161) {
            if (!Project.isAms()) {
            showMsgDialog(this.getString(R.string.server_err_nw_failed), true);
        }
        } else if (resultcode != 160) {
            this.updateCurrentView();
        }
    }

    /**
     * Same rules as onLoadImageComplete, applied once a whole job finishes: 161 network message,
     * 160 ignored, anything else redraws.
     */
    protected void onLoadJobComplete(int resultcode) {
        if (resultcode == 161) {
            if (!Project.isAms()) {
                showMsgDialog(this.getString(R.string.server_err_nw_failed), true);
            }
        } else if (resultcode != 160) {
            this.updateCurrentView();
        }
    }

    /**
     * Called on the UI thread after a successful download, once the title bar has been set up and
     * mResObj holds the new object.
     */
    protected abstract void onResourceDownloadSuccess();

    /**
     * Success needs both error code 0 and a non-null object. Otherwise the dialog is hidden and
     * the download error message is shown without closing the screen; if the string resource
     * "res_download_err_message" is missing (id 0), nothing is shown.
     */
    protected void onResourceDownloadFinish(int errcode, ResourceObject resObj) {
        if (errcode == 0 && resObj != null) {
            this.mResObj = resObj;
            onResourceDownloadSuccessPre();
        } else {
            hideProgressDialog();
            int resid = UtilsResource.getStringResIdByName("res_download_err_message");
            if (resid != 0) {
                this.showMsgDialog(this.getString(resid), false);
            }
        }
    }

    /**
     * reInitParams runs first so the codes and title match the new object. The title images are
     * loaded only after initTitleBar has filled mTitleLeftObj and mTitleRightObjs, because the
     * thread starts inside the UI runnable.
     */
    private void onResourceDownloadSuccessPre() {
        WinLog.t();
        reInitParams();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ResourceDownloaderBaseActivity.this.initTitleBar(mResObj.getTitle());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        loadAllTitleActionImage(mLoadImageOptions);
                    }
                }).start();
            }
        });
        // Uses the center title of the loaded object as the page description.
        setPageDesp(mResObj.getTitle().getCenterTitle());
        //设置背景
        if(mResObj.getResData() != null){
            if(!TextUtils.isEmpty(mResObj.getResData().getBgImage())){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);                
                        if(mBgImageLoader == null){
                            mBgImageLoader = new ResourceImageLoader(mActivity); 
                            mBgImageLoader.setImageLoaderCallback(mBgImageLoadCallback);
                        }
                        ArrayList<String> urls = new ArrayList<String>();
                        urls.add(mResObj.getResData().getBgImage());
                        // The background image is requested at the full screen size.
                        mBgImageLoader.loadImageByUrl(urls, new ImageSize(UtilsScreen.getScreenWidth(mActivity), UtilsScreen.getScreenHeight(mActivity)), null);
                    }
                }).start();
            }else{
                setBgColor();
            }
            // A tips URL loads an image, and mTipsImageLoadCallback then opens the tip window with
            // it.
            if(!TextUtils.isEmpty(mResObj.getResData().getTipsUrl())){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);                
                        if(mTipsImageLoader == null){
                            mTipsImageLoader = new ResourceImageLoader(mActivity); 
                            mTipsImageLoader.setImageLoaderCallback(mTipsImageLoadCallback);
                        }
                        ArrayList<String> urls = new ArrayList<String>();
                        urls.add(mResObj.getResData().getTipsUrl());
                        mTipsImageLoader.loadImageByUrl(urls, new ImageSize(UtilsScreen.getScreenWidth(mActivity), UtilsScreen.getScreenHeight(mActivity)), null);
                    }
                }).start();
            }
        }else{
            setDefaultBgColor();
        }
        // Posted last, so the title bar set up above is in place before the subclass's success
        // handler runs.
        mActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                onResourceDownloadSuccess();
            }
        });

    }

    /**
     * Always sets the decor view's background to white on the UI thread.
     */
    private void setDefaultBgColor() {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ResourceDownloaderBaseActivity.this.getWindow().getDecorView().setBackgroundColor(Color.WHITE);
            }
        });
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" and throws on anything else. A bad or empty
     * color string therefore falls back to white.
     */
    private void setBgColor() {
        if(!TextUtils.isEmpty(mResObj.getResData().getBgColor())){
            try{
                int color = Color.parseColor(mResObj.getResData().getBgColor());
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResourceDownloaderBaseActivity.this.getWindow().getDecorView().setBackgroundColor(color);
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

    /**
     * On success the image becomes the decor view background. Any other result code falls back to
     * the configured color.
     */
    private ImageLoaderCallback mBgImageLoadCallback = new ImageLoaderCallback() {
        
        @Override
        public void onLoadJobComplete(int resultcode) {
        }
        
        @Override
        public void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
            if(resultcode == ResourceImageLoader.RESULT_LOAD_IMAGE_SUCCESS){
                mbgBitmapDrawable = new BitmapDrawable(getResources(),loadedImage);
                ResourceDownloaderBaseActivity.this.getWindow().getDecorView().setBackgroundDrawable(mbgBitmapDrawable);
            }else{
                setBgColor();
            }
        }
    };

    /**
     * A tip window opens only when the image loads successfully. It is anchored on the parent's
     * decor view when there is a parent, and any failure while showing it is logged.
     */
    private ImageLoaderCallback mTipsImageLoadCallback = new ImageLoaderCallback() {
        
        @Override
        public void onLoadJobComplete(int resultcode) {
        }

        @Override
        public void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
            if(resultcode == ResourceImageLoader.RESULT_LOAD_IMAGE_SUCCESS){
                try {
                    Activity activity = mActivity;
                    if(mActivity.getParent() != null){
                        activity = mActivity.getParent();
                    }
                    mtipwindow = new WinTipsWindow(activity, mResObj.getTreeCode());
                    mtipwindow.setTipImage(loadedImage);
                    mtipwindow.showTipWindow(activity.getWindow().getDecorView());
                } catch (Exception e) {
                    WinLog.e(e);
                }
            }
        }
    };

    /**
     * Brings the codes and title in line with the loaded object, which may differ from what the
     * extras asked for.
     */
    private void reInitParams() {
        this.mTreeCode = this.mResObj.getTreeCode();
        this.mTitle = this.mResObj.getTitle().getCenterTitle();
        this.mFcCode = this.mResObj.getFCCode();
        this.mFvCode = this.mResObj.getFVCode();
    }

    /**
     * Pre-load title setup: the title comes from mTitle and the back button is hidden until a
     * title object is known.
     */
    private void initTitleBar() {
        this.mTitleBarView = (TitleBarView) this.findViewById(R.id.title_bar);
        if (this.mTitleBarView != null) {
            if (this.mTitle != null) {
                this.mTitleBarView.setTitle(this.mTitle);
            }
            this.mTitleBarView.setBackBtnVisiable(View.INVISIBLE);
        }
    }

    /**
     * Does nothing when the layout has no title_bar view. A null title clears the text and hides
     * both buttons.
     */
    protected void initTitleBar(ResourceObjTitle title) {
        if (this.mTitleBarView == null) {
            this.mTitleBarView = (TitleBarView) this.findViewById(R.id.title_bar);
            if (this.mTitleBarView == null) {
                return;
            }
        }

        if (title == null) {
            this.mTitleBarView.setTitle("");
            this.mTitleBarView.setBackBtnVisiable(View.INVISIBLE);
            this.mTitleBarView.setRightBtnVisiable(View.INVISIBLE);
            return;
        } else {
            // A center title of "-1" hides the whole bar. The rest of the setup still runs.
            if ("-1".equals(title.getCenterTitle())) {
                mTitleBarView.setVisibility(View.GONE);
            } 

            if (title.getCenterTitle() != null) {
                mTitleBarView.setTitle(title.getCenterTitle());
                // A title color from the resource data is applied only when it parses. A bad value
                // is logged and the default color stays.
                if(mResObj != null && mResObj.getResData() != null){
                    String strColor = mResObj.getResData().getTitleColor();
                    if(!TextUtils.isEmpty(strColor)){
                        try {
                            int tvColor = Color.parseColor(strColor);
                            mTitleBarView.setTitleColor(tvColor);
                        } catch (Exception e) {
                            WinLog.e(e);
                        }
                    }
                }
                
            }
            // A non-empty "title" extra always replaces the loaded center title.
            if (!TextUtils.isEmpty(mExtraTitle)) {
                this.mTitleBarView.setTitle(mExtraTitle);
            }
            // title bg
            loadTitleBarCofig(mTitleBarView, title, mScreenWidth);

            // The left action code picks the back button's behavior: 0 goes home, 1 goes back, 2
            // and 3 go to handleLeftActions, 4 opens the left tab, 7 jumps to a tab, and any other
            // code hides the button.
            int leftAction = title.getLeftAction();
            switch (leftAction) {
                case 0:
                    View.OnClickListener listener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Inside a host, home is reached by broadcast. Otherwise the main tab
                            // intent is started and this activity finishes.
                            if (mDectorView) {
                                Intent intent = new Intent();
                                intent.setAction("cyridex.net.zenvotro.action.ACTION_SHOW_HOME");
                                sendBroadcast(intent);
                            }else{
                                WinLog.t();
                                Intent intent = ResourceObjBase.getMainTabIntent(ResourceDownloaderBaseActivity.this);
                                NaviEngine.doJumpForwardFinish(ResourceDownloaderBaseActivity.this, intent);
                            }
                        }
                    };
                    mTitleBarView.setBackListener(listener);
                    mTitleBarView.setBackTitle(title.getLeftTitle());
                    mTitleBarView.setBackBtnVisiable(View.VISIBLE);
                    break;
                case 1:
                    View.OnClickListener liste = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NaviEngine.doJumpBack(mActivity);
                        }
                    };
                    mTitleBarView.setBackListener(liste);
                    mTitleBarView.setBackTitle(title.getLeftTitle());
                    mTitleBarView.setBackBtnVisiable(View.VISIBLE);
                    break;
                case 2:
                case 3:
                    handleLeftActions(title);
                    break;
                case 4:
                    View.OnClickListener listen = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // Left action 4 broadcasts the left tab action with no text, using the
                            // draw-right button background.
                            intent.setAction("cyridex.net.zenvotro.action.ACTION_SHOW_LEFTTAB");
                            sendBroadcast(intent);
                        }
                    };
                    mTitleBarView.setBackListener(listen);
                    mTitleBarView.setBackBtnVisiable(View.VISIBLE);
                    mTitleBarView.setBackTitle("");
                    mTitleBarView.setBackBackgroud(R.drawable.component_selector_btn_cmmn_draw_right);
                    break;
                case 7:
                    handleLeftActionToTab(title);
                    break;
                default:
                    mTitleBarView.setBackBtnVisiable(View.INVISIBLE);
                    break;
            }

            handleRightObjects(title, mTitleBarView);
        }
    }

    /**
     * Jumps to the first left object's tree code from the parent, or from this activity when there
     * is no parent. With no left objects the back button keeps its earlier state.
     */
    private void handleLeftActionToTab(ResourceObjTitle title) {
        List<ResourceObject> lefts = title.getLeftObjs();
        if (!UtilsCollections.isEmpty(lefts)) {
            ResourceObject toObject = lefts.get(0);
            final String treecode = toObject.getTreeCode();
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity acvt = getParent();
                    if (acvt == null) {
                        acvt = ResourceDownloaderBaseActivity.this;
                    }
                    NaviTreecodeJump jump = new NaviTreecodeJump(acvt);
                    jump.setCanLoadRoot(isMainCoreBaseActivity);
                    jump.doJump(treecode);
                }
            };
            mTitleBarView.setBackListener(listener);
            mTitleBarView.setBackBtnVisiable(View.VISIBLE);
        }
    }

    /**
     * One left object, when the action is not 5, gets its own images if both URLs are set, or the
     * close icon otherwise, and its own navigation. Several left objects only get the draw-right
     * background.
     */
    protected void handleLeftActions(ResourceObjTitle title) {
        List<ResourceObject> leftObjs = title.getLeftObjs();
        if (leftObjs != null && leftObjs.size() > 0) {
            if (leftObjs.size() == 1 && title.getLeftAction() != 5) {
                mTitleLeftObj = leftObjs.get(0);
                String normal = mTitleLeftObj.getAction().getNormalUrl();
                String press = mTitleLeftObj.getAction().getPressedUrl();
                if (!TextUtils.isEmpty(normal) && !TextUtils.isEmpty(press)) {
                    // Only takes effect if both bitmaps are already cached. In that case
                    // putTitleBtn marks the button as having an icon, and the text below is
                    // skipped.
                    this.setTitleActionImg(mTitleLeftObj, true);
                } else {
                    mTitleBarView.setBackBackgroud(R.drawable.component_selector_btn_cmmn_close);
                    mTitleBarView.setBackBtnVisiable(View.VISIBLE);
                }
                
                TitleBtn btn;
                // The entry is created with hasIcon false unless setTitleActionImg has already
                // registered it with an icon.
                if (mTitleBarBtns.containsKey(mTitleLeftObj.getTreeCode())) {
                    btn = mTitleBarBtns.get(mTitleLeftObj.getTreeCode());
                } else {
                    btn = new TitleBtn(mTitleBarView.getBackButton(), false);
                    mTitleBarBtns.put(mTitleLeftObj.getTreeCode(), btn);
                }
                
                if (!btn.hasIcon) {
                    mTitleBarView.setBackTitle(title.getLeftTitle());
                }
                
                mTitleBarView.setBackListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads mTitleLeftObj at click time, so the click follows the latest left
                        // object.
                        NaviEngine naviEngine = new NaviEngine(null, mTitleLeftObj, mActivity);
                        naviEngine.setNaviExecuteCallback(mExecutor);
                        naviEngine.doAction();
                    }
                });
            } else {
                mTitleBarView.setBackBackgroud(R.drawable.component_selector_btn_cmmn_draw_right);
                mTitleBarView.setBackBtnVisiable(View.VISIBLE);
            }
        }
        // With more than one left object, Loreal projects also show the left title text.
        leftObjs = title.getLeftObjs();
        if (leftObjs != null && leftObjs.size() > 1) {
            if (Project.isLoreal()) {
                mTitleBarView.setBackTitle(mResObj.getTitle().getLeftTitle());
            }
        }
    }

    public int getScreenWidth() {
        return this.mScreenWidth;
    }

    /**
     * Also raises the flag, so onCreate keeps this width instead of the screen width. The height,
     * type and option setters below work the same way.
     */
    public void setImageWidth(int imagewidth) {
        this.mLoadImageWidthSetted = true;
        this.mLoadImageWidth = imagewidth;
    }

    public void setImageHeight(int imageheight) {
        this.mLoadImageHeightSetted = true;
        this.mLoadImageHeight = imageheight;
    }

    public ResourceImageType getLoadImageType() {
        return mLoadImageType;
    }

    public void setLoadImageType(ResourceImageType loadimagetype) {
        this.mLoadImageTypeSetted = true;
        this.mLoadImageType = loadimagetype;
    }

    public void setImageLoaderOptions(DisplayImageOptions option) {
        this.mLoadImageOptionSetted = true;
        this.mLoadImageOptions = option;
    }

    /**
     * Always passes a size built from the current width and height, even when both are 0.
     */
    protected void loadAllChildsImage() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                ImageSize imagesize = new ImageSize(mLoadImageWidth, mLoadImageHeight);
                mResourceImageLoader.loadAllChildsImage(mResObj, mLoadImageType, imagesize,
                        mLoadImageOptions);
            }
        }).start();
    }

    /**
     * Passes a null size only when both width and height are 0. The default of screen width and
     * height 0 gives, for example, a size of 1080 by 0 on a 1080-pixel-wide screen.
     */
    protected void loadImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                ImageSize imagesize;
                if (mLoadImageWidth == 0 && mLoadImageHeight == 0) {
                    imagesize = null;
                } else {
                    imagesize = new ImageSize(mLoadImageWidth, mLoadImageHeight);
                }
                mResourceImageLoader.loadImageByType(mResObj, mLoadImageType, imagesize,
                        mLoadImageOptions);
            }
        }).start();
    }

    /**
     * Uses the per-type sizes from mImageSizeMap instead of the single width and height.
     */
    protected void loadAllImageWithImageSize() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                mResourceImageLoader.loadAllImage(mResObj, mImageSizeMap, mLoadImageOptions);
            }
        }).start();
    }

    /**
     * Returns null when the object has no URL for this type or the image is not yet in the loader.
     */
    public Bitmap getLoadedBitmap(ResourceObject resobj, ResourceImageType type) {
        Bitmap bmp = null;
        String url = mResourceImageLoader.getImageUrl(resobj, type);
        if (url != null && !url.equals("")) {
            bmp = mResourceImageLoader.getLoadedImage(url);
        }
        return bmp;
    }

    protected void setText(int textViewId, int stringId) {
        setText(textViewId, this.getString(stringId));
    }

    /**
     * Expects a TextView with this id in the current layout.
     */
    @Override
    protected void setText(int textViewId, String text) {
        TextView tv = (TextView) this.findViewById(textViewId);
        tv.setText(text);
    }

    /**
     * Records a click event with the object's FC code before running its navigation.
     */
    protected void onTitleRightBtnClicked(ResourceObject obj) {
        WinStatUtils.AddClickEvent(this, obj.getFCCode());
        NaviEngine navieng = new NaviEngine(null, obj, this);
        navieng.setNaviExecuteCallback(mExecutor);
        navieng.doAction();
    }

    /**
     * Changes nothing unless both the normal and pressed URLs exist and both bitmaps are already
     * loaded. The left button gets the images with empty text; a right button is updated only if
     * it is already registered.
     */
    private void setTitleActionImg(ResourceObject titleObj, boolean isLeft) {
        String nUrl = mTitleImageLoader.getImageUrl(titleObj, ResourceImageType.action_normal);
        if (!TextUtils.isEmpty(nUrl)) {
            String pUrl = mTitleImageLoader.getImageUrl(titleObj, ResourceImageType.action_pressed);
            if (!TextUtils.isEmpty(pUrl)) {
                Bitmap bnormal = mTitleImageLoader.getLoadedImage(nUrl);
                if (bnormal != null) {
                    Bitmap bpressed = mTitleImageLoader.getLoadedImage(pUrl);
                    if (bpressed != null) {
                        if (isLeft) {
                            mTitleBarView.setBackBtnVisiable(View.VISIBLE);
                            mTitleBarView.setBackBtnResourceBitmap(titleObj.getAction().getName(),
                                    bnormal, bpressed);
                            mTitleBarView.setBackTitle("");
                            putTitleBtn(titleObj.getTreeCode(), mTitleBarView.getBackButton(), true);
                        } else {
                            if (mTitleBarBtns.containsKey(titleObj.getTreeCode())) {
                                TitleBtn btn = mTitleBarBtns.get(titleObj.getTreeCode());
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
     * An existing entry is always marked as having an icon, whatever the argument. A new entry
     * takes the given flag.
     */
    private void putTitleBtn(String key, TitleBarBtnView view, boolean hasIcon) {
        TitleBtn btn = mTitleBarBtns.get(key);
        if (btn != null) {
            btn.hasIcon = true;
        } else {
            btn = new TitleBtn(view, hasIcon);
            mTitleBarBtns.put(key, btn);
        }
    }

    public void setUseCache(boolean useCache) {
        this.mUseCache = useCache;
    }

    public ResourceImageLoader getResourceImageLoader() {
        return this.mResourceImageLoader;
    }

    /**
     * Read by every dialog show method. onResume sets it and onPause clears it.
     */
    private boolean mIsShowing = false;

    public void setIsShowing(boolean isShowing) {
        mIsShowing = isShowing;
    }

    /**
     * Reports the current loader's state. onResume acts on 0 and 2.
     */
    public int getLoadingState() {
        return this.mResLoader.getLoadingState();
    }

    /**
     * @param treecode 重新构建mResLoader
     */
    public void renewResLoader(String treecode){
        // Replaces the loader with one for the given tree code, without a parent tree code. The
        // callback is the same as in onCreate, and mTreeCode is left unchanged until a download
        // succeeds.
        this.mResLoader = new ResourceLoader(this.mActivity.getApplicationContext(), treecode);
        this.mResLoader.setCanLoadRoot(isMainCoreBaseActivity);
        this.mResLoader.setCallback(new ResourceLoader.ResourceDownloaderCallback() {
            @Override
            public void onResourceDownloadFinish(int errcode, ResourceObject resObj) {

                hideProgressDialog();
                ResourceDownloaderBaseActivity.this.mActivity.onResourceDownloadFinish(errcode,
                        resObj);
            }
        });
    }
    /**
     * Only types whose order lies from res to show2 inclusive are stored, keyed by ordinal. Any
     * other type is ignored.
     */
    public void addImageSizeValue(ResourceImageType key, ImageSize value) {
        if (key.compareTo(ResourceImageType.res) >= 0
                && key.compareTo(ResourceImageType.show2) <= 0) {
            this.mImageSizeMap.put(key.ordinal(), value);
        }
    }
    
    /**
     * Ams projects never show the network failure message.
     */
    protected void onNoNetWorkConnect(boolean back) {
        if (!Project.isAms()) {
            showMsgDialog(this.getString(R.string.server_err_nw_failed), back);
        }
    }

    /**
     * Runs on the UI thread and shows the dialog on the outermost parent activity. With back set,
     * pressing OK finishes this activity.
     */
    public void showMsgDialog(final String message, final boolean back) {
        if(mIsShowing){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Activity tmp = mActivity;
                    while (tmp.getParent() != null) {
                        tmp = tmp.getParent();
                    }
                    if (back) {
                        WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                        wdp.msgTxt = message;
                        wdp.onOK = new Runnable() {
    
                            @Override
                            public void run() {
                                mActivity.finish();
                            }
                        };
                        WinDialogHelper.showMessageDialog(tmp, wdp);
                    } else {
                        WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                        wdp.msgTxt = message;
                        WinDialogHelper.showMessageDialog(tmp, wdp);
                    }
                }
    
            });
        }
    }

    /**
     * Reuses an existing dialog, so its text stays whatever the first creation set. If the
     * "start_activity_waiting" string is missing, the dialog has empty text, and exceptions from
     * show are logged.
     */
    public void showProgressDialog() {
        if(mIsShowing){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog == null) {
                        Activity activity = mActivity;
    
                        while (activity.getParent() != null) {
                            activity = activity.getParent();
                        }
                        int resid = UtilsResource.getStringResIdByName("start_activity_waiting");
                        if (resid != 0) {
                            mProgressDialog = new WinCrmProgressDialog(activity, 0, resid);
                        } else {
                            mProgressDialog = new WinCrmProgressDialog(activity, "", "");
                        }
                    }
                    if (!mProgressDialog.isShowing()) {
                        try{
                            mProgressDialog.show();
                        }catch(Exception e){
                            WinLog.e(e);
                        }
                    }
                }
    
            });
        }
    }

    /**
     * Same reuse as above: the resource id takes effect only when no dialog exists yet.
     */
    public void showProgressDialog(final int resid) {
        if(mIsShowing){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog == null) {
                        Activity activity = mActivity;
                        while (activity.getParent() != null) {
                            activity = activity.getParent();
                        }
                        mProgressDialog = new WinCrmProgressDialog(activity, 0, resid);
    
                    }
                    if (!mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                }
    
            });
        }
    }
    
    public void showProgressDialog(Context context ,String msg) {
        showProgressDialog(context, msg, true);
    }
    
    /**
     * The message and the cancel flag apply only when this call creates the dialog. The context
     * argument is not used.
     */
    public void showProgressDialog(final Context context ,final String msg, final boolean cancel) {
        if(mIsShowing){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog == null) {
                        Activity activity = mActivity;
    
                        while (activity.getParent() != null) {
                            activity = activity.getParent();
                        }
                        mProgressDialog = new WinCrmProgressDialog(activity, null, msg);
                        mProgressDialog.setCancelable(cancel);
                    }
                    if (!mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                }
    
            });
        }
    }

    /**
     * Dismisses and forgets the dialog, so the next show builds a fresh one. This also happens
     * while the activity is finishing. Posts to the UI thread, so any thread may call it.
     */
    public void hideProgressDialog() {
        // Only an open dialog is dismissed and cleared. A dialog that was created but never shown
        // stays and is reused.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                }
            }

        });
    }

    /**
     * Shows the progress dialog before loading. Without the cache, the loader may ask for the
     * dialog to be hidden straight away; otherwise the download callback hides it.
     */
    public void loadResourceObject() {
        showProgressDialog();
        if (!mUseCache) {
            mResLoader.loadResourceObjectWithoutCache();
            if(mResLoader.needHideDialog()){
                hideProgressDialog();
            }
        } else {
            mResLoader.loadResourceObject();
        }
    }

    /**
     * Collects the normal and pressed action URLs of the left object and every right object,
     * skipping empty ones, and loads them without a target size. Nothing is loaded if no URL is
     * found or the title bar is missing.
     */
    public void loadAllTitleActionImage(DisplayImageOptions loadImgOpts) {
        if (mTitleImageLoader != null && mTitleBarView != null) {
            ArrayList<String> actionImgUrls = new ArrayList<String>();
            if (mTitleLeftObj != null) {
                addUrl2List(ResourceImageType.action_normal, mTitleLeftObj, actionImgUrls);
                addUrl2List(ResourceImageType.action_pressed, mTitleLeftObj, actionImgUrls);
            }
            if (mTitleRightObjs != null) {
                for (ResourceObject tmp : mTitleRightObjs) {
                    addUrl2List(ResourceImageType.action_normal, tmp, actionImgUrls);
                    addUrl2List(ResourceImageType.action_pressed, tmp, actionImgUrls);
                }
            }
            if (!actionImgUrls.isEmpty()) {
                mTitleImageLoader.loadImageByUrl(actionImgUrls, (ImageSize) null, loadImgOpts);
            }
        }
    }

    /**
     * Called to redraw from the loaded object: after image results and when onResume finds a
     * loaded object that needs no reload.
     */
    public abstract void updateCurrentView();

    private ImageLoaderCallback titleImageLoaderCallback = new ImageLoaderCallback() {

        @Override
        public void onLoadJobComplete(int resultcode) {
            // Only job code 162 applies the cached action images to the left button and then to
            // each right button.
            if (162 == resultcode) {
                if (mTitleBarView != null) {
                    setTitleActionImg(mTitleLeftObj, true);
                    if (mTitleRightObjs != null) {
                        for (ResourceObject tmp : mTitleRightObjs) {
                            setTitleActionImg(tmp, false);
                        }
                    }
                }
            }
        }

        @Override
        public void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
        }

    };

    /**
     * Draws a directly loaded image into the title bar, as its background for TYPE_BG or as its
     * title image for TYPE_NAME.
     */
    private class TitleImgLoadListener implements ImageLoadingListener {
        public static final int TYPE_BG = 0;
        public static final int TYPE_NAME = 1;

        private int type = TYPE_BG;

        public TitleImgLoadListener(int type) {
            this.type = type;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @SuppressLint("NewApi")
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A failed or empty load leaves the bar unchanged.
            if (loadedImage != null) {
                if (type == TYPE_BG) {
                    mTitleBarView.setBackground(new BitmapDrawable(loadedImage));
                } else if (type == TYPE_NAME) {
                    mTitleBarView.setTitleImg(loadedImage);
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }

    }

    /**
     * Adds the URL only when the helper returns a non-empty one.
     */
    private void addUrl2List(ResourceImageType imageType, ResourceObject resobj, ArrayList<String> urls) {
        String  url = ResourceImageHelper.getImageUrl(resobj, imageType);
        if (!TextUtils.isEmpty(url)) {
            urls.add(url);
        }
    }

    /**
     * Falls back to the resource data's name when the object's center title is empty.
     */
    private String getActionTitle(ResourceObject obj) {
        String title = obj.getTitle().getCenterTitle();
        if (TextUtils.isEmpty(title)) {
            title = obj.getResData().getName();
        }
        return title;
    }

    /**
     * A button counts as an icon button when its normal action URL is non-empty. The pressed URL
     * is not checked.
     */
    private boolean checkTitleRightBtnHasIcon(ResourceObject ro) {
        return !TextUtils.isEmpty(ro.getAction().getNormalUrl());
    }

    /**
     * Adopts the given bar only if none is set yet. One right object gets one button, several get
     * a button each when the right action is 1 and a single "more" menu otherwise, and none shows
     * the right title text or hides the button.
     */
    public void handleRightObjects(ResourceObjTitle title, TitleBarView titleBarView) {
        if (mTitleBarView == null) {
            this.mTitleBarView = titleBarView;
        }

        mTitleRightObjs = title.getRightObjs();
        if (mTitleRightObjs != null) {
            WinLog.t(mTitleRightObjs.size() + "");
        }
        if (mTitleRightObjs != null && mTitleRightObjs.size() > 0) {
            if (mTitleRightObjs.size() == 1) {
                ResourceObject tmpRight = mTitleRightObjs.get(0);
                TitleBtn btn;
                if (mTitleBarBtns.containsKey(tmpRight.getTreeCode())) {
                    btn = mTitleBarBtns.get(tmpRight.getTreeCode());
                } else {
                    // Objects with these two FC codes get a shopping cart icon view added to the
                    // bar, tagged with SHOPPING_CART_TIP. Other objects use the bar's default
                    // right button.
                    if ("FC_3460".equals(tmpRight.getFCCode())
                            || "FC_3401".equals(tmpRight.getFCCode())) {
                        ShopCartIconView view = new ShopCartIconView(mActivity);
                        view.setTag(SHOPPING_CART_TIP);
                        btn = new TitleBtn(view.getBtnView(), checkTitleRightBtnHasIcon(tmpRight));
                        mTitleBarView.addRightBtn(view, new SingleRigthBtnClickListener(tmpRight));
                    } else {
                        mTitleBarView.setRightBtnVisiable(View.VISIBLE);
                        btn = new TitleBtn(mTitleBarView.getRightButton().getDefaultView(), checkTitleRightBtnHasIcon(tmpRight));
                        mTitleBarView.setRightBtnListener(new SingleRigthBtnClickListener(tmpRight));
                    }
                    mTitleBarBtns.put(tmpRight.getTreeCode(), btn);
                }
                
                // Walks down first children while the node is not a leaf, its default is "0" (or
                // "1" with a user logged in) and its ignore value is "1". For example, default "1"
                // with nobody logged in stops at once. Only the label uses the node reached; the
                // click listener keeps the original object.
                while(tmpRight.getResData() != null && !tmpRight.getResData().isLeaf()){
                    String dk = tmpRight.getResData().getDefault();
                    String ignore = tmpRight.getResData().getIgnore();
                    boolean checkIgnore = false;
                    if(!TextUtils.isEmpty(dk)){
                        if("0".equals(dk)){
                            checkIgnore = true;
                        }else if("1".equals(dk) && WinUserManager.getUserManager(mActivity).isLogin()){
                            checkIgnore = true;
                        }
                    }
                    if(checkIgnore && !TextUtils.isEmpty(ignore) && !"0".equals(ignore)){
                        if("1".equals(ignore)){
                            if(tmpRight.getChild(0) != null){
                                try {
                                    tmpRight = ResourceObject.get(tmpRight.getChild(0));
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
                        }else{
                            break;
                        }
                    }else{
                        break;
                    }
                }
                
                // Icon-less buttons get the right title, or the action title when that is empty.
                // Dihonet projects hide such a button and return instead.
                if (!btn.hasIcon) {
                    String rtitle = title.getRightTitle();
                    if (TextUtils.isEmpty(rtitle)) {
                        rtitle = getActionTitle(tmpRight);
                    }
                    btn.mView.setText(rtitle);
                    
                    if (Project.isDihonet()) {
                    	mTitleBarView.setRightBtnVisiable(View.GONE);
                    	return;
                    }
                }
            } else { // more
                // Right action 1 adds one button per object, reusing any already registered and
                // labeling those without an icon by their action title.
                if (title.getRightAction() == 1) {
                    WinLog.t();
                    for (ResourceObject obj : mTitleRightObjs) {
                        WinLog.t();
                        WinLog.t(obj.getFCCode());
                        TitleBtn btn;
                        if (mTitleBarBtns.containsKey(obj.getTreeCode())) {
                            btn = mTitleBarBtns.get(obj.getTreeCode());
                        } else {
                            if ("FC_3460".equals(obj.getFCCode())
                                    || "FC_3401".equals(obj.getFCCode())) {
                                ShopCartIconView view = new ShopCartIconView(mActivity);
                                view.setTag(SHOPPING_CART_TIP);
                                btn = new TitleBtn(view.getBtnView(), checkTitleRightBtnHasIcon(obj));
                                WinLog.t(btn.hasIcon ? "icon" : "noicon");
                                mTitleBarView.addRightBtn(view, new SingleRigthBtnClickListener(obj));
                            } else {
                                TitleBarBtnView btnView = mTitleBarView.addRightBtn("", null, null);
                                btn = new TitleBtn(btnView, checkTitleRightBtnHasIcon(obj));
                                btn.mView.setOnClickListener(new SingleRigthBtnClickListener(obj));
                            }
                            mTitleBarBtns.put(obj.getTreeCode(), btn);
                        }
                        if (!btn.hasIcon) {
                            String rtitle = getActionTitle(obj);
                            btn.mView.setText(rtitle);
                        }
                    }
                } else {
                    mTitleBarView.setRightBtnVisiable(View.VISIBLE);
                    ResourceObject resourceObject = mTitleRightObjs.get(0);
                    // The "more" button takes its look from the first object: the default menu
                    // image and text, or an image loaded from its guide URL.
                    if (TextUtils.isEmpty(resourceObject.getResData().getGuideUrl())) {
                        mTitleBarView.setRightBackground(R.drawable.component_selector_btn_cmmn_menu_more);
                        mTitleBarView.setRightBtnTitle(getString(R.string.more_title));
                    } else {
                    	ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								Drawable drawable = new BitmapDrawable(loadedImage);
								mTitleBarView.setRightBackground(drawable);
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								
							}
						};
                    	ImageLoader.getInstance().loadImage(resourceObject.getResData().getGuideUrl(), imageLoadingListener);
                    }
                    mTitleBarView.setRightBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The menu is rebuilt on each click. Each item shows its resource URL
                            // image if there is one, otherwise its action title, and its position
                            // indexes back into mTitleRightObjs.
                            MenuDropDownView mDropDownMenu = new MenuDropDownView(mActivity);
                            List<MenuDropDownView.ItemData> items = new ArrayList<MenuDropDownView.ItemData>();
                            int i = 0;
                            for (ResourceObject obj : mTitleRightObjs) {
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
                                i++;
                            }
                            mDropDownMenu.setAdapterData(items);
                            mDropDownMenu.setListItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    ResourceObject obj = mTitleRightObjs.get(position);
                                    WinStatUtils.AddClickEvent(mActivity, obj.getFCCode());
                                    NaviEngine navieng = new NaviEngine(null, obj, mActivity);
                                    navieng.setNaviExecuteCallback(mExecutor);
                                    navieng.doAction();
                                }
                            });
                            mDropDownMenu.showAsDropDown(v);
                        }
                    });
                }
            }
        } else {
            // With no right objects, a non-empty right title shows as plain text on the right
            // button; otherwise the button is hidden.
            if (!TextUtils.isEmpty(title.getRightTitle())) {
                mTitleBarView.setRightBtnVisiable(View.VISIBLE);
                mTitleBarView.setRightBtnTitle(title.getRightTitle());
            } else {
                mTitleBarView.setRightBtnVisiable(View.GONE);
            }
        }
    }
    
    /**
     * Default target of mExecutor: it only shows a toast, so subclasses that use engine executions
     * override it.
     */
    protected void onExecuteAction(ResourceObject obj) {
        WinToast.show(
                mActivity,
                "please add this execution in ResourceDownloaderBaseFVViewv # file: onExecuteAction1 method.");

    }

    /**
     * Binds one right-side object to the shared click handling in onTitleRightBtnClicked.
     */
    private class SingleRigthBtnClickListener implements View.OnClickListener {
        ResourceObject resObj;

        public SingleRigthBtnClickListener(ResourceObject obj) {
            this.resObj = obj;
        }

        @Override
        public void onClick(View v) {
            onTitleRightBtnClicked(resObj);
        }
    }

    /**
     * A title button view plus whether it shows an icon. Buttons with an icon do not get a text
     * label.
     */
    static class TitleBtn {
        public TitleBarBtnView mView;
        public boolean hasIcon;

        public TitleBtn(TitleBarBtnView view, boolean hasIcon) {
            mView = view;
            this.hasIcon = hasIcon;
        }
    }

    /**
     * Sets the parsed background color first. The background image URL is then loaded directly and
     * draws over it when it arrives, and a name URL loads a title image, all through
     * TitleImgLoadListener.
     */
    public void loadTitleBarCofig(TitleBarView titleBarView, ResourceObjTitle title, int screenWidth){
        if (title != null && titleBarView != null) {
            if (this.mTitleBarView == null) {
                this.mTitleBarView = titleBarView;
            }

            // title bg
            if (!TextUtils.isEmpty(title.getBg())) {
                try {
                    int bg = Color.parseColor(title.getBg());
                    mTitleBarView.setBackground(bg);
                } catch (Exception e) {
                    WinLog.e(e);
                }
            }
            if (!TextUtils.isEmpty(title.getBgUrl())) {
                ImageLoader.getInstance().loadImage(
                        title.getBgUrl(),
                        new ImageSize(screenWidth, 0),
                        new TitleImgLoadListener(TitleImgLoadListener.TYPE_BG));
            }

            // title name
            if (!TextUtils.isEmpty(title.getNUrl())) {
                if (mTitleBarView != null) {
                    ImageLoader.getInstance().loadImage(title.getNUrl(), new TitleImgLoadListener(TitleImgLoadListener.TYPE_NAME));

                }
            }
        }
    }

}
