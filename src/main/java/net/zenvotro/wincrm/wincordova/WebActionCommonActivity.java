/*
 * Shows a web page in an activity, built on Cordova's WebView client. Once the resource object is
 * available, onResourceDownloadSuccess reads the page URL from the resource action, or from the
 * intent's "bundledata" bundle when that is empty. loadWebViewContent then appends user, random or
 * tree-code parameters and loads the result into the WinWebView. The inner client shows progress,
 * records a timing stat and shows or hides the close button by comparing each finished URL with
 * the first one. It also sends tel: and sms: links to system intents. Reloads from onResume,
 * onActivityResult and a tap after a 404 all go through reLoadUrl, which uses the shared reloadurl
 * and mDownLoadUrl fields. The back key and the title back button walk WebView history first,
 * unless ignoreWebViewWhenReturn was called.
 */
package net.zenvotro.wincrm.wincordova;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.io.Serializable;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.zenvotro.component.Project;
import net.zenvotro.component.common.MainCoreBaseActivity;
import net.zenvotro.component.common.MallConstants;
import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.resmgr.db.TreeCodeFavoriteRecord;
import net.zenvotro.component.resmgr.object.ResourceObjAction;
import net.zenvotro.component.resmgr.object.ResourceObjData;
import net.zenvotro.component.resmgr.object.ResourceObjTitle;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.WinDownloadProgress;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.TempData;
import net.zenvotro.winbase.download.DownloadManager;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.parser.model.DownloadItemModel;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.stat.event.WinStatEvent;
import net.zenvotro.winbase.utils.UtilsDate;
import net.zenvotro.winbase.utils.UtilsNetwork;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.frame.common.jsinterface.AysJavascriptInterface;
import net.zenvotro.wincrm.frame.contentshare.webcontent.WebContentManager;
import net.zenvotro.wincrm.frame.newsmsg.NewsManager;
import net.zenvotro.wincrm.frame.newsmsg.model.ArticleModel;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

/**
 * Cordova WebView Activity.
 */
@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class WebActionCommonActivity extends ResourceDownloaderBaseActivity implements CordovaInterface {

    /**
     * The Constant TAG.
     */
    private static final String TAG = WebActionCommonActivity.class.getSimpleName();

    // 重载请求
    private static final int REQUEST_RELOAD_CODE = 2;

    // 促销文章返回
    private static final int RESULT_PROMOTION_ARTICLE = 8;

    // Kitkat 用来判断是否Android 4.4及以上.
    private static final int VERSION_FPF = 19;

    // 当前Activity
    protected Activity mContext;

    // 用来加载传入url的WebView.
    protected WinWebView mWebView;

    // 是否在WebView的历史里回退
    private boolean isInWebViewBack;
    // Plugin registered through setActivityResultCallback. onActivityResult forwards a result to
    // it only when neither of the two request codes handled there matches.
    private CordovaPlugin mCordovaPlugin;

    // TitleBar 元素;
    private TitleBarView mTitlebar;

    // 新闻对象
    private ArticleModel mArticle;

    //  WebView的父容器Layout.
    private LinearLayout mWebViewHolder;

    // Shared manager obtained in onCreate. The download listener either restarts an existing
    // request for a URL or creates a new task for it.
    private DownloadManager mDownloadManager;

    // URL to load, taken from the resource action or from the intent's bundle. reLoadUrl always
    // loads this value, and the mall result path overwrites it.
    private String mDownLoadUrl;
    // Long description of the resource data, which initLocalUrl hands to the WebView as its local
    // URL.
    private String mLongDescript;
    // Set in onCreate only when the function code is "FC_7500". A local load skips the login
    // parameters and uses load mode 0 instead of 2.
    private boolean mIsLocal = false;
    // "1" lets ifShowCloseTv show the close button and "0" blocks it. The value comes from the
    // resource description or from a mall result extra.
    private String mIsShowClose;

    // Runs the delayed scroll posted in onPageFinished. onDestroy removes its pending callbacks so
    // the runnable never runs after teardown.
    private Handler mHandler = new Handler();
    // First WebView URL seen by the scroll logic in onPageFinished. Once a later finished page has
    // a different URL, mCanSmooth is cleared for the rest of the activity's life.
    private String mUrl = null;
    // While this stays true, onPageFinished schedules the scroll to the bottom of the content.
    private boolean mCanSmooth = true;

    // 非空时在onResume中重新加载
    private String mLoadAgain;
    private WinUserManager mUserManager;
    // Separate WebView used only to load the cookie URL. setAysCookie replaces it on each call,
    // and releaseOnDestroy destroys it.
    private WinWebView mCookieWebview;
    // Order id parsed from the text after "soid" in a navigated URL. It fills the pay URL loaded
    // when the JS interface responds.
    private String mSoid;

    // 增加标识，application内部使用true，外部使用false
    private boolean mReturnIgnoreWebView = false;

    // Mall 模块专用的变量.
    private String mDftCity, mDftCate;

    // 增加bool值获得刷新状态
    private boolean isReloaded = false;
    // URL of the first finished page. Later pages are compared with it to decide whether the close
    // button appears.
    private String firstUrl = "";
    // Static, so one value is shared by every instance of this activity. loadWebViewContent stores
    // each link here, and reLoadUrl does nothing while it is empty.
    private static String reloadurl;

    // 连接加载错误的时候，点击重新刷新.
    private boolean mLoadState_404 = false;
    // Tracks load errors reported by WinWebView so that the next touch release retries the load.
    private WinWebView.LoadStateListener loadStateListener = new WinWebView.LoadStateListener() {
        @Override
        public void loadStateError404() {
            mLoadState_404 = true;
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // Only an ACTION_UP after an error triggers a reload. reLoadUrl clears the flag, so
            // later touches are ignored until the next error.
            if (mLoadState_404) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    reLoadUrl();
                }
            }
        }
    };

    /*
     * (non-Javadoc)
     *
     * @see
     * net.zenvotro.component.common.ResourceDownloaderBaseActivity#onCreate
     * (android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除这一句后，会显示回退按钮，但是，无法取消回退按钮
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setContentView comes after requestWindowFeature because Android rejects window feature
        // requests once content has been set.
        setContentView(getContentViewId());
        mContext = this;
        if ("FC_7500".equals(mFcCode)) {
            mIsLocal = true;
        }

        mDownloadManager = DownloadManager.getDownLoadManager(getApplicationContext());


        mUserManager = WinUserManager.getUserManager(mContext);

        // Init all views.
        initView();

        // 初始化webview.
        initWebView();

        // Registers this activity with WebContentManager. onDestroy removes it again, and the
        // close button in ifShowCloseTv calls exitWebContent.
        addToCloseTask();
    }

    /**
     * 将当前activity加入WebContentManager
     */
    private void addToCloseTask() {
        WebContentManager.addActivity(mContext);
    }

    /**
     * Gets the content view id.
     *
     * @return the content view id
     */
    protected int getContentViewId() {
        // Subclasses may return another layout. It must still contain the title_bar,
        // webview_holder and web_view ids that initView looks up.
        return R.layout.component_acvt_cmmn_webaction_common_layout;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.Activity#onConfigurationChanged(android.content.res.Configuration
     * )
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Inits the view.
     */
    private void initView() {
        mTitlebar = (TitleBarView) findViewById(R.id.title_bar);

        mWebViewHolder = (LinearLayout) findViewById(R.id.webview_holder);
        mWebView = (WinWebView) findViewById(R.id.web_view);
        // The listener is attached before any load, so 404 tracking covers the first page as well.
        mWebView.setLoadStateListener(loadStateListener);
        // setAysCookie applies the same user agent change to the cookie WebView.
        UtilsNetwork.changeUserAgent(mWebView.getSettings());
    }

    /* (non-Javadoc)
     * @see net.zenvotro.component.common.ResourceDownloaderBaseActivity#initTitleBar()
     */
    @Override
    protected void initTitleBar(ResourceObjTitle titleObj) {
        // On top of the base title setup, this adds: history-aware back when the left action is 1,
        // a send button for "FC_PROMOTION_ARTICLE", and a close button under one project flag.
        super.initTitleBar(titleObj);
        if (titleObj != null) {
            int leftAct = titleObj.getLeftAction();
            if (leftAct == 1) {
                mTitlebar.setBackListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After ignoreWebViewWhenReturn, back leaves the page at once. Otherwise
                        // it first steps back through WebView history and jumps back only when
                        // handleBack returns false.
                        if (mReturnIgnoreWebView) {
                            NaviEngine.doJumpBack(WebActionCommonActivity.this);
                        } else {
                            if (mWebView.handleBack()) {
                                // Marks the next finished page as a history step, so
                                // onPageFinished leaves the close button unchanged.
                                isInWebViewBack = true;
                            } else {
                                NaviEngine.doJumpBack(WebActionCommonActivity.this);
                            }
                        }
                    }
                });
            }

            if ("FC_PROMOTION_ARTICLE".equals(mFcCode)) {
                mTitlebar.setRightBtnVisiable(View.VISIBLE);
                mTitlebar.setRightBtnTitle(getResources().getString(R.string.chat_send));
                mTitlebar.setRightBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the page title and the resource download URL, separated by a
                        // space, under "promotion_article". onDestroy removes that key again.
                        TempData.put("promotion_article", mTitle + " " + mResObj.getAction().getDownloadUrl());
                        Intent intent = new Intent();
                        // Result code 8 with an empty intent. The text itself travels through
                        // TempData, not through the intent.
                        setResult(RESULT_PROMOTION_ARTICLE, intent);
                        finish();
                    }
                });
            }

            if (Project.isGskedp()) {
                mTitlebar.setCloseVisibility(View.VISIBLE);
                mTitlebar.getCloseBtn().setTextColor(getResources().getColor(R.color.white));
                mTitlebar.setCloseOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // This close button only jumps back. Unlike the one in ifShowCloseTv, it
                        // does not call exitWebContent.
                        NaviEngine.doJumpBack(WebActionCommonActivity.this);
                    }
                });
            }
        }
    }

    // Called from onResourceDownloadSuccess before loadWebViewContent, so the local URL is set
    // before the first load.
    private void initLocalUrl() {
        mLongDescript = mResObj.getResData().getLongDesc();
        mWebView.setmLocalUrl(mLongDescript);
    }

    /**
     * <p>Description: 根据触屏资源对象  排列控制是否有关闭按钮.</p>
     */
    private void initTitleCloseTv() {
        /** 所有触屏资源对象 为1  都是显示 无论什么模块  必须是模块资源对象   */
        if (mResObj.getResData().getDesc().equals("1")) {
            // Only the description "1" turns the close button on now. Any other value stores "0",
            // which later makes ifShowCloseTv hide the button even when asked to show it.
            mIsShowClose = "1";
            ifShowCloseTv(true);
        } else {
            mIsShowClose = "0";
        }
    }

    /**
     * <p>Description: 根据参数显示/隐藏关闭按钮.</p>
     *
     * @param isTrue: 是否显示
     */
    private void ifShowCloseTv(boolean isTrue) {
        // Shows the button only when requested and mIsShowClose is not "0". A null mIsShowClose
        // therefore counts as allowed.
        if (isTrue && !"0".equals(mIsShowClose)) {
            Activity parent = getParent();
            // When hosted inside a MainCoreBaseActivity parent, the close button stays hidden.
            if (parent != null && parent instanceof MainCoreBaseActivity) {// 嵌在MainCoreBaseActivity中时隐藏关闭按钮
                mTitlebar.setCloseVisibility(View.GONE);
            } else {
                mTitlebar.setCloseVisibility(View.VISIBLE);
                mTitlebar.setCloseOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NaviEngine.doJumpBack(WebActionCommonActivity.this);
                        // Jumps back, then calls exitWebContent on the manager this activity
                        // joined in addToCloseTask.
                        WebContentManager.exitWebContent();
                    }
                });
            }
        } else {
            mTitlebar.setCloseVisibility(View.GONE);
        }
    }

    /**
     * Inits the web view.
     */
    private void initWebView() {
        Config.init(this);
        // The client takes this activity as its CordovaInterface, which is why this class
        // implements that interface.
        mWebView.setWebViewClient(new MyCordovaWebViewClient(this, mWebView));

        // 增加下载支持，支持音频，视频，文件类型
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // FileHelper classifies the URL. Type 1 opens as video, type 2 as audio, and every
                // other value goes to the download manager.
                int fileType = FileHelper.getFileType(mContext, Uri.parse(url));
                switch (fileType) {
                    case 1: {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url);
                        intent.setDataAndType(uri, "video/*");
                        //  设置视频播放方向为横向.
                        intent.putExtra("android.intent.extra.screenOrientation", 0);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // The video case uses doJumpForwardFinish with a landscape orientation
                        // extra, while the audio case calls startActivity directly.
                        NaviEngine.doJumpForwardFinish(WebActionCommonActivity.this, intent);
                        break;
                    }

                    case 2: {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url);
                        intent.setDataAndType(uri, "audio/*");
                        startActivity(intent);  // 启动播放
                        break;
                    }

                    // 其他文件下载
                    default: {
                        // Reuses an existing request for the same URL, so a repeated click
                        // restarts it rather than creating a second task.
                        DownloadRequest request = mDownloadManager.getDownloadRequestByUrl(url);
                        if (request == null) {
                            DownloadItemModel item = new DownloadItemModel();
                            item.mUrl = url;
                            item.mFileType = 0;
                            item.mDownloadType = 0;
                            // The task description is the title bar text shown at the moment the
                            // download starts.
                            item.mInfo = mTitleBarView.getTitleView().getText().toString();
                            request = new DownloadRequest(item, null, item.mDownloadType, item.mFileType);
                            mDownloadManager.createTask(request);
                        } else {
                            mDownloadManager.startDownloadRequest(request, true);
                        }
                        // The page progress dialog is hidden before the download progress dialog
                        // for the request opens.
                        hideProgressDialog();
                        new WinDownloadProgress(WebActionCommonActivity.this, request).show();
                        break;
                    }
                }
            }
        });

        // 设置自适应.
        WebSettings settings = mWebView.getSettings();
        // Wide viewport plus overview mode fits the page to the screen width for this project
        // flag.
        if (Project.isLoreadBA()) {
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
        }

        if (Project.isGskedp()) {
            // 支持内容重新布局
            settings.setUseWideViewPort(true);
            // The other flag uses narrow columns and an initial scale of 25 percent instead.
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

            // 缩放
            mWebView.setInitialScale(25);
        }

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Network images are blocked while loading. onPageFinished unblocks them and turns
        // automatic image loading back on, which is disabled here below API 19.
        settings.setBlockNetworkImage(true);
        settings.setJavaScriptEnabled(true);

        // 页面是否可以保存表单数据
        settings.setSaveFormData(false);

        // 是否自动加载图片
        if (Build.VERSION.SDK_INT < VERSION_FPF) {
            settings.setLoadsImagesAutomatically(false);
        }
        // Zoom and its on-screen controls are off for two project flags and on for all others.
        boolean isZoom = !Project.isStudentunion() && !Project.isLoreadBA();
        settings.setSupportZoom(isZoom);
        settings.setBuiltInZoomControls(isZoom);

        // 缩放控件是否显示
        if (Build.VERSION.SDK_INT > 11) {
            // setDisplayZoomControls exists only from API 11, hence the version guard.
            settings.setDisplayZoomControls(isZoom);
        }
        if (Build.VERSION.SDK_INT > 13) {
        }

        if (Build.VERSION.SDK_INT >= 11) {
            // Forces a software layer. A NoSuchMethodError from setLayerType is caught and logged
            // instead of crashing.
            try {
                /* 关闭硬件加速  */
                mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (NoSuchMethodError e) {
                WinLog.e(e);
            }
        }
        // Initializes the WinWebView with a scroll callback that does nothing.
        mWebView.initWinWebView(this, new WinWebView.IScrollInterface() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // 当前没有处理内容
            }
        });
    }

    /**
     * <p>Description: 特殊项目中需要与Js执行一些其他交互.</p>
     */
    private void initJsAction() {
        // 支付流程控制
        if (Project.isAiyingshi()) {
            // Exposed to page scripts under the name "myobj". When a script responds, the pay URL
            // is built from the resource string template and mSoid, then loaded.
            mWebView.addJavascriptInterface(new AysJavascriptInterface(mContext) {

                @Override
                public void onResponse(String jsonStr) {
                    // Clearing mLoadAgain stops loadHome from replacing the pay page with the
                    // download URL on the next onResume.
                    mLoadAgain = "";
                    mWebView.loadUrl(WebActionCommonActivity.this.getString(R.string.mall_mmpay_baseurl, mSoid));
                }
            }, "myobj");
            // initJsAction runs in every onResume, so the interface is added again and the cookie
            // WebView recreated each time the activity resumes.
            setAysCookie();
        }
    }

    /**
     * 支付流程控制：设置或清除cookie
     */
    private void setAysCookie() {
        mUserManager = WinUserManager.getUserManager(mContext);
        if (mCookieWebview != null) {
            // Destroys the previous cookie WebView before creating a new one, so only one exists
            // at a time.
            mCookieWebview.handleDestroy();
        }
        mCookieWebview = new WinWebView(mContext);

        UtilsNetwork.changeUserAgent(mCookieWebview.getSettings());

        WinUserInfo mUserInfo = mUserManager.getUserInfo();

        if (mUserInfo != null) {
            // 获取cookie传递参数改为动态属性
            String url = this.getString(R.string.fast_pay_cookieurl, mUserInfo.getMobileNum(), mUserInfo.getPassword());
            mCookieWebview.loadUrl(url);

        } else {
            // With no user info, cookies are accepted and all of them are removed and synced, so
            // no earlier login cookie remains.
            CookieManager cookieManager = CookieManager.getInstance();
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
            cookieSyncMngr.startSync();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeAllCookie();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Load web view content.
     */
    protected void loadWebViewContent(String link) {
        // Login parameters are added only when the resource default flag is "1" and the page is
        // not local. An exception while reading the user is logged, and loading goes on with the
        // link as built so far.
        if (needLogin() && !mIsLocal) {
            try {
                WinUserInfo user = mUserMgr.getUserInfo();
                // Uses "&" when the link already has a query, otherwise "?". For example,
                // "a.html?x=1" becomes "a.html?x=1&userid=7&cardNo=..&nickName=..".
                if (link.contains("?")) {
                    link = link + "&";
                } else {
                    link = link + "?";
                }
                link = link + "userid" + "=" + user.getId() + "&"
                        + "cardNo" + "=" + user.getCardNo() + "&"
                        + "nickName" + "=" + user.getNickName();
            } catch (Exception e) {
                WinLog.e(e);
            }
        }
        if (!Project.isAiyingshi()) {
            showProgressDialog();
        }

        // Stored after the login parameters but before the random or tree-code parameters.
        // reLoadUrl uses it only as a non-empty check.
        reloadurl = link;
        if (mIsLocal) {
            // Local pages use load mode 0 and the other branches use mode 2. The last argument
            // comes from another project flag.
            mWebView.loadUrl(0,
                    link,
                    this,
                    Project.isSun100ps());
        } else if (Project.isStudentunion()) {
            // Under one project flag, the GMT time in milliseconds is appended as "random", so
            // each load gets a distinct URL, e.g. "p?random=123456".
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone("GMT"));
            if (link.contains("?")) {
                link = link + "&" + "random" + "=" + c.getTimeInMillis();
            } else {
                link = link + "?" + "random" + "=" + c.getTimeInMillis();
            }
            mWebView.loadUrl(2, link, this, Project.isSun100ps());
        } else {
            // Append meta data to url.
            String params = TempData.getString(mTreeCode);
            // Query text stored in TempData under the tree code is appended as is. A null or empty
            // value adds nothing.
            if (params != null && params.length() > 0) {
                if (link.contains("?")) {
                    link = link + "&" + params;
                } else {
                    link = link + "?" + params;
                }
            }

            mWebView.loadUrl(2, link, this, Project.isSun100ps());
        }
    }

    /* (non-Javadoc)
     * 判断传送过来的网址是否是空，若空  就不进行刷新操作
     */
    public void reLoadUrl() {
        // Checks the shared reloadurl, then loads mDownLoadUrl. loadHome and the mall result path
        // set both before calling.
        if (!TextUtils.isEmpty(reloadurl)) {
            // isReloaded makes onPageFinished clear WebView history once, so back does not return
            // to pages from before the reload.
            isReloaded = true;
            mLoadState_404 = false;
            WinLog.t("stone", "909:" + reloadurl);
            loadWebViewContent(mDownLoadUrl);
        }
    }

    @Override
    protected void onResume() {
        // Order: resume the WebView, add the JS interface and cookie, then run the optional
        // reload.
        super.onResume();
        releaseOnResume();
        initJsAction();

        loadHome();

        // 判断是否需要竖屏.
        if (mResObj != null) {
            String serial = mResObj.getResData().getSerial();
            // Under one project flag, an empty serial on the resource locks the screen to sensor
            // portrait.
            if (Project.isLoreal() && TextUtils.isEmpty(serial)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
    }

    /**
     * 调用url 方法
     */
    private void loadHome() {

        // Reloads on every resume while mLoadAgain is non-empty. The value comes from the resource
        // product code and is cleared when the JS interface responds.
        if (!TextUtils.isEmpty(mLoadAgain)) {
            reloadurl = mDownLoadUrl;
            reLoadUrl();
        }
    }

    /**
     * WebView Resume操作.
     */
    protected void releaseOnResume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView after the base pause; releaseOnResume is the matching step in
        // onResume.
        attachOnPause();
    }

    /**
     * WebView Pause操作.
     */
    protected void attachOnPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached and destroyed first, then its listener is removed and the
        // activity is dropped from WebContentManager.
        releaseOnDestroy();
        mWebView.removeLoadStateListener();
        WebContentManager.removeWebContent(mContext);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        // Removes the TempData keys this activity writes, so later screens do not read values left
        // by this page.
        TempData.remove("promotion_article");
        TempData.remove("getAwardId");
    }


    /**
     * 销毁WebView操作.
     */
    protected void releaseOnDestroy() {
        if (mWebView != null) {
            // The WebView is removed from its holder before it is destroyed.
            mWebViewHolder.removeView(mWebView);
            mWebView.handleDestroy();
        }
        // 销毁设置cookie的WebView防止后台运行。
        if (mCookieWebview != null) {
            mCookieWebview.handleDestroy();
        }
    }


    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Checks the reload request first, then the mall reload with its extras. Only other
        // results go to the Cordova plugin.
        if (requestCode == REQUEST_RELOAD_CODE
                && resultCode == Activity.RESULT_OK) {
            reLoadUrl();

        } else if (requestCode == MallConstants.MALL_URL_RELOAD_REQ
                && resultCode == Activity.RESULT_OK) {
            // Mall模块专用
            String url = intent.getStringExtra("extra_mall_url");
            // A non-empty mall URL replaces both reloadurl and mDownLoadUrl before reloading. The
            // city, category and close extras are stored even when the URL is empty.
            if (!TextUtils.isEmpty(url)) {
                reloadurl = url;
                mDownLoadUrl = url;
                reLoadUrl();
            }
            // These values go back to the mall screen the next time onTitleRightBtnClicked
            // launches it.
            mDftCity = intent.getStringExtra("key_dft_city_code");
            mDftCate = intent.getStringExtra("key_dft_cate_code");
            // A missing extra gives null here, which ifShowCloseTv treats as allowing the close
            // button.
            mIsShowClose = intent.getStringExtra("key_is_show_close");

        } else if (mCordovaPlugin != null) {
            mCordovaPlugin.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the ignore flag, back goes straight to super. Otherwise WebView history is tried
        // first and the key is consumed on success. Other keys, or back with no history, fall
        // through to super.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mReturnIgnoreWebView) {
                return super.onKeyDown(keyCode, event);
            } else {
                // 如果当webview历史出现异常或者HOME页面历史为空，则退出
                if (mWebView.handleBack()) {
                    isInWebViewBack = true;
                    return result;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void updateCurrentView() {

    }

    /**
     * <p>Description: 判断是否需要登录请登录后再访问</p>.
     *
     * @return true, if successful
     */
    private boolean needLogin() {
        // A default value of "1" means the URL must carry the user's id, card number and nickname.
        String flag = mResObj.getResData().getDefault();
        return "1".equals(flag);
    }

    // Reads the URL and reload flag, clears the cache if needed, sets the local URL and loads the
    // page. Only after that are the close button and the award id set up.
    @Override
    protected void onResourceDownloadSuccess() {

        // 取消背景
        getWindow().getDecorView().setBackgroundColor(0x00000000);

        // The resource action's URL wins. The intent bundle is consulted only when that URL is
        // empty.
        mDownLoadUrl = mResObj.getAction().getDownloadUrl();
        // A non-empty spec value makes the WebView clear its cache before loading.
        String catchLoad = mResObj.getResData().getSpec();

        // A non-empty product code makes every onResume reload the page through loadHome.
        mLoadAgain = mResObj.getResData().getProductCode();
        if (TextUtils.isEmpty(mDownLoadUrl)) {
            Bundle bundle = getIntent().getBundleExtra("bundledata");
            if (bundle != null) {
                mDownLoadUrl = bundle.getString("contentdir");
                String contentTitle = bundle.getString("contenttitle");
                if (!TextUtils.isEmpty(contentTitle)) {
                    mTitlebar.setTitle(contentTitle);
                }
                // A serialized article enables the article branch of the collect action. A failed
                // cast is logged and leaves mArticle null.
                Serializable ser = bundle.getSerializable("contentarticle");
                if (ser != null) {
                    try {
                        mArticle = (ArticleModel) ser;
                    } catch (Exception e) {
                        WinLog.e(e);
                    }
                }

            }
        }

        //clear the cache of webview then load url which is not from cache
        if (!TextUtils.isEmpty(catchLoad)) {
            mWebView.clearCache(true);
        }

        initLocalUrl();
        loadWebViewContent(mDownLoadUrl);


        //根据触屏资源对象  是否显示关闭按钮
        initTitleCloseTv();

        // 返回一个奖项id
        TempData.put("getAwardId", getAwardId());

    }

    @Override
    protected void onTitleRightBtnClicked(ResourceObject resObj) {
        // The two mall codes open the next screen for a result, passing the stored city and
        // category. The result comes back as MALL_URL_RELOAD_REQ in onActivityResult.
        if ("FC_ML_101".equals(resObj.getFCCode())
                || "FC_ML_102".equals(resObj.getFCCode())) {
            // 增加点击统计
            WinStatUtils.AddClickEvent(this, resObj.getFCCode());
            NaviEngine navieng = new NaviEngine(null, resObj, this);
            navieng.setNaviExecuteCallback(mExecutor);
            Bundle data = new Bundle();

            data.putString("key_dft_cate_code", mDftCate);
            data.putString("key_dft_city_code", mDftCity);
            navieng.doActionForResult(data, MallConstants.MALL_URL_RELOAD_REQ);
        } else {
            super.onTitleRightBtnClicked(resObj);
        }
    }

    /**
     * 收藏事件，处理收藏数据.
     */
    @Override
    protected void onExecuteAction(ResourceObject resKey) {
        ResourceObjAction action = resKey.getAction();
        // With an article, NewsManager saves it: a positive result is success, -2 shows the
        // duplicate message and anything else is failure. Without one, the resource tree code is
        // saved to TreeCodeFavoriteRecord after a duplicate check.
        if (action != null && action.getExecuteType() == ResourceObjAction.ActionExecuteType.collect) {
            if (mArticle != null) {
                // Saved together with the current time formatted as "yyyy-MM-dd HH:mm:ss".
                long result = NewsManager.getNewsManager(mContext)
                        .saveArticle(mArticle, UtilsDate.getCurrDate("yyyy-MM-dd HH:mm:ss"));
                if (result > 0) {
                    WinToast.show(this, R.string.mmbr_collect_succ);
                    WinStatUtils.AddClickEvent(this, "FC-4500-COLLECT", mArticle.title);
                } else if (result == -2) {
                    WinToast.show(this, R.string.mmbr_collect_repeat);
                } else {
                    WinToast.show(this, R.string.mmbr_collect_fail);
                }
            } else if (mResObj != null) {
                TreeCodeFavoriteRecord tcfr = new TreeCodeFavoriteRecord();
                boolean isExist = tcfr.isExist(mResObj.getTreeCode());
                if (isExist) {
                    WinToast.show(this, R.string.mmbr_collect_repeat);
                } else {
                    boolean sucess = tcfr.addToTable(mResObj.getTreeCode());
                    if (sucess) {
                        WinToast.show(this, R.string.mmbr_collect_succ);
                        WinStatUtils.AddClickEvent(this, "FV-1P00-COLLECT", mResObj.getTitle().getCenterTitle());
                    } else {
                        WinToast.show(this, R.string.mmbr_collect_fail);
                    }
                }
            }
        } else {
            super.onExecuteAction(resKey);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public ExecutorService getThreadPool() {
        // Returns a new single-thread executor on each call.
        return Executors.newSingleThreadExecutor();
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Cordova messages are not handled; null is returned for every id.
        return null;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {

    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        // The stored plugin receives results in onActivityResult when neither local request code
        // matches.
        mCordovaPlugin = plugin;
    }

    // Returns the resource data's getSapCode value, or "" when the resource or its data is null.
    // onResourceDownloadSuccess stores it in TempData as "getAwardId".
    private String getAwardId() {
        if (mResObj != null) {
            ResourceObjData resObjData = mResObj.getResData();
            if (resObjData != null) {
                return resObjData.getSapCode();
            }
        }
        return "";
    }

    // After this call, both the back key and the title back button leave without walking WebView
    // history.
    public void ignoreWebViewWhenReturn() {
        mReturnIgnoreWebView = true;
    }

    private class MyCordovaWebViewClient extends CordovaWebViewClient {

        /**
         * Timing event created in onPageStarted, then completed and reported in onPageFinished.
         * Each page start replaces it.
         */
        private WinStatEvent mWinEvent;

        public MyCordovaWebViewClient(CordovaInterface cordova, CordovaWebView webView) {
            super(cordova, webView);
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * android.webkit.WebViewClient#onPageStarted(android.webkit.WebView,
         * java.lang.String, android.graphics.Bitmap)
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            if (!Project.isAiyingshi()) {
                showProgressDialog();
            }
            super.onPageStarted(view, url, favicon);

            mWinEvent = new WinStatEvent("LOAD_WEB_URL_EVENT", 1);

            // The start time is recorded here and the end time in onPageFinished, so the stat
            // covers the load duration of the URL in the description.
            mWinEvent.setEventStartTime(System.currentTimeMillis());
            mWinEvent.setDescription(url);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView
         * , java.lang.String)
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // 通过网页标题设置title
            super.onPageFinished(view, url);
            // The page's own title is used only when the resource has no center title.
            if (mWebView.getTitle() != null && mResObj != null) {
                if (TextUtils.isEmpty(mResObj.getTitle().getCenterTitle())) {
                    mTitlebar.setTitle(mWebView.getTitle());
                }
            }

            mWebView.getSettings().setLoadsImagesAutomatically(true);
            mWebView.getSettings().setBlockNetworkImage(false);
            // 如果刷新过，并且清空历史记录
            if (isReloaded) {
                // History is cleared after the reloaded page finishes, so it starts from that
                // page. The flag is reset so this happens once per reload.
                mWebView.clearHistory();
                isReloaded = false;
            }
            //如果第一次进入
            if (TextUtils.isEmpty(firstUrl)) {
                // Set once and never reset, so it stays the first page finished in this activity.
                firstUrl = url;
            }

            // 不是在WebView历史里回退时，根据url决定右上角关闭按钮
            if (!isInWebViewBack) {
                // 通过url 判断，url 不同，则显示右上角关闭按钮
                if (!firstUrl.equals(url)) {
                    // Any page other than the first offers the close button, and returning to the
                    // first hides it. Pages reached by going back leave the button as it was.
                    ifShowCloseTv(true);
                } else {
                    ifShowCloseTv(false);
                }
            }
            // The back flag covers only one finished page.
            isInWebViewBack = false;

            // 隐藏进度条
            hideProgressDialog();
            if (mWinEvent != null) {
                mWinEvent.setEventEndTime(System.currentTimeMillis());
                WinStatUtils.AddViewEvent(mContext, mWinEvent);
            }

            // 页面未跳转时延时滚动到内容底部
            if (mWebView != null) {
                if (mResObj != null && mResObj.getResData() != null) {

                    // The scroll to the bottom runs only when the resource data has a non-empty
                    // getSapCode value and the user is still on the first URL seen.
                    if (!TextUtils.isEmpty(mResObj.getResData().getSapCode())) {

                        String currUrl = mWebView.getUrl();

                        if (mUrl == null) {
                            mUrl = currUrl;
                        } else if (!mUrl.equals(currUrl)) {
                            mCanSmooth = false;
                        }

                        if (mCanSmooth) {
                            // Delayed by 500 ms through mHandler; onDestroy cancels the task if it
                            // is still pending.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Content height is multiplied by the scale to get view
                                    // pixels, and scrolling by that minus the view height shows
                                    // the bottom. For example, content 1000 at scale 1.5 gives
                                    // 1500; with a 600 view it scrolls by 900. Content of 800 or
                                    // less is not scrolled.
                                    final int y = (int) (mWebView.getContentHeight() * mWebView.getScale());
                                    final int height = mWebView.getHeight();

                                    if (mWebView.getContentHeight() > 800) {
                                        mWebView.scrollBy(0, y - height);
                                    }
                                }
                            }, 500);

                        }
                    }

                }
            }

        }

        /* (non-Javadoc)
         * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
         */
        @SuppressLint("DefaultLocale")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading tel: and sms: links, which go to dial
            // and send intents instead. All other URLs load normally.
            boolean boolResult = true;
            // 拦截电话
            String mTmpUrl = url.toLowerCase();
            if (mTmpUrl.startsWith("tel:")) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(mTmpUrl));
                NaviEngine.doJumpForward(mContext, callIntent);
            } else if (mTmpUrl.startsWith("sms:")) {
                Intent itent = new Intent(Intent.ACTION_SENDTO, Uri.parse(mTmpUrl));
                NaviEngine.doJumpForward(mContext, itent);
            } else {
                boolResult = false;
                if (mTmpUrl.contains("soid")) {
                    // Takes the text starting one character after "soid" and cuts it at the first
                    // "&". For example, "pay?soid=123&x=1" gives "123&x=1", then "123".
                    mSoid = url.substring(mTmpUrl.indexOf("soid") + 5, url.length());
                    if (mSoid.contains("&")) {
                        mSoid = mSoid.substring(0, mSoid.indexOf("&"));
                    }
                }
            }
            return boolResult;
        }

        /* (non-Javadoc)
         * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            //如果错误导致加载进度为0, 则显示无法加载的按钮
            if (mWebView.mProgressBar.getProgress() == 0) {
                mWebView.loadErrorUrl(2);
            }
        }

    }
}
