/*
 * Runs a barcode scanning screen: a SurfaceView hosts the camera preview, and each preview frame
 * is decoded with ZXing on a background thread. The first accepted result is broadcast within the
 * app, then either returned to the caller or forwarded to an activity named in the extras. Camera
 * opening is handed to a Trigger that is set to expect three messages: the light reading, onResume
 * and a ready surface. Its callback calls initCamera, which uses the light sensor's dark flag as
 * the torch state. Decoding runs as a loop: one frame is decoded in the background, then the
 * foreground step either reports success or requests the next frame.
 */
package net.zenvotro.winscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.utils.UtilsTask;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.winscanner.old.CameraManager;

/**
 * Scanner activity. A {@link SurfaceView} shows the camera preview, and the
 * light sensor decides whether the torch is turned on when the camera opens.
 * The scan result is broadcast and may be forwarded to another activity.
 */
public final class WinScannerActivityForward extends Activity implements SurfaceHolder.Callback
{
    private static final String TAG = WinScannerActivityForward.class.getSimpleName();

    /**
     * Names of the three messages the trigger expects before the camera opens. The light message
     * comes from the light sensor or its 400 ms fallback, the resume message from onResume, and
     * the surface message from the surface callbacks.
     */
    private static final String TRIG_MSG_LIGHT = "light";
    private static final String TRIG_MSG_RESUME = "resume";
    private static final String TRIG_MSG_SURFACE = "surface";

    /**
     * Boolean extra set on the intent that starts the forward class, so the receiving activity can
     * tell it was opened from the scanner.
     */
    static final private String FROM_SCANNER = "fromscanner";

    private CameraManager cameraManager;
    private MultiFormatReader multiFormatReader;
    /**
     * When true, a successful scan returns or forwards the result and finishes. Read from the
     * extra scan.finishOnSuccess, which defaults to true.
     */
    private boolean finishOnSuccess = true;
    /**
     * Set from the first light reading. It is used as the torch state whenever initCamera opens
     * the camera or a surface change reopens it.
     */
    private boolean dark = false;
    /**
     * Guards onSuccess so only the first accepted result of a scan is handled. Cleared by
     * resumeScanning and openCamera.
     */
    private volatile boolean success = false;
    private net.zenvotro.winscanner.old.ViewfinderView viewfinderView;
    private SurfaceView surfaceView;
    private TextView lightButton;
    private String scanTip = "";
    private String backClass = "";
    private Trigger trigger;

    /**
     * Formats the caller asked for, parsed from SCAN_FORMATS. An empty set means any decoded
     * format is accepted.
     */
    private Set<BarcodeFormat> mScanFormat = EnumSet.noneOf(BarcodeFormat.class);

    /**
     * scanning and showing together keep the scan line animation repeating. If either is false,
     * the line stops at the end of its current run.
     */
    private boolean scanning = false;
    private boolean showing = false;

    private MySensorListener sensorListener = new MySensorListener();

    /**
     * Takes a single light reading: the first event decides dark and fires the light message, and
     * every event unregisters the listener. reset runs before each registration so a fresh reading
     * is taken.
     */
    private class MySensorListener implements SensorEventListener
    {
        private boolean fired = false;

        public void reset()
        {
            this.fired = false;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
        }

        @Override
        public void onSensorChanged(SensorEvent event)
        {
            // Events queued before the listener was unregistered can still arrive; they only
            // unregister again.
            if (this.fired)
            {
                removeSensorListener();
            }
            else
            {
                this.fired = true;
                removeSensorListener();

                // With the torch already on, dark is left unchanged and the light message is left
                // to the delayed Trigmsglight posted in registerSensorListener.
                if (!isTorchOn())
                {
                    float v = event.values[0];
                    // Only readings strictly between 1 and 20 count as dark. A reading of 15 gives
                    // true, while 20, 0.5 or 0 give false, so the torch stays off in both bright
                    // light and near-total darkness.
                    dark = (v < 20.0f && v > 1.0f);

                    trigger.fire(TRIG_MSG_LIGHT);
                }
            }
        }
    }

    /**
     * Set by surfaceCreated and surfaceChanged and cleared by surfaceDestroyed. onResume uses it
     * to fire the surface message when a surface already exists.
     */
    private volatile boolean surfaceOK = false;
    private CameraManager.FrameDataCallback frameDataCallback = new CameraManager.FrameDataCallback()
    {
        // Lives on the callback rather than on each task, so its value carries from frame to
        // frame; it alternates the binarizer when a one-dimensional format is requested.
        private boolean mHybird = true;

        @Override
        public void onFrameData(final int w, final int h, final byte[] data)
        {
            // For each frame, onBack runs on the background thread and then onFore on the
            // foreground thread; the fields below carry the outcome between the two.
            UtilsTask.backFore(new UtilsTask.BackFore()
            {
                /* Thread fg */
                public byte[] bitmap;
                public String text;

                private boolean succeed = false;

                @Override
                public void onFore()
                {
                    // Either hands the result to onSuccess or asks for the next preview frame.
                    // Frames are therefore decoded one at a time, and the loop stops after a
                    // success until resumeScanning or openCamera requests a frame again.
                    if (succeed)
                    {
                        onSuccess(text, bitmap);
                    }
                    else
                    {
                        // The camera may have been closed while this frame was decoding, for
                        // example in onPause; in that case no new frame is requested.
                        if (cameraManager != null && cameraManager.isOpen())
                        {
                            cameraManager.requestPreviewFrame();
                        }
                    }
                }

                /* Thread bg */
                @Override
                public void onBack()
                {
                    Result rawResult = null;

                    // A null source skips decoding and leaves rawResult null, so the foreground
                    // step just requests the next frame.
                    PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, w, h);
                    if (source != null)
                    {
                        BinaryBitmap bmp;

                        // mScanFormat 是否包含ONE_D格式的类型
                        boolean scan1Dim = false;
                        // Any requested one-dimensional format switches to alternating binarizers.
                        // A request with only two-dimensional formats, or an empty request, always
                        // uses HybridBinarizer.
                        for (BarcodeFormat bf : DecodeFormatManager.ONE_D_FORMATS)
                        {
                            if (mScanFormat.contains(bf))
                            {
                                scan1Dim = true;
                                break;
                            }
                        }

                        if (scan1Dim)
                        {
                            // Example: with EAN_13 requested, frame 1 uses HybridBinarizer, frame
                            // 2 GlobalHistogramBinarizer and frame 3 Hybrid again, so each method
                            // gets every other frame.
                            if (mHybird)
                            {
                                bmp = new BinaryBitmap(new HybridBinarizer(source));
                            }
                            else
                            {
                                bmp = new BinaryBitmap(new GlobalHistogramBinarizer(source));
                            }
                            mHybird = !mHybird;
                        }
                        else
                        {
                            bmp = new BinaryBitmap(new HybridBinarizer(source));
                        }

                        // A frame without a readable barcode throws ReaderException; it is logged
                        // and the frame counts as failed.
                        try
                        {
                            //用户解码带的扫码格式
                            rawResult = multiFormatReader.decodeWithState(bmp);
                        }
                        catch (ReaderException re)
                        {
                            WinLog.e(re);
                        }
                        finally
                        {
                            // Resets the reader after every attempt, found or not, so no decode
                            // state carries into the next frame.
                            multiFormatReader.reset();
                        }
                    }

                    boolean scanresult = false;
                    // With no requested formats, any result is accepted. Otherwise the loop below
                    // accepts a result only if its format is one of those requested.
                    if (mScanFormat.size() == 0)
                    {
                        //用户不做限制，扫码得到什么就是什么
                        scanresult = true;
                    }

                    // Cleared on every run so that onFore never reports a stale success.
                    succeed = false;
                    if (rawResult != null)
                    {
                        BarcodeFormat bf = rawResult.getBarcodeFormat();  
                        for (BarcodeFormat bfl : WinScannerActivityForward.this.mScanFormat)
                        {
                            if (bfl.equals(bf))
                            {
                                scanresult = true;
                            }
                        }

                        if (scanresult == true)
                        {
                            text = rawResult.getText();

                            // The luminance source's thumbnail becomes an ARGB bitmap, which is
                            // compressed to JPEG at quality 50. Those bytes travel with the text
                            // in the broadcast and result intents.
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

    /**
     * Toggles the torch by closing the camera and reopening it with the opposite torch state;
     * openCamera then refreshes the button label.
     */
    private View.OnClickListener lightBtnListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            lightButton.setEnabled(false);

            // Without flash support, a toast is shown and the camera is left as it is.
            if (cameraManager != null && !cameraManager.isSupportFlashMode())
            {
                WinToast.show(WinScannerActivityForward.this, R.string.winscanner_flash_mode_not_support);
            }
            else
            {
                resetCamera(!isTorchOn());
                lightButton.setEnabled(true);
            }
        }
    };

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestFeature has to run before setContentView, or Android throws an exception.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.winscanner_capture_for_nestlebaby);

        Bundle bundle = getIntent().getExtras();
        // Without extras, setup continues with the default settings below.
        if (bundle == null)
        {
            bundle = new Bundle();
        }

        scanTip = bundle.getString("scan.tip");
        backClass = bundle.getString("scan.forwardclass");

        // SCAN_FORMATS holds BarcodeFormat names such as QR_CODE or EAN_13. A name that is not an
        // enum constant makes valueOf throw; that entry is logged and skipped.
        ArrayList<String> scanFormats = (ArrayList<String>) bundle.getSerializable("SCAN_FORMATS");
        if (scanFormats == null)
        {
            scanFormats = new ArrayList<String>();
        }
        finishOnSuccess = bundle.getBoolean("scan.finishOnSuccess", true);

        for (String format : scanFormats)
        {
            try
            {
                mScanFormat.add(BarcodeFormat.valueOf(format));
            }
            catch (IllegalArgumentException iae)
            {
                WinLog.e(iae);
            }
        }

        viewfinderView = (net.zenvotro.winscanner.old.ViewfinderView) findViewById(R.id.viewfinder_view);
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);

        // The torch button is shown unless scan.lightbutton.show is false.
        boolean showLightButton = bundle.getBoolean("scan.lightbutton.show", true);
        lightButton = (TextView) this.findViewById(R.id.lightBtn);
        lightButton.setVisibility(showLightButton ? View.VISIBLE : View.GONE);
        LinearLayout layout = (LinearLayout) this.findViewById(R.id.nestle_baby_info);

        lightButton.setOnClickListener(lightBtnListener);

        // Opening the camera is left to the trigger: it is told to expect the light, resume and
        // surface messages, and its callback calls initCamera.
        trigger = new Trigger();
        trigger.expect(TRIG_MSG_LIGHT, TRIG_MSG_RESUME, TRIG_MSG_SURFACE);
        trigger.setTriggerCallback(new Trigger.OnTrigger()
        {
            @Override
            public void onTrigger(Trigger trigger)
            {
                initCamera();
            }
        });

        multiFormatReader = new MultiFormatReader();

        ResultPointCallback resultPointCallback = new net.zenvotro.winscanner.old.ViewfinderResultPointCallback(viewfinderView);
        // POSSIBLE_FORMATS gets the requested formats as a list, which is empty when none were
        // requested. The result point callback passes found points to the viewfinder view.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        List<BarcodeFormat> decodeFormats = new ArrayList<BarcodeFormat>();
        
        if (mScanFormat.size() > 0)
        {
            decodeFormats.addAll(mScanFormat);
        }
            
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
        multiFormatReader.setHints(hints);

        // The camera manager is created here but not opened; opening waits for the trigger.
        cameraManager = new CameraManager(this);
        viewfinderView.setCameraManager(cameraManager);
        updateLightButtonText();

        // Registers this activity for surface callbacks, which set surfaceOK and fire the surface
        // message.
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        initTitleBar();
    }

    /**
     * Sets up the title bar. Back finishes the activity; the right button, hidden when scan.tip is
     * mineinfo, opens the forward class without passing a result.
     */
    private void initTitleBar()
    {
        TextView backBtn = null;
        TextView rightBtn = null;
        TextView title = null;
        ImageView iv = null;
        
        ViewGroup vg = (ViewGroup) this.findViewById(R.id.titleBar);
        
        backBtn = (TextView) vg.findViewById(R.id.back);
        rightBtn = (TextView) vg.findViewById(R.id.rightbtn);
        title = (TextView) vg.findViewById(R.id.title);

        backBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.VISIBLE);
        title.setText(this.getResources().getString(R.string.nestlebaby_scan));
        rightBtn.setText(this.getResources().getString(R.string.later_concern));

        if("mineinfo".equals(scanTip))
        {
            rightBtn.setVisibility(View.GONE);
        }


        backBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                finish();
            }
        });
        
        rightBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // With no forward class, the right button does nothing. A class name that cannot
                // be loaded is logged, and the scanner stays open.
                if(!TextUtils.isEmpty(backClass))
                {
                    try
                    {
                        Class mClass = Class.forName(backClass);
                        Intent it = new Intent(WinScannerActivityForward.this, mClass);
                        WinScannerActivityForward.this.startActivity(it);
                        WinScannerActivityForward.this.finish();
                    }
                    catch (ClassNotFoundException cnf)
                    {
                        WinLog.e(cnf);
                    }
                }
            }
        });

        iv = (ImageView) vg.findViewById(R.id.bottom_line);
        iv.setVisibility(View.GONE);
    }

    /**
     * Restarts a scan: clears success so the next result is handled, restarts the scan line, and
     * requests a frame to restart the decode loop that onSuccess stopped.
     */
    public void resumeScanning()
    {
        WinLog.t("", "resumeScanning");

        scanning = true;
        success = false;
        startScanAnimation();

        if (cameraManager != null && cameraManager.isOpen())
        {
            cameraManager.requestPreviewFrame();
        }
    }

    /**
     * Stops only the scan line; after a success no new frames are requested, because onFore does
     * not ask for one.
     */
    private void stopScanning()
    {
        WinLog.t("", "stopScanning");
        scanning = false;
        stopScanAnimation();
    }

    public boolean isFinishOnSuccess()
    {
        return finishOnSuccess;
    }

    public void setFinishOnSuccess(boolean finishOnSucc)
    {
        this.finishOnSuccess = finishOnSucc;
    }

    /**
     * A valid barcode has been found: broadcast the result and, if requested,
     * hand it on.
     *
     * @param resultText
     *            The contents of the barcode.
     */
    void onSuccess(String resultText, byte[] resultBitmap)
    {
        WinLog.t("Scan Result: " + resultText);
        // Only the first call after a reset acts. success stays true until resumeScanning or
        // openCamera clears it, so duplicate results are dropped.
        if (!success)
        {
            success = true;
    
            stopScanning();
    
            // setPackage limits the broadcast to receivers in this app. A failure to send is
            // logged, and forwarding still goes ahead.
            Intent it = new Intent("net.zenvotro.scan.result");
            it.setPackage(getPackageName());
            it.putExtra("content", resultText);
            it.putExtra("bitmap", resultBitmap);
    
            try
            {
                sendBroadcast(it);
            }
            catch (Exception e)
            {
                WinLog.e(e);
            }
    
            /* Forward to whom asks for the result. */
            if (finishOnSuccess)
            {
                Intent it2;
                try
                {
                    // For mineinfo, the result is returned to the caller through setResult and the
                    // activity finishes. Otherwise a non-empty scan.forwardclass starts that
                    // activity with the result and FROM_SCANNER. With neither, the activity stays
                    // open with scanning stopped.
                    if("mineinfo".equals(scanTip))
                    {
                        it2 = new Intent();
                        it2.putExtra("content", resultText);
                        it2.putExtra("bitmap", resultBitmap);
                        setResult(RESULT_OK, it2);
                        finish();
                    }
                    else if (!TextUtils.isEmpty(backClass))
                    {
                        Class mClass = Class.forName(backClass);
                        it2 = new Intent(this, mClass);
                        it2.putExtra("content", resultText);
                        it2.putExtra("bitmap", resultBitmap);
                        it2.putExtra(FROM_SCANNER, true);
                        // The same extras are set as this activity's result before it finishes, so
                        // a caller waiting for a result receives them too.
                        setResult(RESULT_OK, it2);
                        startActivity(it2);
                        finish();
                    }
                }
                catch (ClassNotFoundException cnf)
                {
                    WinLog.e(cnf);
                }
            }
        }
    }

    /**
     * Returns false while no camera manager exists.
     */
    public boolean isTorchOn()
    {
        return cameraManager != null && cameraManager.isTorchOn();
    }

    /**
     * The label and top icon show what a tap will do: turn the light off when the torch is on, or
     * on otherwise.
     */
    private void updateLightButtonText()
    {
        if (isTorchOn())
        {
               lightButton.setText("关闭灯光");
               Drawable topDrawable = getResources().getDrawable(R.drawable.winscanner_flash_icon_off);
               // setCompoundDrawables uses the drawable's bounds, so they are set to its intrinsic
               // size first.
               topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
               lightButton.setCompoundDrawables(null,topDrawable,null,null);
        }
        else
        {
            lightButton.setText("打开灯光");
            Drawable topDrawable = getResources().getDrawable(R.drawable.winscanner_flash_icon_on);
            topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
            lightButton.setCompoundDrawables(null,topDrawable,null,null);
        }
    }

    public boolean isCameraOpen()
    {
        return cameraManager != null && cameraManager.isOpen();
    }

    private void removeSensorListener()
    {
        SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        sm.unregisterListener(sensorListener);
    }

    public boolean isDark()
    {
        return dark;
    }

    /**
     * Registers for one light reading and also posts Trigmsglight 400 ms later, which fires the
     * light message even if no reading arrives or the torch was on. Without a light sensor, the
     * message is fired at once and dark keeps its current value.
     */
    private void registerSensorListener()
    {
        SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (sensor != null)
        {
            sensorListener.reset();
            sm.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);

            Trigmsglight trigmsg = new Trigmsglight(this);
            UtilsTask.getMainHandler().postDelayed(trigmsg, 400);
        }
        else
        {
            System.out.println("没有光传感器");
            trigger.fire(TRIG_MSG_LIGHT);
        }
    }

    /**
     * Fires the light message from a delayed post. Because it holds the activity only through a
     * WeakReference, a destroyed activity can be collected, and then nothing is fired.
     */
    static class Trigmsglight implements Runnable
    {
        private WeakReference<WinScannerActivityForward> activityRef;

        public Trigmsglight(WinScannerActivityForward activity)
        {
            activityRef = new WeakReference<WinScannerActivityForward>(activity);
        }

        @Override
        public void run()
        {
            WinScannerActivityForward activity = activityRef.get();
            if (activity != null)
            {
                activity.trigger.fire(TRIG_MSG_LIGHT);
            }
        }
    }

    private void stopScanAnimation()
    {
        View v = findViewById(R.id.winscan_line);
        v.clearAnimation();
    }

    /**
     * Starts the scan line moving. stopScanAnimation clears it, and clearing showing or scanning
     * ends the repeat after the current run.
     */
    private void startScanAnimation()
    {
        final View v = findViewById(R.id.winscan_line);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.winscanner_line_move);
        animation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation anim)
            {
            }

            @Override
            public void onAnimationRepeat(Animation anim)
            {
            }

            @Override
            public void onAnimationEnd(Animation anim)
            {
                // restart the scan line while the activity is visible and scanning
                if (showing && scanning)
                {
                    v.startAnimation(anim);
                }
            }
        });
        v.startAnimation(animation);
    }

    @Override
    protected void onResume()
    {
        showing = true;
        super.onResume();
        registerSensorListener();
        
        // The resume message is fired on every resume. The surface message is fired only when a
        // surface exists, because surfaceChanged fires it only while the camera is not alive.
        trigger.fire(TRIG_MSG_RESUME);
    
        if (surfaceOK)
        {
            trigger.fire(TRIG_MSG_SURFACE);
        }
    }

    @Override
    protected void onPause()
    {
        showing = false;
        // The trigger is reset and the camera and light sensor are released; onResume fires the
        // messages again.
        trigger.reset();
        closeCamera();
    
        removeSensorListener();
    
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        surfaceOK = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // With the surface gone, the camera is closed, and onResume will not fire the surface
        // message until a new surface is created.
        surfaceOK = false;
        closeCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        surfaceOK = true;
    
        // If the camera is running when the size changes, it is reopened with the torch state from
        // dark; otherwise the surface message is fired for the trigger.
        if (cameraManager.isAlive())
        {
            // 变大或变小
            resetCamera(dark);
        }
        else
        {
            trigger.fire(TRIG_MSG_SURFACE);
        }
    }

    /**
     * Opens the camera only when it is closed, attaching the frame callback first so frames reach
     * the decoder. An open result of -1 shows the autofocus toast, sets RESULT_CANCELED and
     * finishes; otherwise scanning starts and the torch button is refreshed. An IOException is
     * passed to the caller.
     */
    private void openCamera(boolean torchOn) throws IOException
    {
        success = false;

        if (!cameraManager.isOpen())
        {
            cameraManager.setFrameDataCallback(frameDataCallback);
            viewfinderView.drawViewfinder();

            if (cameraManager.open(torchOn, surfaceView) == -1)
            {
                WinToast.show(this, R.string.winscanner_camera_not_support_autofocus);
                setResult(RESULT_CANCELED);
                finish();
            }
            else
            {
                // resumeScanning starts the scan line and requests the first frame, which begins
                // the decode loop.
                resumeScanning();
                scanning = true;
                success = false;
                startScanAnimation();
                if (cameraManager != null && cameraManager.isOpen())
                {
                    cameraManager.requestPreviewFrame();
                }
                updateLightButtonText();
                WinLog.t("", "open camera");
            }
        }
    }

    /**
     * Detaches the frame callback before closing. A decode already running still reaches onFore,
     * which sees the camera closed and requests no frame.
     */
    public void closeCamera()
    {
        cameraManager.setFrameDataCallback(null);
        cameraManager.close();
    }

    /**
     * Used by the torch button and by surface changes: closes the camera and reopens it with the
     * given torch state. Any exception while opening shows the error dialog.
     */
    public void resetCamera(boolean torchOn)
    {
        closeCamera();

        try
        {
            openCamera(torchOn);
        }
        catch (Exception e)
        {
            WinLog.e(e);
            displayFrameworkBugMessageAndExit();
        }
    }

    /**
     * Trigger callback. Opens the camera with the torch on when the light reading was dark, and
     * does nothing if the camera is already open.
     */
    public void initCamera()
    {
        if (!cameraManager.isOpen())
        {
            try
            {
                openCamera(dark);
            }
            catch (Exception e)
            {
                WinLog.e(e);
                displayFrameworkBugMessageAndExit();
            }
        }
    }

    /**
     * Shows a camera error dialog; both the OK button and cancelling use a FinishListener bound to
     * this activity.
     */
    private void displayFrameworkBugMessageAndExit()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.winscanner_app_name));
        builder.setMessage(getString(R.string.winscanner_msg_camera_framework_bug));
        builder.setPositiveButton(R.string.winscanner_camera_result_ok, new FinishListener(this));
        builder.setOnCancelListener(new FinishListener(this));
        builder.show();
    }
}
