/*
 * An Android activity that shows one article or web page in a Cordova-backed web view and acts as
 * the Cordova host for plugins. onCreate reads stat codes from a nested "bundledata" bundle and
 * content fields from the top-level extras, and copies the content fields into TempData. It then
 * sets up the view and loads a remote URL, a local directory's index.html, or raw HTML. The inner
 * web view client runs the progress dialog, the stat event timing, deferred image loading and the
 * close control as each page starts and finishes. The back_finish and jump_back_finish extras
 * decide how back and close behave, and onDestroy unregisters the activity and clears its TempData
 * keys.
 */
package net.zenvotro.wincrm.wincordova;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.zenvotro.component.Project;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.WinDialog.WinCrmProgressDialog;
import net.zenvotro.winbase.TempData;
import net.zenvotro.winbase.box.BoxManager;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.stat.event.WinStatEvent;
import net.zenvotro.winbase.utils.UtilsNetwork;
import net.zenvotro.winbase.winif.IFVView;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.frame.contentshare.webcontent.ShareListActivity;
import net.zenvotro.wincrm.frame.contentshare.webcontent.WebContentManager;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

/**
 * Implements CordovaInterface so that plugins inside the web view can reach this activity, get a
 * thread pool and register for activity results.
 */
public class WebContentActivity extends WinStatBaseActivity implements CordovaInterface {

	private static final String TAG = WebContentActivity.class.getSimpleName();

	public static final String LOAD_URL_EVENT_ID = "LOAD_WEB_URL_EVENT";

	private static final String JSFUNCTIONNAME = "onDeviceReady";

	private static final String ROOT_INDEX = "index.html";

	/**
	 * Request code for the comment screen. When a result arrives with this code, the page's
	 * onDeviceReady() is called again instead of passing the result to the plugin.
	 */
	private static final int WEB_TO_COMMENT = 1;

	/** content id */
	private String mContentId;
	/** content title */
	private String mContentTitle;
	/** title */
	protected String mTitle;
	/** treecode */
	protected String mTreeCode;
	/** fccode */
	protected String mFcCode;
	/** fvcode */
	protected String mFvCode;
	/** pfccode */
	protected String mPFcCode;
	/** webview */
	protected WinWebView mWebView;
	/** activity */
	private Activity mActivity;
	/** webview page */
	private String mWebPageDir;

	private ScanQRCodeCallback mQRCallback;

	public interface ScanQRCodeCallback {
		public void onResult(String content);
	}

	/**
	 * Set from the "islocal" extra, which also defaults to true. It picks between the local and
	 * remote load paths and decides whether the share button starts out visible.
	 */
	private Boolean mIsLocal = true;

	private String mPageContent;

	/**
	 * True only when raw HTML is passed to loadData. onPageStarted then records the article title
	 * instead of the URL as the stat description.
	 */
	private boolean mIsLoadByContent;

	/**
	 * Read from "back_finish". A value of 1 makes back leave at once, 1 or 2 always show close, 0
	 * hides it, and any other value shows close only once the page has moved away from firstUrl.
	 */
	private int mIsBackFinsh;

	private IFVView fvView;

	private boolean mIsForceCloseBt;

	/**
	 * Only the value 2 is checked, in onKeyDown, where it makes the back key leave at once.
	 */
	private int mJumpBackFinish;

	/**
	 * URL of the first page that finished loading. While it is empty, the next finished URL is
	 * stored.
	 */
	private String firstUrl = "";

	/**
	 * 0表示文章内容，可以不用在这时关闭页面 1强制文章在首页后可以关闭 2表示文章列表进入文章详情可以关闭，其他页面不可以关闭
	 */
	private final static String INTENT_BACK_FINISH = "back_finish";
	private final static String INTENT_JUMP_BACK_FINISH = "jump_back_finish";

	private final static String INTENT_ISFROCECLOSEBT = "force_close_closedBt";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, or the platform throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wincrm_acvt_cmmn_about_webview_layout);

		mActivity = this;
		mIsLoadByContent = false;
		mIsBackFinsh = 0;
		// The order matters. initByIntent fills mFcCode and mPFcCode before initView passes them
		// to setPageInfo, and initView sets mIsLocal and mContentTitle before initTitleBar reads
		// them.
		initByIntent();
		initView();
		initTitleBar();

		// Registers with WebContentManager so that the close control's exitWebContent can reach
		// this activity. onDestroy removes it again.
		addToCloseTask();
	}

	private void addToCloseTask() {
		WebContentManager.addActivity(mActivity);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		WinUserManager.getUserManager(this);

		Bundle bundleData = getIntent().getExtras();

		if (bundleData != null) {
			mWebPageDir = bundleData.getString("contentdir");
			WinLog.t("mWebPageDir", "" + mWebPageDir);
			// A null value is stored as an empty string. These four keys are removed in onDestroy.
			TempData.put("contentdir", mWebPageDir == null ? "" : mWebPageDir);
			mContentId = bundleData.getString("contentid");
			TempData.put("contentid", mContentId == null ? "" : mContentId);
			mContentTitle = bundleData.getString("contenttitle");
			TempData.put("contenttitle", mContentTitle == null ? ""
					: mContentTitle);

			mIsLocal = bundleData.getBoolean("islocal", true);
			TempData.put("isLocal", mIsLocal);
			mPageContent = bundleData.getString("contentarticle");
			// getInt without a default returns 0 when the extra is missing, so an absent flag
			// means mode 0.
			mIsBackFinsh = bundleData.getInt(INTENT_BACK_FINISH);
			mJumpBackFinish = bundleData.getInt(INTENT_JUMP_BACK_FINISH);
			mIsForceCloseBt = bundleData.getBoolean(INTENT_ISFROCECLOSEBT,
					false);

		}

		mWebView = (WinWebView) findViewById(R.id.web_view);
		UtilsNetwork.changeUserAgent(mWebView.getSettings());

		loadWebViewContent();
		setPageDesp(getString(R.string.article_detail));
		setPageInfo(mFcCode, null, mPFcCode);
	}

	private WinCrmProgressDialog mProgressDialog;

	/**
	 * Creates one dialog lazily and reuses it. onPageFinished dismisses it.
	 */
	public void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new WinCrmProgressDialog(mActivity);
		}
		mProgressDialog.setMessage(R.string.tag_loading);
		mProgressDialog.show();
	}

	/**
	 * A box type of -1 or 0 counts as not connected, and any other value counts as connected.
	 */
	public boolean isConnectedToBox(BoxManager boxManager) {
		int btStatus = boxManager.getBoxType();
		if (btStatus == -1 || btStatus == 0) {
			return false;
		}
		return true;
	}

	public void loadWebViewContent() {
		initWebView();

		if (!mIsLocal) {
			if (!TextUtils.isEmpty(mWebPageDir)) {
				mIsLoadByContent = false;
				mWebView.loadUrl(2, mWebPageDir,
						this, Project.isSun100ps());
			}
		} else {

			if (!TextUtils.isEmpty(mWebPageDir)) {
				mIsLoadByContent = false;
				mWebView.loadUrl(1, "file://"
						+ mWebPageDir + ROOT_INDEX, this, Project.isSun100ps());
			} else if (!TextUtils.isEmpty(mPageContent)) {
				mIsLoadByContent = true;

				if (Project.isAiyingshi()) {
					// For this project only, the fragment is wrapped in a page with a fixed
					// viewport and full-width images.
					mPageContent = "<html>"
							+ "<head>"
							+ "<meta content='width=device-width,initial-scale=1.0,minimum-scale=1.0,maximum-scale=1.0,user-scalable=no' name='viewport'/>"
							+ "<style>" + "img{ width:100%}" + "</style>"
							+ "</head>" + "<body>" + mPageContent + "</body>"
							+ "</html>";
				}

				// The encoding argument is null, so the charset comes only from the MIME type
				// string.
				mWebView.loadData(mPageContent, "text/html;charset=UTF-8", null);
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {

		super.onResume();

		if (mWebView != null) {
			mWebView.onResume();
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
	private void initWebView() {
		// Config.init runs before the Cordova client is created.
		Config.init(this);

		mWebView.setWebViewClient(new MyCordovaWebViewClient(this, mWebView));

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Images are blocked here and turned back on in onPageFinished, so the text of each page
		// loads first.
		webSettings.setBlockNetworkImage(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSaveFormData(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLoadsImagesAutomatically(false);
		webSettings.setSupportZoom(Project.isStudentunion() ? false : true);
		webSettings.setBuiltInZoomControls(Project.isStudentunion() ? false
				: true);
		if (Build.VERSION.SDK_INT > 11) {
			webSettings.setDisplayZoomControls(Project.isStudentunion() ? false
					: true);
		}

		if (Build.VERSION.SDK_INT > 13) {
		}

		// setLayerType is missing on old platforms. The NoSuchMethodError is caught and logged so
		// setup can go on.
		try {
			if (Build.VERSION.SDK_INT >= 11) {
				mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			} else {
				mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			}
		} catch (NoSuchMethodError e) {
			WinLog.e(e);
		}

		mWebView.initWinWebView(this, new WinWebView.IScrollInterface() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
			}
		});

	}

	private TitleBarView titlebarview;

	private void initTitleBar() {
		titlebarview = (TitleBarView) findViewById(R.id.title_bar);
		// The share button starts visible only for local content. The project checks below can
		// hide it again.
		if (mIsLocal) {
			titlebarview.setRightBtnVisiable(View.VISIBLE);
		} else {
			titlebarview.setRightBtnVisiable(View.INVISIBLE);
		}

		if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()
				|| Project.isHersheysXP() || Project.isLoreadBA()
				|| Project.isStudentunion() || Project.isAiyingshi()
				|| Project.isWinretailsaler()) {
			titlebarview.setRightBtnVisiable(View.INVISIBLE);
		}

		titlebarview.setRightBtnTitle(getString(R.string.share_title));
		titlebarview.setRightBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, ShareListActivity.class);
				intent.putExtra("contentid", mContentId); // 内容id
				intent.putExtra("sharetype", "content"); // 分享类型

				intent.putExtra("contenttype", "article"); // 内容类型
				// When there is no dir, the title is shared; otherwise the last path segment of
				// the dir is shared.
				intent.putExtra("sharecontent", mWebPageDir == null ? mContentTitle : getArticleName(mWebPageDir)); // 显示名称
				NaviEngine.doJumpForward(mActivity, intent);
			}
		});

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Leaves when handleBack() returns false, and always leaves for this project or
				// when back_finish is 1.
				if (!mWebView.handleBack() || Project.isStudentunion()
						|| (1 == mIsBackFinsh)) {
					NaviEngine.doJumpBack(WebContentActivity.this);
				}

			}
		};
		titlebarview.setBackListener(listener);

		if (!mIsLocal) {
			titlebarview
					.setTitle(getString(R.string.product_detail_tab_details));
		}

		// Falls back to the generic article title when no content title was passed.
		if (mContentTitle == null) {
			titlebarview.setTitle(getString(R.string.article_detail));
		} else {
			titlebarview.setTitle(mContentTitle);
		}

		// The force flag wins over the back_finish mode.
		if (mIsForceCloseBt) {
			titlebarview.setCloseVisibility(View.GONE);
		} else if (1 == mIsBackFinsh || 2 == mIsBackFinsh) {
			ifShowCloseTv(true);
		}

	}

	/**
	 * Does nothing when the force flag is set. The close listener jumps back and then calls
	 * exitWebContent on the registered activities.
	 */
	private void ifShowCloseTv(boolean showClose) {
		if (!mIsForceCloseBt) {
			if (showClose) {
				titlebarview.setCloseVisibility(View.VISIBLE);
				titlebarview.setCloseOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NaviEngine.doJumpBack(mActivity);
						WebContentManager.exitWebContent();
					}
				});
			} else {
				titlebarview.setCloseVisibility(View.GONE);
			}
		}
	}

	/**
	 * For example, "/sdcard/docs/intro/" loses its trailing separator and gives "intro". With no
	 * separator at all, lastIndexOf returns -1 and the whole string is returned.
	 */
	private String getArticleName(String webPageDir) {
		if (webPageDir.endsWith(File.separator)) {
			int end = webPageDir.lastIndexOf(File.separator);
			webPageDir = webPageDir.substring(0, end);
		}

		int index = webPageDir.lastIndexOf(File.separator);
		String temp = webPageDir.substring(index + 1);
		return temp;
	}

	private void initByIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			// "pfc" is read from the top-level extras, but only when the nested bundle exists.
			Bundle bundle = intent.getBundleExtra("bundledata");
			if (bundle != null) {
				mTreeCode = bundle.getString("treecode");
				mTitle = bundle.getString("title");
				mFcCode = bundle.getString("fccode");
				mFvCode = bundle.getString("fvcode");
				mPFcCode = intent.getStringExtra("pfc");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only WEB_TO_COMMENT is handled here. Every other code goes to the plugin that last
		// called setActivityResultCallback, if there is one.
		switch (requestCode) {
		case WEB_TO_COMMENT:
			callJsFunction();
			break;
		default:
			if (mCordovaPlugin != null) {
				mCordovaPlugin.onActivityResult(requestCode, resultCode, data);
			}
		}

	}

	/**
	 * Posts to a Handler on the calling thread's looper, so the JavaScript call runs after the
	 * current message finishes.
	 */
	public void callJsFunction() {
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl("javascript:"+JSFUNCTIONNAME+"()");
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mode 1 or a jump flag of 2 leaves at once. Otherwise the key is consumed when the web
		// view handles it, except for this project. In any other case the default key handling
		// runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (1 == mIsBackFinsh || 2 == mJumpBackFinish) {
				NaviEngine.doJumpBack(this);
				return true;
			} else if (mWebView.handleBack() && !Project.isStudentunion()) {
				return true;

			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public ExecutorService getThreadPool() {
		// Each call returns a new single-thread executor.
		return Executors.newSingleThreadExecutor();
	}

	@Override
	public Object onMessage(String arg0, Object arg1) {
		return null;
	}

	private CordovaPlugin mCordovaPlugin;

	@Override
	public void setActivityResultCallback(CordovaPlugin arg0) {
		mCordovaPlugin = arg0;
	}

	private class MyCordovaWebViewClient extends CordovaWebViewClient {

		public MyCordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
			super(cordova, view);
		}

		@Override
		@SuppressLint("NewApi")
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);

			// The title is replaced by the page title only while the bar still shows the
			// lookup_msg placeholder.
			if (mWebView.getTitle() != null) {
				CharSequence txt = titlebarview.getTitleView().getText();
				if (getString(R.string.lookup_msg).equals(txt)) {
					titlebarview.setTitle(mWebView.getTitle());
				}

			}

			// Turns images back on after initWebView blocked them.
			mWebView.getSettings().setLoadsImagesAutomatically(true);
			mWebView.getSettings().setBlockNetworkImage(false);

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			// Each onPageStarted replaces mWinEvent, so one event is logged for each page that
			// finishes after it started.
			if (mWinEvent != null) {
				mWinEvent.setEventEndTime(System.currentTimeMillis());
				WinStatUtils.AddViewEvent(WebContentActivity.this, mWinEvent);
			}

			if (TextUtils.isEmpty(firstUrl)) {
				firstUrl = url;
			}
			// For example, with back_finish 3 the first page stores firstUrl and hides close. A
			// link to another URL shows close, and coming back to the first URL hides it again.
			if (1 == mIsBackFinsh || 2 == mIsBackFinsh) {
				ifShowCloseTv(true);
			} else if (mIsBackFinsh == 0) {
				ifShowCloseTv(false);
			} else {
				if (!firstUrl.equals(url)) {
					ifShowCloseTv(true);
				} else {
					ifShowCloseTv(false);
				}
			}

		}

		private WinStatEvent mWinEvent;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			// The progress dialog is skipped for this project.
			if (!Project.isAiyingshi()) {
				showProgressDialog();
			}

			super.onPageStarted(view, url, favicon);
			mWinEvent = new WinStatEvent(LOAD_URL_EVENT_ID, 1);
			mWinEvent.setEventStartTime(System.currentTimeMillis());

			// 加载本地
			if (mIsLoadByContent) {
				String des = mContentTitle;
				if (des == null) {
					des = getString(R.string.article_detail);
				}
				mWinEvent.setDescription(des);
			} else {
				// 加载网址
				mWinEvent.setDescription(url);
			}
		}

		@SuppressLint("DefaultLocale")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) { // 判断打开的url是否是拨打电话
			// The lowercased copy is used only for the tel: and sms: checks and for building their
			// Uris. Other links load the URL as it was given.
			String tmpUrl = url.toLowerCase();
			if (tmpUrl.startsWith("tel:")) {
				Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
						Uri.parse(tmpUrl));
				NaviEngine.doJumpForward(WebContentActivity.this, phoneIntent);
			} else if (tmpUrl.startsWith("sms:")) {
				Intent itent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse(tmpUrl));
				NaviEngine.doJumpForward(WebContentActivity.this, itent);
			} else {
				UtilsNetwork.changeUserAgent(view.getSettings());
				view.loadUrl(url);
			}

			// Returning true stops the WebView from handling the URL itself, whichever branch ran.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Any load error replaces the page with the web view's error page, in mode 2.
			mWebView.loadErrorUrl(2);
		}

	}

	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pauses and then destroys the web view before this activity is unregistered and its
		// TempData keys are removed.
		mWebView.onPause();
		mWebView.handleDestroy();
		if (fvView != null) {
			fvView.onDestroy();
		}
		WebContentManager.removeWebContent(mActivity);
		TempData.remove("contentid");
		TempData.remove("contenttitle");
		TempData.remove("contentdir");
		TempData.remove("isLocal");

	}

	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		super.onPause();
		mWebView.onPause();

	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent,
			int requestCode) {

	}

}
