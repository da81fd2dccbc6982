/*
 * Runs a camera scan session and returns the first decoded barcode to the caller. onCreate reads
 * the intent extras, builds the reader hints and the viewfinder size, and wires a Trigger whose
 * callback opens the camera. onResume and the surface callbacks fire its two expected messages.
 * Once open, the camera hands one preview frame at a time to mFrameDataCallback. Each frame is
 * decoded and the result is handed to onSuccess; if there is no result, the next frame is
 * requested. onSuccess reports the first result by broadcast and by activity result, then
 * finishes. onPause and surface loss close the camera, and a later resume or surface change opens
 * it again.
 */
package net.zenvotro.winscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.utils.UtilsScreen;
import net.zenvotro.winbase.utils.UtilsTask;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.winscanner.old.CameraManager;
import net.zenvotro.winscanner.old.ViewfinderResultPointCallback;
import net.zenvotro.winscanner.old.ViewfinderView;
import net.zenvotro.winscanner.result.ResultHandler;
import net.zenvotro.winscanner.result.ResultHandlerFactory;

/**
 * The 2015 scanner, answering the ZXing scan intent (WinScannerHelper.getIntent2015 and
 * cn.fentarel.IntentIntegrator). Extras: PROMPT_MESSAGE, scanner_titlebar_text,
 * scanner_titlebar_view_class (a title bar View with a (Context) constructor and optional
 * setTitle(String)/setBackListener(OnClickListener)), show_scanned_bmp, RESULT_DISPLAY_DURATION_MS,
 * scan.width/scan.height (viewfinder in pixels) and SCAN_FORMATS (comma-separated names, empty for
 * any). Returns RESULT_OK with "content", "SCAN_RESULT" and "bitmap" (JPEG bytes) and broadcasts
 * net.zenvotro.scan.result. With show_scanned_bmp the scanned image, the kind and the contents
 * are shown for RESULT_DISPLAY_DURATION_MS (default 1500 ms) before returning.
 */
public final class WinScannerActivity2015 extends Activity implements SurfaceHolder.Callback {

    private static final String TAG = WinScannerActivity2015.class.getSimpleName();

    /**
     * Message names given to the Trigger: onResume fires the resume message, and the surface
     * message comes from onResume when the surface already exists, or from surfaceChanged.
     */
    private static final String TRIG_MSG_RESUME = "resume";
    private static final String TRIG_MSG_SURFACE = "surface";
    /**
     * Milliseconds the scanned result stays on screen when show_scanned_bmp is set and the caller
     * gives no RESULT_DISPLAY_DURATION_MS.
     */
    private static final long DEFAULT_RESULT_DURATION_MS = 1500L;

    private CameraManager mCameraManager;
    private MultiFormatReader mMultiFormatReader;
    /**
     * Requested formats from SCAN_FORMATS; left empty, it gives the reader an empty format list
     * and lets a result of any format through the check in onBack.
     */
    private Set<BarcodeFormat> mScanFormat = EnumSet.noneOf(BarcodeFormat.class);
    private Trigger mTrigger;

    private SurfaceView mSurfaceView;
    private ViewfinderView mViewfinderView;
    private View mScanLineView;
    private View mResultView;

    private boolean mShowScannedBmp;
    private long mResultDuration;
    /**
     * Cleared by openCamera and set by the first onSuccess, so later results from the same camera
     * session are ignored.
     */
    private volatile boolean mSuccess = false;
    /**
     * Set by surfaceCreated and surfaceChanged, cleared by surfaceDestroyed, and read by onResume
     * to decide whether to fire the surface message again.
     */
    private volatile boolean mSurfaceOK = false;
    /**
     * Both mScanning and mShowing must hold for the scan line animation to restart when it ends,
     * so it stops after a pause or a success.
     */
    private boolean mScanning = false;
    private boolean mShowing = false;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestFeature has to come before setContentView, which Android enforces by throwing
        // once content has been added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.winscanner_capture_2015);

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.scanTip)).setText(intent.getStringExtra("PROMPT_MESSAGE"));
        initTitleBar(intent.getStringExtra("scanner_titlebar_text"),
                intent.getStringExtra("scanner_titlebar_view_class"));
        mShowScannedBmp = intent.getBooleanExtra("show_scanned_bmp", false);
        mResultDuration = intent.getLongExtra("RESULT_DISPLAY_DURATION_MS", DEFAULT_RESULT_DURATION_MS);

        // Example: "QR_CODE, EAN_13" splits into "QR_CODE" and " EAN_13"; trimming makes both
        // valid. A name such as "FOO" throws IllegalArgumentException, which is logged and
        // skipped, so a list of only unknown names leaves the set empty and accepts any format.
        String formats = intent.getStringExtra("SCAN_FORMATS");
        if (!TextUtils.isEmpty(formats)) {
            for (String format : formats.split(",")) {
                try {
                    mScanFormat.add(BarcodeFormat.valueOf(format.trim()));
                } catch (IllegalArgumentException e) {
                    WinLog.e(e);
                }
            }
        }

        mSurfaceView = (SurfaceView) findViewById(R.id.preview_view);
        mViewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        mScanLineView = findViewById(R.id.winscan_line);
        mResultView = findViewById(R.id.result_view);

        mCameraManager = new CameraManager(this);
        // The viewfinder size comes in pixels; the camera manager takes it in dp. It is kept inside
        // the (portrait) preview, a little in so that px/dp rounding can't push it out.
        int max = UtilsScreen.getScreenWidth(this) - UtilsScreen.dip2px(this, 8);
        // Example: on a 1080 px wide screen at density 3, 8 dp is 24 px, so max is 1056 and a
        // scan.width of 1200 becomes 1056. The screen width caps both sides, and a missing extra
        // gives 0, which keeps the default size.
        int width = Math.min(intent.getIntExtra("scan.width", 0), max);
        int height = Math.min(intent.getIntExtra("scan.height", 0), max);
        if (width > 0 && height > 0) {
            // The frame view's layout params are edited in place during onCreate, before the first
            // layout pass, so the new size is used without calling setLayoutParams.
            mCameraManager.setScale(UtilsScreen.px2dip(this, width), UtilsScreen.px2dip(this, height));
            ViewGroup.LayoutParams lp = findViewById(R.id.scan_frame).getLayoutParams();
            lp.width = width;
            lp.height = height;
        }
        mViewfinderView.setCameraManager(mCameraManager);

        mMultiFormatReader = new MultiFormatReader();
        // The hints are set once here and reused by every decodeWithState call. POSSIBLE_FORMATS
        // gets a list copy of mScanFormat, and the result point callback forwards candidate points
        // to the viewfinder for drawing.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        List<BarcodeFormat> decodeFormats = new ArrayList<BarcodeFormat>(mScanFormat);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultPointCallback(mViewfinderView));
        mMultiFormatReader.setHints(hints);

        mTrigger = new Trigger();
        // The callback is set to open the camera, guarded by isOpen so a repeated trigger does not
        // reopen it. If opening fails, a dialog is shown that finishes the activity.
        mTrigger.expect(TRIG_MSG_RESUME, TRIG_MSG_SURFACE);
        mTrigger.setTriggerCallback(new Trigger.OnTrigger() {
            @Override
            public void onTrigger(Trigger trigger) {
                if (!mCameraManager.isOpen()) {
                    try {
                        openCamera();
                    } catch (Exception e) {
                        WinLog.e(e);
                        displayFrameworkBugMessageAndExit();
                    }
                }
            }
        });

        SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Push buffers is the surface type camera preview needs on older Android versions; newer
        // versions set it on their own.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * The caller's title bar class replaces the built-in one; a class that can't be made is
     * logged and the built-in bar stays.
     */
    private void initTitleBar(String title, String viewClass) {
        // One listener serves both the built-in bar and a custom bar, and finishes the activity
        // without setting a result.
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        titleBarView.setTitle(TextUtils.isEmpty(title) ? getString(R.string.winscanner_scan) : title);
        titleBarView.setBackBtnVisiable(View.VISIBLE);
        titleBarView.setBackListener(back);
        if (TextUtils.isEmpty(viewClass)) {
            return;
        }
        try {
            // The class must be a View with a public (Context) constructor. A missing class, a
            // missing constructor or a non-View cast failure all reach the outer catch before the
            // built-in bar is removed, so it stays.
            View custom = (View) Class.forName(viewClass).getConstructor(Context.class)
                    .newInstance(this);
            try {
                // Only a missing setTitle or setBackListener is tolerated here. Other reflection
                // errors, such as an exception thrown inside the method, go to the outer catch and
                // leave the built-in bar in place.
                custom.getClass().getMethod("setTitle", String.class).invoke(custom,
                        TextUtils.isEmpty(title) ? getString(R.string.winscanner_scan) : title);
            } catch (NoSuchMethodException e) {
                WinLog.e(e);
            }
            try {
                custom.getClass().getMethod("setBackListener", View.OnClickListener.class).invoke(custom, back);
            } catch (NoSuchMethodException e) {
                WinLog.e(e);
            }
            // R.id.titleBar is the container and R.id.title_bar the built-in bar inside it. The
            // swap comes last, so no earlier failure leaves the container empty.
            ViewGroup container = (ViewGroup) findViewById(R.id.titleBar);
            container.removeView(titleBarView);
            container.addView(custom);
        } catch (Exception e) {
            WinLog.e(e);
        }
    }

    @Override
    protected void onResume() {
        mShowing = true;
        super.onResume();
        // onPause resets the trigger, so when the surface outlived the pause the surface message
        // is fired again here; otherwise surfaceChanged fires it once the surface is ready.
        mTrigger.fire(TRIG_MSG_RESUME);
        if (mSurfaceOK) {
            mTrigger.fire(TRIG_MSG_SURFACE);
        }
    }

    @Override
    protected void onPause() {
        mShowing = false;
        mTrigger.reset();
        // The camera is released before the activity leaves the foreground. It is reopened only
        // through the trigger on the next resume.
        closeCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the flag is set here; surfaceChanged, which follows creation, is what fires the
        // surface message or reopens the camera.
        mSurfaceOK = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceOK = false;
        // The preview needs the surface, so the camera is closed as soon as the surface goes away.
        closeCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mSurfaceOK = true;
        // If the camera manager reports alive, the camera is closed and opened again for the
        // changed surface. Otherwise the surface message lets the trigger open it once the
        // activity is resumed.
        if (mCameraManager.isAlive()) {
            closeCamera();
            try {
                openCamera();
            } catch (Exception e) {
                WinLog.e(e);
                displayFrameworkBugMessageAndExit();
            }
        } else {
            mTrigger.fire(TRIG_MSG_SURFACE);
        }
    }

    private void openCamera() throws IOException {
        // mSuccess is reset even when the camera is already open, so each call starts a session
        // that may report a new result.
        mSuccess = false;
        if (mCameraManager.isOpen()) {
            return;
        }
        // The frame callback is installed before opening and removed again in closeCamera, so
        // frames arriving after a close reach no decoder.
        mCameraManager.setFrameDataCallback(mFrameDataCallback);
        mViewfinderView.drawViewfinder();
        // A return value of -1 from open is handled by showing the autofocus toast and ending with
        // RESULT_CANCELED.
        if (mCameraManager.open(false, mSurfaceView) == -1) {
            WinToast.show(this, R.string.winscanner_camera_not_support_autofocus);
            setResult(RESULT_CANCELED);
            finish();
        } else {
            mScanning = true;
            startScanAnimation();
            // Only one frame is requested here; each following frame is requested only after the
            // previous one failed to decode, which keeps a single frame in flight.
            mCameraManager.requestPreviewFrame();
            WinLog.t(TAG, "open camera");
        }
    }

    private void closeCamera() {
        mCameraManager.setFrameDataCallback(null);
        mCameraManager.close();
    }

    private void startScanAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.winscanner_line_move);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation is restarted by hand when it ends, and only while the screen is
                // showing and no result has come, so it stops on its own after a pause or a
                // success.
                if (mShowing && mScanning) {
                    mScanLineView.startAnimation(animation);
                }
            }
        });
        mScanLineView.startAnimation(animation);
    }

    /**
     * Reports the first code only; returns at once, or after showing it when show_scanned_bmp is
     * set.
     */
    void onSuccess(Result rawResult, byte[] resultBitmap) {
        // onSuccess runs from the frame callback's onFore, and the flag keeps a second result from
        // reporting again before openCamera clears it.
        if (mSuccess) {
            return;
        }
        mSuccess = true;
        mScanning = false;
        // The animation and the camera are stopped first, so no further frames are decoded while
        // the result is reported.
        mScanLineView.clearAnimation();
        closeCamera();
        String text = rawResult.getText();
        WinLog.t(TAG, "Scan Result: " + text);

        Intent it = new Intent("net.zenvotro.scan.result");
        // setPackage limits the broadcast to receivers inside this app's own package.
        it.setPackage(getPackageName());
        it.putExtra("content", text);
        it.putExtra("bitmap", resultBitmap);
        sendBroadcast(it);

        Intent data = new Intent();
        data.putExtra("content", text);
        // The text goes under both "content" and "SCAN_RESULT". "bitmap" holds the JPEG bytes of
        // the decoder's thumbnail, compressed at quality 50.
        data.putExtra("SCAN_RESULT", text);
        data.putExtra("bitmap", resultBitmap);
        setResult(RESULT_OK, data);

        if (mShowScannedBmp) {
            ResultHandler handler = ResultHandlerFactory.makeResultHandler(this, rawResult);
            // The JPEG bytes are decoded back into a Bitmap for the result view. finish is posted
            // to the main handler after mResultDuration, which is 1500 ms unless the caller set
            // RESULT_DISPLAY_DURATION_MS.
            Bitmap bmp = BitmapFactory.decodeByteArray(resultBitmap, 0, resultBitmap.length);
            ((ImageView) findViewById(R.id.result_image)).setImageBitmap(bmp);
            ((TextView) findViewById(R.id.result_title)).setText(handler.getDisplayTitle());
            ((TextView) findViewById(R.id.result_contents)).setText(handler.getDisplayContents());
            mResultView.setVisibility(View.VISIBLE);
            UtilsTask.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, mResultDuration);
        } else {
            finish();
        }
    }

    private void displayFrameworkBugMessageAndExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.winscanner_app_name));
        builder.setMessage(getString(R.string.winscanner_msg_camera_framework_bug));
        // Pressing the button and cancelling the dialog both end in FinishListener, which finishes
        // this activity.
        builder.setPositiveButton(R.string.winscanner_camera_result_ok, new FinishListener(this));
        builder.setOnCancelListener(new FinishListener(this));
        builder.show();
    }

    /**
     * One frame at a time: each frame is decoded in the background, then either reported or the
     * next frame is asked for.
     */
    private CameraManager.FrameDataCallback mFrameDataCallback = new CameraManager.FrameDataCallback() {
        // alternates binarizers between frames when 1D formats are scanned
        private boolean mHybird = true;

        @Override
        public void onFrameData(final int w, final int h, final byte[] data) {
            // onBack does the decoding and stores the outcome in mRawResult and mBitmap. onFore
            // then either reports the result or asks for the next frame.
            UtilsTask.backFore(new UtilsTask.BackFore() {
                private Result mRawResult;
                private byte[] mBitmap;

                @Override
                public void onBack() {
                    PlanarYUVLuminanceSource source = mCameraManager.buildLuminanceSource(data, w, h);
                    // A null source leaves mRawResult null, so onFore just requests another frame
                    // if the camera is still open.
                    if (source == null) {
                        return;
                    }
                    // scan1Dim is true when any requested format is one-dimensional. An empty
                    // mScanFormat makes it false, so that case always uses the hybrid binarizer.
                    boolean scan1Dim = false;
                    for (BarcodeFormat bf : DecodeFormatManager.ONE_D_FORMATS) {
                        scan1Dim |= mScanFormat.contains(bf);
                    }
                    BinaryBitmap bitmap;
                    if (scan1Dim && !mHybird) {
                        bitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
                    } else {
                        bitmap = new BinaryBitmap(new HybridBinarizer(source));
                    }
                    // Trace with scan1Dim true: the first frame uses Hybrid and mHybird becomes
                    // false; the second uses GlobalHistogram and mHybird becomes true again. The
                    // two alternate this way. With scan1Dim false, mHybird stays true.
                    mHybird = !scan1Dim || !mHybird;
                    Result rawResult = null;
                    try {
                        rawResult = mMultiFormatReader.decodeWithState(bitmap);
                    } catch (ReaderException re) {
                        WinLog.e(re);
                    } finally {
                        // The reader is reset after every frame, whether it decoded or threw, so
                        // no state carries into the next frame.
                        mMultiFormatReader.reset();
                    }
                    // A result whose format was not requested is dropped, so onFore treats that
                    // frame as if nothing had been found.
                    if (rawResult != null
                            && (mScanFormat.isEmpty() || mScanFormat.contains(rawResult.getBarcodeFormat()))) {
                        // The luminance source's thumbnail, not the full frame, is rendered to
                        // ARGB and compressed to JPEG at quality 50 for the result bytes.
                        int[] pixels = source.renderThumbnail();
                        int width = source.getThumbnailWidth();
                        int height = source.getThumbnailHeight();
                        Bitmap bmp = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.JPEG, 50, out);
                        mBitmap = out.toByteArray();
                        mRawResult = rawResult;
                    }
                }

                @Override
                public void onFore() {
                    if (mRawResult != null) {
                        onSuccess(mRawResult, mBitmap);
                    } else if (mCameraManager.isOpen()) {
                        mCameraManager.requestPreviewFrame();
                    }
                }
            });
        }
    };
}
