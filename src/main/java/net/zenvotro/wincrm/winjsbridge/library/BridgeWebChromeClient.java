package net.zenvotro.wincrm.winjsbridge.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * The chrome client of a bridge page: hands the page's title to a BridgeTcCallback, and plays a page's video full
 * screen, in place of the page's container, until onBackPressed or the video ends it.
 */
public class BridgeWebChromeClient extends WebChromeClient {

    private final ViewGroup mWebViewContainer;
    private final ViewGroup mFullScreenContainer;
    private final Activity mActivity;
    private BridgeTcCallback mBridgeTcCallback;
    private ToggledFullscreenCallback mToggledFullscreenCallback;
    private View mCustomView;
    private CustomViewCallback mCustomViewCallback;

    /** Hears when a video goes full screen and back. */
    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    /**
     * @param webViewContainer    the view that holds webView, hidden while a video plays full screen
     * @param fullScreenContainer where the video plays full screen
     */
    public BridgeWebChromeClient(BridgeWebView webView, ViewGroup webViewContainer, ViewGroup fullScreenContainer,
            Activity activity) {
        mWebViewContainer = webViewContainer;
        mFullScreenContainer = fullScreenContainer;
        mActivity = activity;
    }

    public void setBridgeTcCallback(BridgeTcCallback callback) {
        mBridgeTcCallback = callback;
    }

    public void removeBridgeTcCallback() {
        mBridgeTcCallback = null;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        mToggledFullscreenCallback = callback;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (mBridgeTcCallback != null) {
            mBridgeTcCallback.handGetTitle(title);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }
        mCustomView = view;
        mCustomViewCallback = callback;
        mWebViewContainer.setVisibility(View.GONE);
        mFullScreenContainer.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mFullScreenContainer.setVisibility(View.VISIBLE);
        if (mToggledFullscreenCallback != null) {
            mToggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        if (mCustomView == null) {
            return;
        }
        mFullScreenContainer.removeView(mCustomView);
        mFullScreenContainer.setVisibility(View.GONE);
        mWebViewContainer.setVisibility(View.VISIBLE);
        mCustomViewCallback.onCustomViewHidden();
        mCustomView = null;
        mCustomViewCallback = null;
        if (mToggledFullscreenCallback != null) {
            mToggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    /** Ends a full-screen video. */
    public void onBackPressed() {
        onHideCustomView();
    }

    @Override
    public View getVideoLoadingProgressView() {
        return new ProgressBar(mActivity);
    }
}
