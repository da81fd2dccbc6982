/*
 * Runs a barcode-scanning screen that returns either a camera-decoded code or a typed code, or
 * hands the code's target tree code to a navigation class loaded by reflection. onCreate reads
 * launch options (formats, finish behaviour, JSON extras), builds the ZXing reader and registers a
 * Trigger that expects three messages: light, resume and surface. They are fired from the light
 * sensor or its timeout, onResume, and the surface callbacks, and the Trigger callback calls
 * initCamera. Once the camera is open, each preview frame is decoded off the callback by a
 * UtilsTask job. Its foreground half either reports success once through onSuccess or requests the
 * next frame.
 */
package net.zenvotro.winscanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zenvotro.component.naviengine.NaviTreecodeJump;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.utils.UtilsTask;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.winscanner.old.CameraManager;
import net.zenvotro.winscanner.old.ViewfinderResultPointCallback;
import net.zenvotro.winscanner.old.ViewfinderView;

import org.json.JSONException;
import org.json.JSONObject;

public final class WinScannerActivityForAudiA3 extends Activity implements SurfaceHolder.Callback {

    private static final String TAG = WinScannerActivityForAudiA3.class.getSimpleName();

    private CameraManager cameraManager;
    private MultiFormatReader multiFormatReader;

    private ViewfinderView viewfinderView;
    private SurfaceView surfaceView;
    private EditText inputCode;
    /**
     * When true, a successful decode ends the scan in onSuccess; read from the
     * "scan.finishOnSuccess" extra with a default of true.
     */
    private boolean finishOnSuccess = true;
    /**
     * Set from the first light-sensor reading and passed as the torch flag when the camera is
     * opened or reset.
     */
    private boolean dark = false;

    /**
     * Guards onSuccess so that only the first accepted decode is reported; resumeScanning and
     * openCamera clear it again.
     */
    private volatile boolean success = false;
    /**
     * Formats requested through SCAN_FORMATS; an empty set means any decoded format is accepted by
     * the frame callback.
     */
    private Set<BarcodeFormat> mScanFormat = EnumSet.noneOf( BarcodeFormat.class );

    private Trigger trigger;
    /**
     * scanning and showing both must be true for the scan-line animation to keep restarting
     * itself.
     */
    private boolean scanning = false;
    private boolean showing = false;
    private MySensorListener sensorListener = new MySensorListener();
    /**
     * Records whether the preview surface exists, so onResume can fire the surface message itself
     * when the surface outlived a pause.
     */
    private volatile boolean surfaceOK = false;

    private Context mContext;

    private static final String TRIG_MSG_LIGHT = "light";
    private static final String TRIG_MSG_RESUME = "resume";
    private static final String TRIG_MSG_SURFACE = "surface";

    /**
     * Result codes that tell the caller where the content came from: 1 for a camera decode, 2 for
     * the typed code.
     */
    private static final int resultCodefromCapture = 1;
    private static final int resultCodefromEditText = 2;

    private String mCenterTxt;
    private String mGroup;
    private String mJump;
    private String mTreecode;
    private String mScanTreecode;

    private static final String GROUP_NAME = "group_name";
    private static final String TITLE = "title";
    private static final String TITLE_RIGHT_TO_TREECODE = "title_right_to_treecode";
    private static final String SCAPE_TREECODE = "scape_treecode";
    private static final String JUMP = "jump";

    @Override
    public void onCreate( Bundle icicle ) {
        super.onCreate( icicle );
        Window window = getWindow();
        window.addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        window.requestFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.winscanner_capture_for_audia3 );
        mContext = this;

        // Optional JSON options arrive as the "extra_params" string inside a "bundledata" bundle;
        // they must be parsed before initTitleBar reads the title and tree-code fields.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getBundleExtra( "bundledata" );
            if (null != bundle) {
                String extras = bundle.getString( "extra_params" );
                getAndSaveBundleString(extras);
            }
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (bundle != null) {
            // SCAN_FORMATS holds enum names such as "QR_CODE". A name that is not a BarcodeFormat
            // constant, for example "qr", throws IllegalArgumentException, which is logged, and
            // that entry is skipped.
            @SuppressWarnings("unchecked") ArrayList<String> scanFormats = (ArrayList<String>)bundle.getSerializable( "SCAN_FORMATS" );
            if (scanFormats == null) {
                scanFormats = new ArrayList<String>();
            }
            finishOnSuccess = bundle.getBoolean( "scan.finishOnSuccess", true );

            for ( String format : scanFormats ) {
                try {
                    mScanFormat.add( BarcodeFormat.valueOf( format ) );
                } catch ( IllegalArgumentException iae ) {
                    WinLog.e( iae );
                }
            }

            viewfinderView = (ViewfinderView) findViewById( R.id.viewfinder_view );
            surfaceView = (SurfaceView) findViewById( R.id.preview_view );
            inputCode = (EditText) findViewById( R.id.inputCode );
            Button lightButton = (Button) findViewById( R.id.lightBtn );
            lightButton.setOnClickListener( new View.OnClickListener() {
                @Override
                @SuppressLint("DefaultLocale")
                public void onClick( View arg0 ) {
                    // The entered code is lower-cased before use. An empty field only shows a
                    // toast. With no scan tree code configured, the code is returned with result
                    // code 2 and a decoded drawable as a Bitmap extra, whereas the camera path
                    // puts JPEG bytes under the same "bitmap" key.
                    String inputcode = inputCode.getText().toString().toLowerCase();
                    if ( TextUtils.isEmpty( inputcode ) ) {
                        WinToast.show(mContext, getString(R.string.winscanner_please_input_mcode));
                    } else if (TextUtils.isEmpty(mScanTreecode)) {
                        Intent it = new Intent();
                        it.putExtra( "content", inputcode );
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.winscanner_scan_p);
                        it.putExtra( "bitmap", bitmap );
                        setResult(resultCodefromEditText, it);
                        finish();
                    } else {
                        jumpToTreeCode(mScanTreecode);
                    }
                }
            } );
            trigger = new Trigger();
            // Camera opening waits on three independent events. Each has its own message name, so
            // no event can stand in for another.
            trigger.expect( TRIG_MSG_LIGHT, TRIG_MSG_RESUME, TRIG_MSG_SURFACE );
            trigger.setTriggerCallback( new Trigger.OnTrigger() {
                @Override
                public void onTrigger( Trigger trigger ) {
                    initCamera();
                }
            } );
            multiFormatReader = new MultiFormatReader();
            ResultPointCallback resultPointCallback = new ViewfinderResultPointCallback( viewfinderView );
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>( DecodeHintType.class );
            List<BarcodeFormat> decodeFormats = new ArrayList<BarcodeFormat>();

            // The reader is limited to the requested formats. With none requested, an empty list
            // is passed and no filtering happens until the result check in the frame callback.
            if ( mScanFormat.size() > 0 ) {
                decodeFormats.addAll( mScanFormat );
            }
            hints.put( DecodeHintType.POSSIBLE_FORMATS, decodeFormats );
            // The result-point callback lets the reader report candidate points to the viewfinder
            // view while it decodes.
            hints.put( DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback );
            multiFormatReader.setHints( hints );

            cameraManager = new CameraManager( this );
            viewfinderView.setCameraManager( cameraManager );
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            // Registering this activity as the surface callback is what drives surfaceOK and the
            // surface message.
            surfaceHolder.addCallback( this );
            surfaceHolder.setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );

            initTitleBar();
        }
    }

    /**
     * Parses the JSON options. Each key is optional, and a missing key leaves its field null. If
     * parsing fails, the error is logged and every field not yet read stays unset.
     */
    private void getAndSaveBundleString(String extras) {
        try {
            JSONObject jobj = new JSONObject(extras);
            if(jobj.has(GROUP_NAME)){
                mGroup = jobj.getString(GROUP_NAME);
            }
            if (jobj.has(TITLE)) {
                mCenterTxt = jobj.getString(TITLE);
            }
            if (jobj.has(TITLE_RIGHT_TO_TREECODE)) {
                mTreecode = jobj.getString(TITLE_RIGHT_TO_TREECODE);
            }
            if (jobj.has(SCAPE_TREECODE)) {
                mScanTreecode = jobj.getString(SCAPE_TREECODE);
            }
            if (jobj.has(JUMP)) {
                mJump = jobj.getString(JUMP);
            }     
        } catch (JSONException e){
            WinLog.e(e);
        }
    }

    /**
     * The title defaults to the scan string and is replaced by the JSON title when one is given.
     * The right button is shown only when a title tree code exists.
     */
    private void initTitleBar(){
        ViewGroup vg = (ViewGroup) this.findViewById(R.id.titleBar);
        TextView backBtn = (TextView) vg.findViewById(R.id.back);
        TextView titleView = (TextView) vg.findViewById(R.id.title);
        titleView.setText(getString(R.string.winscanner_scan));
        backBtn.setText("");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                toMainTabActivity();
                finish();
            }
        });
        TextView right = (TextView) vg.findViewById(R.id.rightbtn);
        if ( !TextUtils.isEmpty( mCenterTxt ) ) {
            titleView.setText( mCenterTxt );
        }
        if ( !TextUtils.isEmpty( mTreecode ) ) {
            right.setVisibility( View.VISIBLE );
            ViewGroup.LayoutParams params = right.getLayoutParams();
            // The button is a square one tenth of the display width; for example, a
            // 1080-pixel-wide display gives a 108 by 108 button.
            params.width = getWindowManager().getDefaultDisplay().getWidth() / 10;
            params.height = getWindowManager().getDefaultDisplay().getWidth() / 10;
            right.setLayoutParams( params );
            right.setBackgroundResource( R.drawable.winscanner_titlebar_right_btn_bg );
            right.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    jumpToTreeCode(mTreecode);
                }
            } );
        }
        ImageView bottom_line = (ImageView) vg.findViewById( R.id.bottom_line );
        bottom_line.setVisibility( View.GONE );
    }

    /**
     * Loads a class whose name is the group string plus a fixed package suffix. That class needs a
     * constructor taking an Activity and a public doJump(String). With mGroup null, the name
     * starts with "null." and the ClassNotFoundException is only logged. Every failure is logged
     * and nothing else happens, so the screen stays open.
     */
    private void jumpToTreeCode(String toTreeCode) {
        try {
            Class<?> jump = Class.forName(mGroup + ".net.zenvotro.wincrm.frame.navieng.NaviTreecodeJump");
            Method doJump = jump.getMethod("doJump", String.class);
            Constructor<?> jumpc = jump.getDeclaredConstructor(Activity.class);
            Object object = jumpc.newInstance(this);
            doJump.invoke(object, toTreeCode);
        } catch (ClassNotFoundException e) {
            WinLog.e(e);
        } catch (NoSuchMethodException e) {
            WinLog.e(e);
        } catch (IllegalArgumentException e) {
            WinLog.e(e);
        } catch (InstantiationException e) {
            WinLog.e(e);
        } catch (IllegalAccessException e) {
            WinLog.e(e);
        } catch (InvocationTargetException e) {
            WinLog.e(e);
        }
    }

    private void toMainTabActivity() {
        NaviTreecodeJump jump = new NaviTreecodeJump(this);
        jump.toMainActivity(0);
    }

    /**
     * Back is consumed (returns true) and opens the main tab screen without calling finish here;
     * other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        boolean handled = true;
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            toMainTabActivity();
        } else {
            handled = super.onKeyDown( keyCode, event );
        }
        return handled;
    }

    /**
     * Re-arms the scan: it clears success so the next accepted decode is reported, and it requests
     * a frame only when the camera is already open.
     */
    public void resumeScanning() {
        WinLog.t( "", "resumeScanning" );
        scanning = true;
        success = false;
        startScanAnimation();
        if ( cameraManager != null && cameraManager.isOpen() ) {
            cameraManager.requestPreviewFrame();
        }
    }

    private void stopScanning() {
        WinLog.t( "", "stopScanning" );
        scanning = false;
        stopScanAnimation();
    }

    public boolean isFinishOnSuccess() {
        return finishOnSuccess;
    }

    public void setFinishOnSuccess( boolean finishOnSucc ) {
        finishOnSuccess = finishOnSucc;
    }

    /**
     * Called from the frame job's foreground half. With finishOnSuccess false, the result is only
     * logged and scanning stays stopped until resumeScanning is called.
     */
    void onSuccess( String resultText, byte[] resultBitmap ) {
        WinLog.t( "Scan Result: " + resultText );
        if ( !success ) {
            success = true;
            stopScanning();

            if ( isFinishOnSuccess() ) {
                // Without a scan tree code, the decoded text and JPEG thumbnail bytes go back with
                // result code 1; otherwise the tree-code jump replaces returning a result.
                if(TextUtils.isEmpty(mScanTreecode)) {
                    Intent it = new Intent();
                    it.putExtra( "content", resultText );
                    it.putExtra( "bitmap", resultBitmap );
                    setResult(resultCodefromCapture, it);
                    finish();
                }else{
                    jumpToTreeCode(mScanTreecode);
                }
            }
        }
    }

    public boolean isTorchOn() {
        return cameraManager != null && cameraManager.isTorchOn();
    }

    public boolean isCameraOpen() {
        return cameraManager != null && cameraManager.isOpen();
    }

    public boolean isDark() {
        return dark;
    }

    /**
     * With a light sensor, the first reading sets dark, and a task posted for 400 ms later fires
     * the light message anyway, so the camera still opens if no reading arrives or the torch is
     * on. Without a sensor, the light message fires at once.
     */
    private void registerSensorListener() {
        SensorManager sm = (SensorManager) getSystemService( SENSOR_SERVICE );
        Sensor lightSensor = sm.getDefaultSensor( Sensor.TYPE_LIGHT );
        if ( lightSensor != null ) {
            sensorListener.reset();
            sm.registerListener( sensorListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL );
            Trigmsglight trigger = new Trigmsglight( this );
            UtilsTask.getMainHandler().postDelayed( trigger, 400 );
        } else {
            System.out.println( "\u6ca1\u6709\u5149\u4f20\u611f\u5668" );
            trigger.fire( TRIG_MSG_LIGHT );
        }
    }

    private void stopScanAnimation() {
        final View lineView = findViewById( R.id.winscan_line );
        lineView.clearAnimation();
    }

    /**
     * When an animation run ends, it restarts only while the screen is shown and scanning. A pause
     * or a success therefore ends the loop after the current run.
     */
    private void startScanAnimation() {
        final View lineView = findViewById( R.id.winscan_line );
        Animation anim = AnimationUtils.loadAnimation( this, R.anim.winscanner_line_move );
        anim.setAnimationListener( new Animation.AnimationListener() {

            @Override
            public void onAnimationStart( Animation arg0 ) {
            }

            @Override
            public void onAnimationRepeat( Animation arg0 ) {
            }

            @Override
            public void onAnimationEnd( Animation anim ) {
                if ( showing && scanning ) {
                    lineView.startAnimation( anim );
                }
            }

        } );
        lineView.startAnimation( anim );
    }

    /**
     * showing must be set before anything restarts the animation. The resume message is fired on
     * every resume because onPause resets the Trigger.
     */
    @Override
    protected void onResume() {
        showing = true;
        super.onResume();
        registerSensorListener();
        trigger.fire( TRIG_MSG_RESUME );
        if ( surfaceOK ) {
            trigger.fire( TRIG_MSG_SURFACE );
        }
    }

    /**
     * Acts only on the first event after reset(). Each event unregisters the listener, and later
     * events only unregister again.
     */
    private class MySensorListener implements SensorEventListener {

        private boolean fired = false;

        public void reset() {
            fired = false;
        }

        @Override
        public void onSensorChanged( SensorEvent event ) {
            if ( fired ) {
                removeSensorListener();
            } else {
                fired = true;

                removeSensorListener();
                // With the torch already on, the reading is ignored and dark keeps its previous
                // value; the light message then comes from the delayed task.
                if ( !isTorchOn() ) {
                    float lux = event.values[0];
                    // A reading counts as dark only strictly between 1 and 20 lux: 10 gives true,
                    // while 0.5 and 25 both give false.
                    dark = lux < 20f && lux > 1f;

                    trigger.fire( TRIG_MSG_LIGHT );
                }
            }
        }

        @Override
        public void onAccuracyChanged( Sensor sensor, int accuracy ) {
        }
    }

    private void removeSensorListener() {
        SensorManager sm = (SensorManager) getSystemService( SENSOR_SERVICE );
        sm.unregisterListener( sensorListener );
    }

    @Override
    protected void onPause() {
        // Resetting the Trigger means the camera reopens only after all three messages arrive
        // again following the next resume.
        showing = false;
        trigger.reset();
        closeCamera();
        removeSensorListener();
        super.onPause();
    }

    @Override
    public void surfaceCreated( SurfaceHolder holder ) {
        surfaceOK = true;
    }

    @Override
    public void surfaceDestroyed( SurfaceHolder holder ) {
        surfaceOK = false;
        closeCamera();
    }

    /**
     * If the camera is already running, a size or format change reopens it with the current dark
     * flag; otherwise this counts as the surface message.
     */
    @Override
    public void surfaceChanged( SurfaceHolder holder, int format, int width, int height ) {
        surfaceOK = true;
        if ( cameraManager.isAlive() ) {
            resetCamera( dark );
        } else {
            trigger.fire( TRIG_MSG_SURFACE );
        }
    }

    /**
     * The frame callback is attached before open so the frames requested by resumeScanning reach
     * the decoder. Calling this while the camera is open does nothing except clear success.
     */
    private void openCamera( boolean torchOn ) throws IOException {
        success = false;
        if ( !cameraManager.isOpen() ) {
            cameraManager.setFrameDataCallback( frameDataCallback );

            drawViewfinder();
            cameraManager.open( torchOn, surfaceView );
            resumeScanning();
            WinLog.t( "", "open camera" );
        }
    }

    /**
     * The callback is detached before closing so a late frame does not start another decode.
     */
    public void closeCamera() {
        cameraManager.setFrameDataCallback( null );
        cameraManager.close();
    }

    /**
     * Any failure while reopening is logged and ends in the camera error dialog.
     */
    public void resetCamera( boolean torchOn ) {
        closeCamera();
        try {
            openCamera( torchOn );
        } catch ( Exception e ) {
            WinLog.e( e );
            displayFrameworkBugMessageAndExit();
        }
    }

    public void initCamera() {
        if ( !cameraManager.isOpen() ) {
            try {
                openCamera( dark );
            } catch ( Exception e ) {
                WinLog.e( e );
                displayFrameworkBugMessageAndExit();
            }
        }
    }

    /**
     * Both the OK button and cancelling the dialog are handled by FinishListener.
     */
    private void displayFrameworkBugMessageAndExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( getString( R.string.winscanner_app_name ) );
        builder.setMessage( getString( R.string.winscanner_msg_camera_framework_bug ) );
        builder.setPositiveButton( R.string.winscanner_camera_result_ok, new FinishListener( this ) );
        builder.setOnCancelListener( new FinishListener( this ) );
        builder.show();
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * Holds the activity weakly, so the 400 ms post does not keep a destroyed activity reachable;
     * if it has been collected, the run does nothing.
     */
    static class Trigmsglight implements Runnable {

        private WeakReference<WinScannerActivityForAudiA3> activityRef;

        public Trigmsglight( WinScannerActivityForAudiA3 activity ) {
            activityRef = new WeakReference<WinScannerActivityForAudiA3>( activity );
        }

        @Override
        public void run() {
            WinScannerActivityForAudiA3 activity = activityRef.get();
            if ( activity != null ) {
                activity.trigger.fire( TRIG_MSG_LIGHT );
            }
        }
    }

    /**
     * Decodes one frame per request. The next frame is requested only from onFore, so at most one
     * decode is in flight, and requestPreviewFrame restarts the chain.
     */
    private CameraManager.FrameDataCallback frameDataCallback = new CameraManager.FrameDataCallback() {
        // Toggled on every frame that uses 1D formats. Frames one, two and three therefore use the
        // hybrid, global-histogram and hybrid binarizers.
        private boolean mHybird = true;

        @Override
        public void onFrameData( final int width, final int height, final byte[] data ) {

            UtilsTask.backFore( new UtilsTask.BackFore() {
                public String text;
                public byte[] bitmap;
                private boolean succeed = false;

                @Override
                public void onFore() {
                    // Reads the text, bitmap and succeed fields filled by onBack, so it relies on
                    // onBack having finished for this frame.
                    if ( succeed ) {
                        onSuccess( text, bitmap );
                    } else if ( cameraManager != null && cameraManager.isOpen() ) {
                        cameraManager.requestPreviewFrame();
                    }
                }

                @Override
                public void onBack() {
                    Result rawResult = null;
                    // A null luminance source skips decoding, leaving rawResult null, so the frame
                    // counts as a miss and onFore asks for another.
                    PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource( data, width, height );
                    if ( null != source ) {
                        boolean scan1Dim = false;
                        // Alternation is used only if at least one requested format is in the 1D
                        // set; an empty request set always uses the hybrid binarizer.
                        for ( BarcodeFormat bf : DecodeFormatManager.ONE_D_FORMATS ) {
                            if ( mScanFormat.contains( bf ) ) {
                                scan1Dim = true;
                                break;
                            }
                        }

                        BinaryBitmap bitmap;

                        // 1D codes alternate between the two binarizers on successive frames
                        if ( scan1Dim ) {
                            if ( mHybird ) {
                                bitmap = new BinaryBitmap( new HybridBinarizer( source ) );
                            } else {
                                bitmap = new BinaryBitmap( new GlobalHistogramBinarizer( source ) );
                            }
                            mHybird = !mHybird;
                        } else {
                            bitmap = new BinaryBitmap( new HybridBinarizer( source ) );
                        }
                        try {
                            rawResult = multiFormatReader.decodeWithState( bitmap );
                        } catch ( ReaderException re ) {
                            WinLog.e( re );
                        } finally {
                            // The reader keeps state between decodeWithState calls, so it is reset
                            // after each frame whether or not decoding succeeded.
                            multiFormatReader.reset();
                        }
                    }

                    boolean scanresult = false;
                    // With no requested formats, any decoded result is accepted; otherwise the
                    // result's format must be one of the requested ones.
                    if ( mScanFormat.size() == 0 ) {
                        scanresult = true;
                    }

                    succeed = false;
                    if ( rawResult != null ) {
                        BarcodeFormat bf = rawResult.getBarcodeFormat();

                        for ( BarcodeFormat bfl : mScanFormat ) {
                            if ( bfl.equals( bf ) ) {
                                scanresult = true;
                            }
                        }
                        if ( scanresult ) {
                            text = rawResult.getText();
                            // The thumbnail dimensions shadow the frame's width and height. The
                            // pixels become an ARGB bitmap, which is compressed to JPEG at quality
                            // 50, and those bytes are what onSuccess passes on.
                            int[] pixels = source.renderThumbnail();
                            int width = source.getThumbnailWidth();
                            int height = source.getThumbnailHeight();
                            Bitmap bmp = Bitmap.createBitmap( pixels, 0, width, width, height, Bitmap.Config.ARGB_8888 );
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            bmp.compress( Bitmap.CompressFormat.JPEG, 50, out );
                            bitmap = out.toByteArray();
                            succeed = true;
                        }
                    }
                }
            } );
        }
    };
}
