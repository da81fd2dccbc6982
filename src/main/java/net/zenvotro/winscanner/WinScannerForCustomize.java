/*
 * Shows a square camera preview, decodes barcodes from its frames with ZXing and reports the first
 * accepted result through a broadcast limited to this package, and optionally also as the activity
 * result. Intent extras set the layout, the tip text, the preview frame height, whether to finish
 * on success and which formats to accept. The camera opens from the Trigger callback, which is
 * told to expect a resume message and a surface message; onPause resets the trigger and closes the
 * camera. Each frame is decoded in a background step; the foreground step then reports success or
 * asks for one more frame, so frames are requested one at a time.
 */
package net.zenvotro.winscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.utils.UtilsConfigProperties;
import net.zenvotro.winbase.utils.UtilsScreen;
import net.zenvotro.winbase.utils.UtilsTask;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.winscanner.old.CameraManager;

public class WinScannerForCustomize extends Activity implements SurfaceHolder.Callback {

    /**
     * Message names given to the trigger: resume is fired from onResume, and surface from
     * surfaceChanged or from onResume when the surface already exists.
     */
    private static final String TRIG_MSG_RESUME = "resume";
    private static final String TRIG_MSG_SURFACE = "surface";

    private Context mContext;

    /**
     * Set from the "scan.finishOnSuccess" extra, which defaults to true when the key is absent.
     */
    private boolean finishOnSuccess = false;
    /**
     * Guards onSuccess so a result is reported once; resumeScanning and openCamera clear it again.
     */
    private volatile boolean success = false;

    private SurfaceView surfaceView;
    private net.zenvotro.winscanner.old.ViewfinderView viewfinderView;
    private View scanLineView;

    private MultiFormatReader multiFormatReader;
    /**
     * Together with showing, keeps the scan-line animation restarting itself in onAnimationEnd.
     */
    private boolean scanning = false;

    /**
     * Accepted formats. An empty set accepts any decoded format and leaves the decoder's
     * POSSIBLE_FORMATS hint list empty.
     */
    private Set<BarcodeFormat> mScanFormat = EnumSet.noneOf(BarcodeFormat.class);
    private Activity mActivity;
    private CameraManager cameraManager;

    /**
     * Starts at 0, so the first positive viewfinder width always passes the size to the camera
     * manager.
     */
    private int mViewfinderViewWidth = 0;

    /**
     * Lets closeCamera skip the camera manager until openCamera has run at least once.
     */
    private boolean mCameraHasBeenOpened = false;
    private volatile boolean surfaceOK = false;

    private Trigger trigger;

    private boolean showing = false;

    /**
     * Each frame goes to a back/fore task: onBack decodes and encodes a thumbnail, and onFore
     * reports the result or requests the next frame.
     */
    private CameraManager.FrameDataCallback frameDataCallback = new CameraManager.FrameDataCallback() {
        @Override
        public
        void onFrameData(final int w, final int h, final byte[] data) {
            UtilsTask.backFore(new UtilsTask.BackFore() {

                // Written in onBack and read in onFore of the same task, carrying the decode
                // result between the two steps.
                private boolean succeed = false;

                public String text;
                public byte[] bitmap;

                @Override
                public void onFore() {
                    if (succeed) {
                        onSuccess(text, bitmap);
                    } else {
                        // Requesting again only while the camera is open means closeCamera ends
                        // the frame loop.
                        if (cameraManager != null && cameraManager.isOpen()) {
                            cameraManager.requestPreviewFrame();
                        }
                    }
                }

                @Override
                public void onBack() {
                    Result rawResult = null;

                    // A null source skips decoding, so rawResult stays null and the frame counts
                    // as a miss.
                    PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, w, h);
                    if (source != null) {
                        BinaryBitmap bmp = new BinaryBitmap(new HybridBinarizer(source));
                        try {
                            rawResult = multiFormatReader.decodeWithState(bmp);
                        } catch (ReaderException re) {
                            // A frame with no readable code ends here; it is logged and another
                            // frame is requested.
                            WinLog.e(re);
                        } finally {
                            // Clears reader state after every attempt so one frame's state does
                            // not carry into the next.
                            multiFormatReader.reset();
                        }
                    }

                    boolean scanresult = false;
                    if (mScanFormat.size() == 0) {
                        scanresult = true;
                    }

                    succeed = false;
                    if (rawResult != null) {
                        BarcodeFormat bf = rawResult.getBarcodeFormat();

                        // With a filter, the decoded format must be in the set; for example a
                        // filter of {QR_CODE} and a decoded EAN_13 leaves scanresult false, so the
                        // frame is dropped and a new one is requested.
                        for (BarcodeFormat bfl : mScanFormat) {
                            if (bfl.equals(bf)) {
                                scanresult = true;
                            }
                        }
                        if (scanresult) {
                            text = rawResult.getText();
                            // The luminance thumbnail becomes an ARGB bitmap, then JPEG bytes at
                            // quality 50, and these bytes travel with the text.
                            int[] pixels = source.renderThumbnail();
                            int width = source.getThumbnailWidth();
                            int height = source.getThumbnailHeight();
                            Bitmap bmp = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            bmp.compress(Bitmap.CompressFormat.JPEG, 50, out);
                            bitmap = out.toByteArray();
                            succeed = true;
                        }
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestFeature has to be called before setContentView, which follows below.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        mContext = this;

        // With no extras, an empty bundle gives the defaults: no tip, frame height 0, the default
        // layout and finishOnSuccess true.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        if (extras != null) {

            String scanTip = extras.getString("scan.tip");

            int mHeight = extras.getInt("scan.height");

            int layoutid = extras.getInt("scan.scanner.layout.resid", R.layout.winscanner_for_customize);
            // A layout id of 0 falls back to the default layout as well.
            if (layoutid == 0) {
                layoutid = R.layout.winscanner_for_customize;
            }
            this.setContentView(layoutid);
            mActivity = this;

            if (scanTip != null) {
                TextView text = (TextView) findViewById(R.id.scanTip);
                if (text != null) {
                    text.setText(scanTip);
                }
            }

            finishOnSuccess = extras.getBoolean("scan.finishOnSuccess", true);

            // Format names must match BarcodeFormat constants; unknown names are logged and
            // skipped.
            ArrayList<String> scanFormats = (ArrayList<String>) extras.getSerializable("SCAN_FORMATS");
            if (scanFormats != null) {
                for (String format : scanFormats) {
                    try {
                        mScanFormat.add(BarcodeFormat.valueOf(format));
                    } catch (IllegalArgumentException iae) {
                        // ignore it
                        WinLog.e(iae);
                    }
                }
            }

            viewfinderView = (net.zenvotro.winscanner.old.ViewfinderView) findViewById(R.id.sample_viewfinder_view);
            // Runs after a layout pass. Once the width is positive and new, it removes itself and
            // passes the viewfinder size in dp to the camera manager, which is created further
            // down in onCreate.
            viewfinderView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int width = viewfinderView.getWidth();
                            int height = viewfinderView.getHeight();
                            if (width > 0 && mViewfinderViewWidth != width) {
                                mViewfinderViewWidth = width;
                                viewfinderView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                cameraManager.setScale(UtilsScreen.px2dip(mActivity, width), UtilsScreen.px2dip(mActivity, height));
                            }
                        }
                    });

            surfaceView = (SurfaceView) findViewById(R.id.sample_preview_view);
            ViewGroup.LayoutParams surfaceViewlp = surfaceView.getLayoutParams();
            // Both sides use the screen width, so the preview is a square.
            surfaceViewlp.height = UtilsScreen.getScreenWidth(mActivity);
            surfaceViewlp.width = UtilsScreen.getScreenWidth(mActivity);
            surfaceView.setLayoutParams(surfaceViewlp);

            scanLineView = findViewById(R.id.sample_winscan_line);

            View frameLayout = findViewById(R.id.sample_frameLayout);
            ViewGroup.LayoutParams lp = frameLayout.getLayoutParams();
            // Height in pixels comes from the "scan.height" extra.
            lp.height = mHeight;
            frameLayout.setLayoutParams(lp);

            this.trigger = new Trigger();
            this.trigger.expect(TRIG_MSG_RESUME, TRIG_MSG_SURFACE);

            this.trigger.setTriggerCallback(new Trigger.OnTrigger() {
                @Override
                public void onTrigger(Trigger trigger) {
                    // The camera is opened only if it is not open yet. If opening throws, an error
                    // dialog is shown.
                    if (!cameraManager.isOpen()) {
                        try {
                            openCamera(false);
                        } catch (Exception e) {
                            WinLog.e(e);
                            displayFrameworkBugMessageAndExit();
                        }
                    }
                }
            });

            multiFormatReader = new MultiFormatReader();
            ResultPointCallback resultPointCallback = new net.zenvotro.winscanner.old.ViewfinderResultPointCallback(viewfinderView);
            // Decoding is limited to the accepted formats, and found result points are passed to
            // the viewfinder.
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            List<BarcodeFormat> decodeFormats = new ArrayList<BarcodeFormat>();
            if (mScanFormat.size() > 0) {
                decodeFormats.addAll(mScanFormat);
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
            hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
            multiFormatReader.setHints(hints);

            cameraManager = new CameraManager(this);

            viewfinderView.setCameraManager(cameraManager);

            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            // The global "scan.start" action restarts the camera, and the local autofocus-failure
            // action shows a toast; both are unregistered in onDestroy.
            this.registerReceiver(this.mReceiver, new IntentFilter("net.zenvotro.scan.start"));
            LocalBroadcastManager.getInstance(this).registerReceiver(this.mReceiver, new IntentFilter("auto focus failed"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.mReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.mReceiver);
    }


    @Override
    protected void onResume() {
        // Set before super.onResume so the animation loop sees the screen as shown.
        this.showing = true;

        super.onResume();

        this.trigger.fire(TRIG_MSG_RESUME);

        // A surface that outlived the pause may not trigger surfaceChanged again, so its message
        // is fired here so that the trigger gets both.
        if (this.surfaceOK) {
            this.trigger.fire(TRIG_MSG_SURFACE);
        }
    }

    @Override
    protected void onPause() {
        this.showing = false;

        // After a pause, the trigger needs both messages again before the camera reopens.
        this.trigger.reset();

        closeCamera();

        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only records that the surface exists; opening waits for surfaceChanged or onResume.
        this.surfaceOK = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.surfaceOK = false;

        closeCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.surfaceOK = true;

        // A size change while the camera is alive reopens it through resetCamera; otherwise the
        // surface message is passed to the trigger.
        if (this.cameraManager.isAlive()) {
            this.resetCamera(false);
        } else {
            this.trigger.fire(TRIG_MSG_SURFACE);
        }
    }

    /**
     * Clears the success guard, restarts the scan line and requests one frame, which starts the
     * frame loop again after a success.
     */
    public void resumeScanning() {
        WinLog.t("", "resumeScanning");

        this.scanning = true;
        this.success = false;

        this.startScanAnimation();

        if (cameraManager != null && cameraManager.isOpen()) {
            cameraManager.requestPreviewFrame();
        }
    }


    void onSuccess(String resultText, byte[] resultBitmap) {
        WinLog.t("Scan Result: " + resultText);

        // Later results arrive as no-ops until the guard is cleared.
        if (!this.success) {
            this.success = true;
            this.scanning = false;

            this.stopScanAnimation();

            Intent it = new Intent("net.zenvotro.scan.result");
            // setPackage limits delivery to receivers in this app; "content" holds the text and
            // "bitmap" holds the JPEG bytes.
            it.setPackage(getPackageName());
            it.putExtra("content", resultText);
            it.putExtra("bitmap", resultBitmap);

            sendBroadcast(it);

            if (UtilsConfigProperties.isDebug()) {
                WinToast.show(this.mContext, resultText);
            }

            // The same two extras are returned to the caller as the activity result.
            if (this.finishOnSuccess) {
                Intent it1 = new Intent();
                it1.putExtra("content", resultText);
                it1.putExtra("bitmap", resultBitmap);
                setResult(Activity.RESULT_OK, it1);
                finish();
            }
        }
    }

    private void stopScanAnimation() {
        this.scanLineView.clearAnimation();
        // Closing the camera here stops further frame requests after a success.
        closeCamera();
    }

    private void startScanAnimation() {
        Animation scanAnimation = AnimationUtils.loadAnimation(this, R.anim.winscanner_line_move);
        scanAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarts the same animation only while shown and scanning, so the line loops
                // until a pause or a success.
                if (WinScannerForCustomize.this.showing && WinScannerForCustomize.this.scanning) {
                    scanLineView.startAnimation(animation);
                }
            }
        });
        scanLineView.startAnimation(scanAnimation);
    }

    private void openCamera(boolean torchOn) throws IOException {
        this.mCameraHasBeenOpened = true;

        this.success = false;

        // An already open camera is left alone, so repeated calls do not reopen it.
        if (!this.cameraManager.isOpen()) {
            // Installed before opening; closeCamera clears it again.
            this.cameraManager.setFrameDataCallback(this.frameDataCallback);
            this.viewfinderView.drawViewfinder();

            int rst = cameraManager.open(torchOn, surfaceView);
            // A result of -1 shows the no-autofocus toast, cancels the activity and finishes.
            if (rst == -1) {
                WinToast.show(WinScannerForCustomize.this, R.string.winscanner_camera_not_support_autofocus);
                setResult(Activity.RESULT_CANCELED);
                finish();

            } else {
                // Starts scanning and requests the first frame, which begins the decode loop.
                this.resumeScanning();
                this.scanning = true;

                this.success = false;

                this.startScanAnimation();

                if (cameraManager != null && cameraManager.isOpen()) {
                    cameraManager.requestPreviewFrame();
                }

                WinLog.t("", "open camera");
            }
        }
    }

    public void closeCamera() {
        // Before any open, the camera manager is not touched.
        if (this.mCameraHasBeenOpened) {
            this.cameraManager.setFrameDataCallback(null);
            this.cameraManager.close();
        }
    }

    /**
     * Closes and then reopens the camera. Used when the surface changes while the camera is alive
     * and when "scan.start" arrives; an open failure shows the error dialog.
     */
    public void resetCamera(boolean torchOn) {
        this.closeCamera();

        try {
            this.openCamera(torchOn);
        } catch (Exception e) {
            WinLog.e(e);
            displayFrameworkBugMessageAndExit();
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("auto focus failed".equals(intent.getAction())) {
                WinToast.show(WinScannerForCustomize.this.mContext, R.string.winscanner_camera_autofocus_failed);
            }
            if ("net.zenvotro.scan.start".equals(intent.getAction())) {
                WinScannerForCustomize.this.resetCamera(false);
            }
        }
    };

    private void displayFrameworkBugMessageAndExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.winscanner_app_name));
        builder.setMessage(getString(R.string.winscanner_msg_camera_framework_bug));
        // The OK button and cancelling the dialog both go to a FinishListener.
        builder.setPositiveButton(R.string.winscanner_camera_result_ok, new FinishListener(this));
        builder.setOnCancelListener(new FinishListener(this));
        builder.show();
    }
}
