/*
 * Runs a shake-to-win coupon screen. acvtTimeChecking turns the resource's begin and end times
 * into an activity status, which picks the background. While the activity is running, a shake
 * plays a rotate animation with sound. When the animation ends, protocol 766 is requested, the
 * phone vibrates on the reply, and a dialog shows either the coupon web page or a failure image.
 * mIsShaking and mIsShaked block repeated shakes until the reply's delayed reset runs or the
 * dialog is closed. onResume rebuilds the shake listener and clears both flags; onStop stops the
 * listener.
 */
package net.zenvotro.wincrm.winjsbridge;

import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.naviengine.NaviTreecodeJump;
import net.zenvotro.component.protocol.p7xx.Winprotocol766;
import net.zenvotro.component.protocol.p7xx.model.M766Response;
import net.zenvotro.component.resmgr.object.ResourceObjTitle;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.widget.ShakeListener;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.UtilsDate;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.winjsbridge.library.BridgeWebView;
import net.zenvotro.wincrm.winjsbridge.library.DefaultHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class RetailShakeCouponActivity extends ResourceDownloaderBaseActivity implements View.OnClickListener {

    private boolean mIsShaking; //标记shake事件正在进行
    private boolean mIsShaked; //标记已经摇过了
    private static final String TAG = RetailShakeCouponActivity.class.getSimpleName();

    private LinearLayout mShakeProgressLL;
    private LinearLayout mSharkeBgLL;
    private Vibrator mVibrator;
    private MediaPlayer mPlayer;
    private Dialog mAlpCoupDialog;
    /**
     * Delay in milliseconds before cancleVibrator's runnable checks the vibrator and clears
     * mIsShaking, so new shakes are accepted again 2000 ms after a reply.
     */
    private final int VIBRATOR = 2000;

    private Button mUsercouponBT;
    private BridgeWebView mWebview;
    private ImageView mCouponDetailIV;
    private TextView mShakeBgInfoTV;

    private String mCoupUrl;
    private String mTreeCode;
    private boolean mLoadState_404;

    /**
     * Holds one of the ACVT_ values; acvtTimeChecking sets it, and onShake acts only while it is
     * ACVT_LOADING.
     */
    private int mCurrentAcvtStatus;
    private final int ACVT_UN_BEGIN = 1;
    private final int ACVT_LOADING = 2;
    private final int ACVT_FINISH = 3;

    private ImageView mShakeBg;
    private ImageLoader mImageLoader;
    /**
     * Set once a resource object exists; a shake is ignored until then.
     */
    private boolean mResLoadSuccess;
    /**
     * False until the first acvtTimeChecking call finishes; controls whether the default
     * background is set or the network image is loaded.
     */
    private boolean isLoadCache;
    private ShakeListener mShakeListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setListner();
        mIsShaking = false;
        mIsShaked = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        acvtTimeChecking();
    }
    
    private void initView() {
        setContentView(R.layout.winretailsaler_acvt_coupon_shake_layout);
        mVibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        mShakeBg = (ImageView) findViewById(R.id.shakeBg);
        mShakeProgressLL = (LinearLayout) findViewById(R.id.shakeProgressLL);
        mSharkeBgLL = (LinearLayout) findViewById(R.id.sharkeBgLL);

        mAlpCoupDialog = new Dialog(mActivity, R.style.edit_AlertDialog_style);
        mAlpCoupDialog.setContentView(R.layout.wgt_coupon_result_dialog_layout);
        Button close_btn = (Button) mAlpCoupDialog.findViewById(R.id.btn_close);
        close_btn.setOnClickListener(this);

        mUsercouponBT = (Button) mAlpCoupDialog.findViewById(R.id.use_couponBT);
        mUsercouponBT.setOnClickListener(this);

        mShakeBgInfoTV = (TextView) mAlpCoupDialog.findViewById(R.id.shakeBgInfoTV);
        mCouponDetailIV = (ImageView) mAlpCoupDialog.findViewById(R.id.couponDetailIV);
        mWebview = (BridgeWebView) mAlpCoupDialog.findViewById(R.id.webView);
        mWebview.setLoadStateListener(loadStateListener);
        mWebview.setDefaultHandler(new DefaultHandler());
        mImageLoader = ImageLoader.getInstance();

        // Returning false lets the dialog still handle the back key itself; only the shake flag is
        // reset here.
        mAlpCoupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {

                    case KeyEvent.KEYCODE_BACK:
                        revetShakeStatus();
                        break;

                    default:
                        break;
                }
                return false; //默认返回 false

            }
        });
    }

    private void loadWebViewContent(String mWebPageDir) {
        // Cleared before each load so that only a 404 from this load re-enables tap-to-reload.
        mLoadState_404 = false;
        mWebview.loadUrl(2, mWebPageDir, this, false);
    }

    private void dialogShowControl() {
        try {
            // The window attributes are changed after show(), so the offset applies to the window
            // that is now attached.
            mAlpCoupDialog.show();
            mAlpCoupDialog.setCanceledOnTouchOutside(false);
            Window w = mAlpCoupDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            w.setWindowAnimations(R.style.dialog_enter_style);
            lp.x = 0;
            // Moves the dialog 30 down from its default position; any failure is only logged and
            // the shake flow continues.
            lp.y = 30;
            mAlpCoupDialog.onWindowAttributesChanged(lp);
        } catch (Exception e) {
            WinLog.e(e);
        }
    }

    private void setListner() {

        // onResume calls this every time, so the old listener is stopped first to keep a single
        // listener running.
        if (mShakeListener != null) {
            mShakeListener.stop();
        }
        mShakeListener = new ShakeListener(WinBase.getApplication());
        mShakeListener.setOnShakeListener(new net.zenvotro.component.widget.ShakeListener.OnShakeListener() {

            @Override
            public void onShake() {

                switch (mCurrentAcvtStatus) {

                    case ACVT_LOADING:

                        // Acts only when no shake is in progress and no coupon is already held;
                        // mIsShaked stays true after a win until the dialog is closed.
                        if (!mIsShaking && !mIsShaked) {
                            if (mResLoadSuccess) {
                                // Set before the animation starts, so shakes during the 1000 ms
                                // animation and the request are ignored.
                                mIsShaking = true;
                                dismissDialog();
                                startAnim(); //需要再摇一摇界面摇一摇,同时提供振动和音效
                                if (mResObj != null) {
                                    ResourceObjTitle title = mResObj.getTitle();
                                    if (title != null) {
                                        String centerTitle = title.getCenterTitle();
                                        if (!TextUtils.isEmpty(centerTitle)) {
                                            WinStatUtils.AddClickEvent(mActivity, mResObj.getFCCode(), centerTitle); // 添加资源点击数据
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        );
    }

    private void requetstProtocol() {

        String id = mUserMgr.getUserInfo().getId();

        // Progress stays visible until the reply handler hides it on the UI thread.
        mShakeProgressLL.setVisibility(View.VISIBLE);
        Winprotocol766 winprotocol766 = new Winprotocol766(mActivity, id);
        winprotocol766.setCallback(new WinProtocolBase.onResultCallback() {

            @Override
            public void onProtocolResult(int code, final Response response, String rawData) {
                startVibrator();
                final String errMsg = ErrorInfoConstants.getErrMsg(response.mError);
                // View updates are posted with runOnUiThread, so they run on the UI thread
                // whichever thread delivers the callback.
                RetailShakeCouponActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        switch (response.mError) {

                            // Code 0 and 766102 both count as a won coupon; any other code shows
                            // the failure view with its error message.
                            case 0:
                            case 766102:
                                responseShakedCoupon(response, true, errMsg);
                                break;
                            default:
                                responseShakedCoupon(response, false, errMsg);
                                break;
                        }
                        mShakeProgressLL.setVisibility(View.INVISIBLE);
                        dialogShowControl();
                    }
                });

                // Called right after vibrate(1000), so its 2000 ms delayed check runs after the
                // vibration would normally have ended.
                cancleVibrator();
            }
        });
        winprotocol766.sendRequest(true);
    }
    
    private void responseShakedCoupon(Response response, boolean success, String errMsg) {

        // The flag follows the reply code, set before the content is checked, so a success code
        // with empty or unparsable content still blocks further shakes until reset.
        mIsShaked = success;
        if (!TextUtils.isEmpty(response.mContent)) {
            M766Response m766Response = null;
            boolean loadOk = false;
            try {
                m766Response = new M766Response(new JSONObject(response.mContent));
                loadOk = true;
            } catch (JSONException e) {
            }
            if (loadOk && success) {
                String url = m766Response.getUrl(); //优惠券信息url
                mCoupUrl = url;
                mTreeCode = m766Response.getTreeCode();
                loadWebViewContent(url);
                setErrorMsg(errMsg);
                mUsercouponBT.setVisibility(View.VISIBLE);
                // The button label comes from the reply's title rather than a fixed string.
                mUsercouponBT.setText(m766Response.getTitle());
                mCouponDetailIV.setVisibility(View.GONE);
                mWebview.setVisibility(View.VISIBLE);
            } else {
                notShakedCoupon(errMsg);
                
            }
        } else {
            notShakedCoupon(errMsg);
        }
    }
    
    private void notShakedCoupon(String errMsg) {
        mUsercouponBT.setVisibility(View.GONE);
        setErrorMsg(errMsg);
        mCouponDetailIV.setVisibility(View.VISIBLE);
        mCouponDetailIV.setImageResource(R.drawable.winretailsaler_shake_coupon_info_failed);
        mWebview.setVisibility(View.GONE);
    }

    private void setErrorMsg(String errMsg) {
        mShakeBgInfoTV.setText(errMsg);
    }

    private void dismissDialog() {
        mAlpCoupDialog.cancel();
    }

    private void cancleVibrator() {
        //主动取消震动，若两次摇动间隔过短，会取消第二次的震动
        UtilsThread.getQueueHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Cancels only when no new shake is flagged; either way the flag is cleared so
                // shaking works again.
                if (!mIsShaking) {
                    mVibrator.cancel();
                }
                mIsShaking = false;
            }
        }, VIBRATOR);
    }

    private void startAnim() {
        startShakeAnimation(mShakeBg);
    }

    private void startMediaPlayer() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
        }
        mPlayer = MediaPlayer.create(this, R.raw.awe);
        mPlayer.setLooping(false);
        mPlayer.start();
    }

    private void startVibrator() {

        mVibrator.vibrate(1000);
    }

    private void revetShakeStatus() {
        // Clearing mIsShaked lets the next shake start a new draw; called on close, use, and back
        // key.
        if (mIsShaked) {
            mIsShaked = false;
        }
    }

    private void setShakeBg(int resource) {
        // Only the first status check sets the built-in background; later checks rely on the
        // downloaded image instead.
        if (!isLoadCache) {
            mSharkeBgLL.setBackgroundResource(resource);
        }
    }

    private void startShakeAnimation(View v) {
        final Animation animation[] = new Animation[1];
        CycleInterpolator interpolator = new CycleInterpolator(1);
        // Pivot type 1 is Animation.RELATIVE_TO_SELF, so the view rotates about its centre. With
        // CycleInterpolator(1) the angle runs 0 → -30 → 0 → +30 → 0 over the 1000 ms.
        animation[0] = new RotateAnimation(0, -30, 1, 0.5f, 1, 0.5f);
        animation[0].setDuration(1000);
        animation[0].setInterpolator(interpolator);
        animation[0].setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                // Sound starts with the animation, and the request is sent only when it ends, so
                // each accepted shake sends one request.
                startMediaPlayer();
            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                requetstProtocol();
            }
        });
        v.startAnimation(animation[0]);
    }
    
    @Override
    protected void onResourceDownloadFinish(int errId, ResourceObject resObj) {
        super.onResourceDownloadFinish(errId, resObj);
        WinLog.t("onResourceDownloadFinish= " + System.currentTimeMillis());
    }

    @Override
    protected void onResourceDownloadSuccess() {
        // Re-checks the status whenever a resource download succeeds; onRestart also re-checks, so
        // coming back to the screen updates the state.
        acvtTimeChecking();
    }

    private void acvtTimeChecking() {
        if (mResObj != null) {
            mResLoadSuccess = true;
            String loadUrl = null;
            // The start time is read from the description field and the end time from the long
            // description, both as yyyy-MM-dd HH:mm:ss.
            String beginTime = mResObj.getResData().getDesc();
            String endTime = mResObj.getResData().getLongDesc();
            String resUrl = mResObj.getResData().getResUrl();
            String resSubUrl = mResObj.getResData().getResSubUrl();
            String resGuideUrl = mResObj.getResData().getGuideUrl();
           
            long beginTimeSub = UtilsDate.calcDifference(UtilsDate.stringtoDate(beginTime, "yyyy-MM-dd HH:mm:ss"));
            long endTimeSub = UtilsDate.calcDifference(UtilsDate.stringtoDate(endTime, "yyyy-MM-dd HH:mm:ss"));
            // 活动状态
            if (beginTimeSub > 0) {
                mCurrentAcvtStatus = ACVT_UN_BEGIN;
            }
            if (beginTimeSub <= 0 && endTimeSub >= 0) {
                mCurrentAcvtStatus = ACVT_LOADING;
            }
            if (endTimeSub < 0) {
                mCurrentAcvtStatus = ACVT_FINISH;
            }
            switch (mCurrentAcvtStatus) {

                case ACVT_UN_BEGIN:
                    loadUrl = resUrl;
                    setShakeBg(R.drawable.winretailsaler_img_shake_unbegin);
                    break;
                case ACVT_LOADING:
                    loadUrl = resSubUrl;
                    // Only the running state shows the success shake image in the foreground view.
                    mShakeBg.setImageResource(R.drawable.winretailsaler_img_shake_success);
                    break;
                case ACVT_FINISH:
                    loadUrl = resGuideUrl;
                    setShakeBg(R.drawable.winretailsaler_img_shake_lasted);
                    break;
                default:
                    break;
            }
            // 首次检查只设置默认背景，之后才加载网络背景图片
            if (!TextUtils.isEmpty(loadUrl)) {
                // On the first call isLoadCache is false, so only the default drawable is used.
                // For example, the first download success sets the drawable, and a later onRestart
                // or download success loads the URL.
                if (isLoadCache) {
                    mImageLoader.loadImage(loadUrl, listener);
                }
            }
            isLoadCache = true;
        }
    }

    ImageLoadingListener listener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            // The foreground shake image is kept only while the activity is running; otherwise the
            // loaded bitmap alone fills the background.
            switch (mCurrentAcvtStatus) {

                case ACVT_LOADING:
                    mShakeBg.setVisibility(View.VISIBLE);
                   
                    break;

                default:
                    mShakeBg.setVisibility(View.GONE);
                    break;
            }
            mSharkeBgLL.setBackgroundDrawable(new BitmapDrawable(RetailShakeCouponActivity.this.getResources(), loadedImage));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        if (mShakeListener != null) {
            mShakeListener.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player left by the last startMediaPlayer call.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    // WebView加载状态监听
    private BridgeWebView.LoadStateListener loadStateListener = new BridgeWebView.LoadStateListener() {

        @Override
        public void loadStateError404() {
            mLoadState_404 = true;
            WinLog.t("loadStateError404= " + UtilsDate.getNow());
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // After a 404, a finger lift on the web view reloads the stored coupon URL, if one
            // exists.
            if (mLoadState_404) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!TextUtils.isEmpty(mCoupUrl)) {
                        loadWebViewContent(mCoupUrl);
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.use_couponBT) {
            // Navigates only when the reply supplied a tree code; either way the state is reset
            // and the dialog closed.
            if (!TextUtils.isEmpty(mTreeCode)) {
                NaviTreecodeJump.doJump(mActivity, null, mTreeCode);
            }
            revetShakeStatus();
            dismissDialog();
        } else if (viewId == R.id.btn_close) {
            revetShakeStatus();
            dismissDialog();
        }
    }

    @Override
    public void updateCurrentView() {
    }
}
