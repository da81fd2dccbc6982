/*
 * Hosts a web page that talks to native code through a JavaScript bridge. The URL comes either
 * from the launching intent ("contentdir") or, when that is empty, from a downloaded resource in
 * onResourceDownloadSuccess. Either way, initJSinterface loads the page and asks it for a list of
 * interface names, and one BridgeToHandler is registered per name. Calls from the page then arrive
 * in handler(), which offers each action to the base class first and then handles setTitle and
 * showTitle itself. The chrome client switches video between the inline and fullscreen containers,
 * and a local refresh broadcast reruns the whole load-and-register sequence.
 */
package net.zenvotro.wincrm.winjsbridge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import net.zenvotro.component.libadapter.winjsbridge.CallBackFunction;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.naviengine.NaviTreecodeJump;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.frame.contentshare.webcontent.WebContentManager;
import net.zenvotro.wincrm.winjsbridge.library.BridgeHandler;
import net.zenvotro.wincrm.winjsbridge.library.BridgeTcCallback;
import net.zenvotro.wincrm.winjsbridge.library.BridgeToHandler;
import net.zenvotro.wincrm.winjsbridge.library.BridgeWebChromeClient;
import net.zenvotro.wincrm.winjsbridge.library.BridgeWebChromeClient.ToggledFullscreenCallback;
import net.zenvotro.wincrm.winjsbridge.library.BridgeWebView;
import net.zenvotro.wincrm.winjsbridge.library.DefaultHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class BridgewebViewActivity extends WebBridgeBaseActivity implements BridgeHandler,BridgeTcCallback {
    
    private final String TAG = BridgewebViewActivity.class.getSimpleName();

    private BridgeWebView webView;
    private String url;
    private Activity mContext;
    private String treeCode = "";
    private String title = "";
    private String rightTitle = "";
    
    private boolean mReturnIgnoreWebView = false; 
    
    /**
     * Raw screen Y of the previous touch event, or -1 before the first ACTION_DOWN. It is updated
     * on every move so that each move is compared with the one before it, not with the touch-down
     * point.
     */
    private float mLastY = -1f;
    
    private ViewGroup mWebViewContainer;
    private ViewGroup mFullScreenContainer;
    private ImageView mImageCloseVideo;
    private BridgeWebChromeClient webChromeClient;
    
    public static final String SETTITLE = "setTitle";
    public static final String SHOWTITLE = "showTitle";
    public static final String GETINTERFACEINFO = "getInterfaceInfo";
    
    private Animation mOutAnimation;
    private Animation mInAnimation;
    
    /**
     * Reloads the page and re-registers bridge handlers when the refresh action arrives. It is
     * registered in onCreate and unregistered in onDestroy, so it only fires while this activity
     * exists.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cyridex.net.zenvotro.action.ACTION_WEBVIEW_REFRESH".equals(action)) {
                refreshWebcontent();
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws when the
        // feature is requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.wincrm_jsbridge_webview);

        webView = (BridgeWebView) findViewById(R.id.webView);
        mWebViewContainer = (ViewGroup) findViewById(R.id.video_container);
        mFullScreenContainer = (ViewGroup) findViewById(R.id.videoFullScreen_container);
        
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mImageCloseVideo = (ImageView) findViewById(R.id.videoFullScreen_close);
        
        mContext = this;
    
        // Hands the close tap to the chrome client's back handling. webChromeClient is assigned
        // just below, before the user can tap the button.
        mImageCloseVideo.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                webChromeClient.onBackPressed();
            }
        });
        webChromeClient = new BridgeWebChromeClient(webView, mWebViewContainer, mFullScreenContainer, this);
        webChromeClient.setBridgeTcCallback(this);
        // Entering fullscreen shows the close button, hides the status bar and locks landscape.
        // Leaving it uses FLAG_FULLSCREEN as the mask, so only that bit changes and is cleared,
        // and portrait is locked again.
        webChromeClient.setOnToggledFullscreen(new ToggledFullscreenCallback() {
            
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                mImageCloseVideo.setVisibility(fullscreen ? View.VISIBLE : View.GONE);
                if (fullscreen) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }else{
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, 
                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
                    
                }
            }
        });
        webView.setWebChromeClient(webChromeClient);
        IntentFilter ifr = new IntentFilter();
        ifr.addAction("cyridex.net.zenvotro.action.ACTION_WEBVIEW_REFRESH");
        LocalBroadcastManager.getInstance(BridgewebViewActivity.this).registerReceiver(mReceiver,
                ifr);

        // A non-empty "contentdir" loads the page at once, and mNeedLoadResource=false records
        // that the resource path is not used. Without it nothing loads here and the page waits for
        // onResourceDownloadSuccess.
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("contentdir");
            title = intent.getStringExtra("contenttitle");

            if (!TextUtils.isEmpty(url)) {
                mNeedLoadResource = false;
                initJSinterface();
            }
        }
        
        // Registers this activity with WebContentManager, and onDestroy removes it again through
        // removeWebContent.
        addToCloseTask();
    }

    private void addToCloseTask(){
        WebContentManager.addActivity(mContext);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // This applies only on the intent path: the title bar is shown only when a title was
        // supplied. The back button first walks back through web history and only then leaves the
        // screen.
        if (!mNeedLoadResource) {
            if (!TextUtils.isEmpty(title)) {
                mTitleBarView.setVisibility(View.VISIBLE);
                mTitleBarView.setTitle(getIntent().getStringExtra("contenttitle"));
            } else {
                mTitleBarView.setVisibility(View.GONE);
            }
    
            mTitleBarView.setBackBtnVisiable(View.VISIBLE);
            mTitleBarView.setBackListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // handleBack() reporting true means the web view still has a page to go back
                    // to.
                    if (webView.handleBack()) {
                        webView.goBack();
                    } else {
                        NaviEngine.doJumpBack(BridgewebViewActivity.this);
                        WebContentManager.exitWebContent();
                    }
                }
            });
        }
        // Runs on both paths, so a title from the resource or from setTitle is re-applied after
        // each resume.
        mTitleBarView.setTitle(title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps back in web history when it can. Otherwise it falls through to the
        // default handling, which ends the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mReturnIgnoreWebView) {
                return super.onKeyDown(keyCode, event);
            }
            if (webView.handleBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Only showTitle calls this. The end listeners set the final visibility, so the bar stays
     * shown or hidden after its slide animation finishes.
     */
    private void init() {
        //动画
        mOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.component_push_bottom_out);
        mInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.component_push_bottom_in);
        mInAnimation.setAnimationListener(new AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                mTitleBarView.setVisibility(View.VISIBLE);
            }
        });
        mOutAnimation.setAnimationListener(new AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                mTitleBarView.setVisibility(View.GONE);
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    
        // The base class gets the first chance at the result. The platform handler runs only when
        // the base class did not consume it.
        if (!super.executeOnActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    public void handler(String action, String data, CallBackFunction function) {
        // Actions the base class does not handle are matched by name. For example, action
        // "setTitle" with data {"getInterfaceInfo":["Orders","Add","X1"]} sets the title to
        // "Orders", the right button to "Add" and the jump code to "X1". Unknown actions are
        // ignored.
        if (!super.executeAction(action, data, function)) {
            try {
                if (action.equals(SETTITLE)) {
    
                    setTitle(data);
    
                } else if (action.equals(SHOWTITLE)) {
    
                    showTitle(data);
    
                }
            } catch (JSONException e) {
                WinLog.e(e);
            }
        }
    }
    
    // 参数为"true"时，标题栏随页面滑动显示、隐藏
    public void showTitle(String data) throws JSONException {
        // Expects {"getInterfaceInfo":["true"]}. Any other first element leaves the title bar
        // fixed. A missing key throws JSONException, which handler logs.
        JSONObject jsonObject = new JSONObject(data);
        JSONArray ja = jsonObject.getJSONArray(GETINTERFACEINFO);
        if (ja.getString(0).equals("true")) {
            init();
            initWebView();
        }
    }
    
    // 重命名导航标题及按钮标题
    public void setTitle(String data) throws JSONException {
        // Reads three elements: the centre title, the right-button text and a tree code. An array
        // shorter than three makes getString throw; handler logs the exception and the bar is not
        // updated, although title may already hold the new value.
        JSONObject jsonObject = new JSONObject(data);
        JSONArray ja = jsonObject.getJSONArray(GETINTERFACEINFO);
        if (ja != null && ja.length() >= 1) {
            title = ja.getString(0);
            rightTitle = ja.getString(1);
            treeCode = ja.getString(2);
        }
        mTitleBarView.setVisibility(View.VISIBLE);
        mTitleBarView.setTitle(title);
        // Unlike the other back listeners, this one leaves through NaviEngine at once and ignores
        // web history.
        mTitleBarView.setBackListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NaviEngine.doJumpBack(mContext);
            }
        });
        mTitleBarView.setRightBtnVisiable(View.VISIBLE);
        mTitleBarView.setRightBtnTitle(rightTitle);
        // 右侧按钮跳转到treeCode对应的页面
        mTitleBarView.setRightBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right button jumps to the page for the tree code from setTitle. An empty
                // code only writes a log line.
                if (!TextUtils.isEmpty(treeCode)) {
                    Activity activity = mContext;
                    boolean finish = false;
                    NaviTreecodeJump jump = new NaviTreecodeJump(activity);
                    jump.doJump(treeCode);
                    if (finish)
                        NaviEngine.doJumpBack(activity);
                } else {
                    WinLog.t(TAG, "There is no producttreecode");
                }
            }
        });
    }
    
    private void initWebView() {
        // The bar reacts to finger movement between consecutive move events. Dragging down from
        // rawY 400 to 470 gives 70 > 60 and slides the bar in if it is hidden. Dragging up from
        // 400 to 360 gives -40, and 40 > 30 slides it out if it is shown. Returning false lets the
        // web view still scroll.
        webView.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float currentY = event.getRawY();
                        float _Y = currentY - mLastY;
                        mLastY = event.getRawY();
                        if (_Y > 60) {
                            if (!mTitleBarView.isShown()) {
                                mTitleBarView.startAnimation(mInAnimation);
                            }
                            break;
                        } else if (-_Y > 30) {
                            if (mTitleBarView.isShown()) {
                                mTitleBarView.startAnimation(mOutAnimation);
                            }
                            break;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }
    
    /**
     * Sets this activity as the bridge handler and loads url, then asks the page for its interface
     * list. A reply of {"interfaceinfo":["a","b"]} registers two BridgeToHandlers that forward to
     * handler(). Each call reloads the page and registers again, as happens on refresh.
     */
    public void initJSinterface() {
        webView.setDefaultHandler(new DefaultHandler());
        webView.setHandller(this);
        webView.loadUrl(url);
        webView.callHandler(GETINTERFACEINFO, "", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                try {
                    String registerStr = data;
                    JSONObject jsonObject = new JSONObject(registerStr);
                    JSONArray ja = jsonObject.getJSONArray("interfaceinfo");
                    int length = ja.length();
                    // An empty list registers nothing, so the page can still reach the default
                    // handler only.
                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            BridgeToHandler bridgeHandller = new BridgeToHandler(ja.getString(i));
                            bridgeHandller.setBridgeHandler(BridgewebViewActivity.this);
                            webView.registerHandler(bridgeHandller);
                        }
                    }
                } catch (JSONException e) {
                    WinLog.e(e);
                }
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are detached before destroy so no callback can reach this activity after it is
        // gone.
        if (webView != null) {
            webChromeClient.removeBridgeTcCallback();
            webView.removeLoadStateListener();
            webView.destroy();
        }
        LocalBroadcastManager.getInstance(BridgewebViewActivity.this).unregisterReceiver(mReceiver);
        WebContentManager.removeWebContent(mContext);

    }
    
    // ---------------------resource logic---------------------------
    
    @Override
    public void updateCurrentView() {
        
    }
    
    /**
     * 是否需要登录（1 ：需要 ， 其它：不需要）
     * 
     * @return true:需要登录，false：不需要登录
     */
    private boolean needLogin() {
        // A default value of exactly "1" means the page needs the user's identity. Null or any
        // other value means it does not.
        String needLogin = mResObj.getResData().getDefault();
        return "1".equals(needLogin);
    }
    
    @Override
    protected void onResourceDownloadSuccess() {
        // 数据下载成功
        mResObj.getAction();
    
        // true tells onResume to skip its intent-path title bar setup, because the back listener
        // is installed below instead.
        mNeedLoadResource = true;
    
        // action字段决定执行策略
        url = mResObj.getAction().getDownloadUrl();
        title = mResObj.getTitle().getCenterTitle();
    
        if (needLogin()) {
    
            try {
    
                WinUserInfo user = mUserMgr.getUserInfo();
                // User fields are appended as query parameters, using "&" when the URL already has
                // a query. For example, "page?a=1" becomes
                // "page?a=1&userid=…&cardNo=…&nickName=…". Any failure reading the user is logged
                // and loading continues.
                if (url.contains("?")) {
                    url = url + "&";
                } else {
                    url = url + "?";
                }
                url = url + "userid=" + user.getId() + "&cardNo=" + user.getCardNo() + "&nickName=" + user.getNickName();
            } catch (Exception e) {
                WinLog.e(e);
            }
    
        }
    
        // setup TitleView's back button handler
        mTitleBarView.setBackBtnVisiable(View.VISIBLE);
        mTitleBarView.setBackListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.handleBack()) {
                    webView.goBack();
                } else {
                    NaviEngine.doJumpBack(BridgewebViewActivity.this);
                    WebContentManager.exitWebContent();
                }
            }
        });
    
        // Loading happens only after url, possibly with user fields added, and title are final.
        initJSinterface();
    
    }

    @Override
    public void handGetTitle(String mtitle) {
        // A title reported by the page is used only while title is the empty string, so titles
        // from the intent, the resource or setTitle take precedence.
        if (title.equals("")) {
            title = mtitle;
            mTitleBarView.setTitle(title);
        }
    }
    
    /**
     * The refresh broadcast runs the full initJSinterface sequence, which reloads url and
     * registers the interface handlers again.
     */
    private void refreshWebcontent(){
        initJSinterface();
    }
    
}
