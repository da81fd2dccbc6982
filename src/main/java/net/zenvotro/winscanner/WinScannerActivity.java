/*
 * Runs a barcode scanning screen. Intent extras set the tip text, the accepted formats, the light
 * button's visibility and whether to finish after a result, and they configure a ZXing
 * MultiFormatReader. A Trigger opens the camera through initCamera once onResume, the light-sensor
 * path and the surface callbacks have fired their messages. Preview frames are decoded one at a
 * time on a background task, and each failed frame requests the next. The first accepted result is
 * broadcast and can be returned as the activity result. onPause resets the trigger and closes the
 * camera, so every resume repeats the whole handshake.
 */
package net.zenvotro.winscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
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
 * Barcode scanning activity. The camera is opened once the light, resume and
 * surface trigger messages have all been fired.
 */
public final class WinScannerActivity extends Activity implements
		SurfaceHolder.Callback {

	private static final String TAG = WinScannerActivity.class.getSimpleName();

	/**
	 * Trigger message names: "light" comes from the sensor listener, the delayed Trigmsglight
	 * runnable or the no-sensor branch, "resume" from onResume, and "surface" from onResume or
	 * surfaceChanged.
	 */
	private static final String TRIG_MSG_LIGHT = "light";
	private static final String TRIG_MSG_RESUME = "resume";
	private static final String TRIG_MSG_SURFACE = "surface";

	private CameraManager cameraManager;
	private MultiFormatReader multiFormatReader;

	private SurfaceView surfaceView;

	private TextView lightButton;

	/**
	 * Overridden in onCreate by the "scan.finishOnSuccess" extra, which also defaults to true.
	 */
	private boolean finishOnSuccess = true;

	private Trigger trigger;

	/**
	 * Set by the light sensor's first reading and used as the torch state when initCamera or
	 * surfaceChanged opens the camera.
	 */
	private boolean dark = false;

	/**
	 * Guards onSuccess so that only the first decoded result per scanning session is delivered;
	 * resumeScanning and openCamera clear it.
	 */
	private volatile boolean success = false;

	private Context mContext;

	/**
	 * Formats parsed from the SCAN_FORMATS extra; when it is empty, the decode step accepts a
	 * result of any format.
	 */
	private Set<BarcodeFormat> mScanFormat = EnumSet.noneOf(BarcodeFormat.class);

	private net.zenvotro.winscanner.old.ViewfinderView viewfinderView;

	/**
	 * Registered in onCreate for local broadcasts with the action "auto focus failed" and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver()  {

		@Override
		public void onReceive(Context context, Intent intent) {
			WinToast.show(mContext, R.string.winscanner_camera_autofocus_failed);
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		mContext = this;

		Window window = getWindow();

		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Window features must be requested before setContentView, or Android throws.
		window.requestFeature(Window.FEATURE_NO_TITLE);

		// 设置该界面无标题自定义button.
		setContentView(R.layout.winscanner_capture);

		Bundle extras = getIntent().getExtras();
		// Without extras, the defaults below apply.
		if (extras == null) {
			extras = new Bundle();
		}

		String scanTip = extras.getString("scan.tip");
		TextView tipView;
		View lightView;
		// Names that are not BarcodeFormat constants are logged and skipped, e.g. ["QR_CODE",
		// "FOO"] leaves mScanFormat = {QR_CODE}.
		ArrayList<String> scanFormats = (ArrayList<String>) extras.getSerializable("SCAN_FORMATS");
		finishOnSuccess = extras.getBoolean("scan.finishOnSuccess", true);
		BarcodeFormat format;
		if (scanFormats != null) {
			for (String f : scanFormats) {
				try {
					format = BarcodeFormat.valueOf(f);
					mScanFormat.add(format);
				} catch (IllegalArgumentException e) {
					WinLog.e(e);
				}
			}
		}

		if (scanTip == null)	{
			scanTip = "";
		}

		boolean showLightButton = extras.getBoolean("scan.lightbutton.show", true);
		lightView = findViewById(R.id.lightBtn);
		lightView.setVisibility(showLightButton ? View.VISIBLE : View.GONE);

		tipView = (TextView) findViewById(R.id.scanTip);
		tipView.setText(scanTip);

		viewfinderView = (net.zenvotro.winscanner.old.ViewfinderView) findViewById(R.id.viewfinder_view);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		lightButton = (TextView) findViewById(R.id.lightBtn);
		lightButton.setOnClickListener(lightBtnListener);

		// The camera is opened only from this callback, after all three expected messages have
		// been fired.
		trigger = new Trigger();
		trigger.expect(
			TRIG_MSG_LIGHT,
			TRIG_MSG_RESUME,
			TRIG_MSG_SURFACE
		);

		trigger.setTriggerCallback(new Trigger.OnTrigger(){

            @Override
            public void onTrigger(Trigger target) {
                initCamera();
            }

		});

		multiFormatReader = new MultiFormatReader();
		ResultPointCallback resultPointCallback = new net.zenvotro.winscanner.old.ViewfinderResultPointCallback(viewfinderView);
		Map<DecodeHintType,Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		List<BarcodeFormat> decodeFormats = new ArrayList<BarcodeFormat>();
		if (mScanFormat.size() > 0) {
			decodeFormats.addAll(mScanFormat);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		// Lets the reader report candidate points to the viewfinder while it decodes.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
		multiFormatReader.setHints(hints);

		cameraManager = new CameraManager(this);
		viewfinderView.setCameraManager(cameraManager);

		updateLightButtonText();

		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// The surface callbacks keep surfaceOK current and supply the "surface" message.
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		initTitleBar();

		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("auto focus failed"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
	}

	private void initTitleBar() {
		ViewGroup vg = (ViewGroup) findViewById(R.id.titleBar);
		TextView backBtn = (TextView) vg.findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView titleView = (TextView) vg.findViewById(R.id.title);
		titleView.setText(getString(R.string.winscanner_scan));

		ImageView bottom = (ImageView) vg.findViewById(R.id.bottom_line);
		bottom.setVisibility(View.GONE);
	}

	/**
	 * Re-arms scanning after a result or a camera open: it clears success, restarts the line
	 * animation and requests one preview frame. Later frames are requested one by one from the
	 * decode task's onFore.
	 */
	public void resumeScanning() {
		WinLog.t("", "resumeScanning");

		scanning = true;

		success = false;

		startScanAnimation();

		if (cameraManager != null && cameraManager.isOpen()) {
			cameraManager.requestPreviewFrame();
		}
	}

	private void stopScanning() {
		WinLog.t("", "stopScanning");

		scanning = false;

		stopScanAnimation();
	}

	public boolean isFinishOnSuccess() {
		return finishOnSuccess;
	}

	/**
	 * Runs on the foreground side of a decode task. A second call before resumeScanning returns
	 * early, so duplicate frames never send twice. With finishOnSuccess false the activity stays
	 * open, but no new frame is requested until resumeScanning is called.
	 */
	void onSuccess(String resultText, byte[] resultBitmap) {
		WinLog.t("Scan Result: " + resultText);

		if (!this.success) {
			this.success = true;
		} else {
			return;
		}

		stopScanning();
		Intent it = new Intent("net.zenvotro.scan.result");
		// Limits the broadcast to receivers in this app's package.
		it.setPackage(getPackageName());

		it.putExtra("content", resultText);
		it.putExtra("bitmap", resultBitmap);
		// A failing broadcast is only logged, so the activity result below is still set.
		try {
			sendBroadcast(it);
		} catch (Exception e) {
			WinLog.e(e);
		}

		if (isFinishOnSuccess()) {
			Intent it1 = new Intent();

			it1.putExtra("content", resultText);
			it1.putExtra("bitmap", resultBitmap);

			setResult(RESULT_OK, it1);
			finish();
		}
	}

	public boolean isTorchOn() {
		return cameraManager != null && cameraManager.isTorchOn();
	}

	/**
	 * 更新按钮显示
	 */
	private void updateLightButtonText() {
		// The label and icon show the action the next press takes: when the torch is on, the
		// button offers to turn it off.
		if (isTorchOn()) {
			lightButton.setText("关闭灯光");
			Drawable topDraw = getResources().getDrawable(R.drawable.winscanner_flash_icon_off);
			topDraw.setBounds(0, 0, topDraw.getIntrinsicWidth(), topDraw.getIntrinsicHeight());
			lightButton.setCompoundDrawables(null, topDraw, null, null);
		} else {
			lightButton.setText("打开灯光");
			Drawable topDraw = getResources().getDrawable(R.drawable.winscanner_flash_icon_on);
			topDraw.setBounds(0, 0, topDraw.getIntrinsicWidth(), topDraw.getIntrinsicHeight());
			lightButton.setCompoundDrawables(null, topDraw, null, null);
		}
	}

	public boolean isCameraOpen() {
		return cameraManager != null && cameraManager.isOpen();
	}

	public boolean isDark() {
		return dark;
	}

	/**
	 * With a light sensor, the listener is re-armed and a 400 ms fallback is posted, so "light"
	 * fires even without a reading. Without a sensor, "light" fires at once.
	 */
	private void registerSensorListener() {
		SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor s = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

		if (s != null) {
			sensorListener.reset();
			sensorManager.registerListener(sensorListener, s,
					SensorManager.SENSOR_DELAY_NORMAL);

			Trigmsglight r = new Trigmsglight(this);
			// The listener skips firing when the torch is already on, so this delayed post keeps
			// the trigger from waiting forever.
			UtilsTask.getMainHandler().postDelayed(r, 400);

		} else {
			System.out.println("没有光传感器");
			trigger.fire("light");
		}
	}

	/**
	 * Holds the activity only weakly, so a pending post does not keep a finished activity alive;
	 * it fires nothing once the activity is collected.
	 */
	static class Trigmsglight implements Runnable {
		private WeakReference<WinScannerActivity> activityRef;

		public Trigmsglight(WinScannerActivity activity) {
			activityRef = new WeakReference<WinScannerActivity>(activity);
		}

		@Override
		public void run() {
			WinScannerActivity activity = activityRef.get();

			if (activity != null) {
				activity.trigger.fire("light");
			}
		}
	}

	private MySensorListener sensorListener = new MySensorListener();

	/**
	 * The animation loop restarts only while both scanning and showing are true.
	 */
	private boolean scanning = false;

	private boolean showing = false;

	/**
	 * Clearing the animation stops the current pass, and the end listener then sees scanning false
	 * and does not restart it.
	 */
	private void stopScanAnimation() {
		View line = findViewById(R.id.winscan_line);
		line.clearAnimation();
	}

	/**
	 * A fresh animation is loaded on each start. Its end listener relaunches it, so the line keeps
	 * sweeping until stopScanning or onPause clears one of the two flags.
	 */
	private void startScanAnimation() {
		final View line = findViewById(R.id.winscan_line);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.winscanner_line_move);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (showing && scanning) {
					line.startAnimation(animation);
				}
			}
		});

		line.startAnimation(animation);
	}

	@Override
	protected void onResume() {
		// Set before the trigger fires, so an animation started by the camera open keeps looping.
		this.showing = true;
		super.onResume();

		registerSensorListener();

		this.trigger.fire("resume");
		// If the surface already exists, surfaceChanged may not run again, so the "surface"
		// message is sent here; otherwise surfaceChanged sends it.
		if (this.surfaceOK) {
			this.trigger.fire("surface");
		}
	}

	public void reInit() {
	}

	private void removeSensorListener() {
		SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sm.unregisterListener(this.sensorListener);
	}

	@Override
	protected void onPause() {
		this.showing = false;
		// Clears the fired messages, so the camera reopens only after resume, light and surface
		// all fire again.
		this.trigger.reset();
		closeCamera();
		removeSensorListener();
		super.onPause();
	}

	/**
	 * Read in onResume and written by the surface callbacks.
	 */
	private volatile boolean surfaceOK = false;

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceOK = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The preview cannot outlive its surface, so the camera is closed here as well as in
		// onPause.
		surfaceOK = false;

        closeCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		surfaceOK = true;

		// If the camera is already running, it is reopened for the new surface, using the sensor's
		// torch choice rather than the current torch state.
		if (cameraManager.isAlive()) {
            resetCamera(dark);
		} else {
            trigger.fire(TRIG_MSG_SURFACE);
		}
	}

	/**
	 * Each frame becomes a background/foreground task: onBack decodes and fills text, bitmap and
	 * succeed, then onFore delivers the result or asks for the next frame. Only one frame is in
	 * flight at a time.
	 */
	private CameraManager.FrameDataCallback frameDataCallback = new CameraManager.FrameDataCallback() {

        // For 1D formats, alternate between the hybrid and histogram binarizers on each frame.
        private boolean mHybird = true;

		@Override
		public void onFrameData(final int w, final int h, final byte[] data) {
            UtilsTask.backFore(new UtilsTask.BackFore() {

                public String text;
                public byte[] bitmap;

                @Override
                public void onFore() {
                    if (succeed) {
                        onSuccess(text, bitmap);
                    } else {
                        if (cameraManager != null && cameraManager.isOpen()) {
                            cameraManager.requestPreviewFrame();
                        }
                    }
                }

                @Override
                public void onBack() {
            		WinLog.t();
                    Result rawResult = null;
                    PlanarYUVLuminanceSource source = WinScannerActivity.this
                            .cameraManager.buildLuminanceSource(
                                    data, w, h);
                    if (source != null) {
                		WinLog.t();
                        boolean scan1Dim = false;
                        // For example, mScanFormat {QR_CODE, EAN_13} contains a 1D format, so
                        // frames alternate between the hybrid and the global-histogram binarizer;
                        // {QR_CODE} alone always uses the hybrid one.
                        for (BarcodeFormat bf : DecodeFormatManager.ONE_D_FORMATS) {
                            if (mScanFormat.contains(bf)) {
                                scan1Dim = true;
                        		WinLog.t();
                                break;
                            }
                        }

                        BinaryBitmap bimg = null;
                		WinLog.t();
                        if (scan1Dim) {
                            if (mHybird) {
                                bimg = new BinaryBitmap(new HybridBinarizer(source));
                            } else {
                                bimg = new BinaryBitmap(new GlobalHistogramBinarizer(source));
                            }
                            mHybird = !mHybird;
                        } else {
                            bimg = new BinaryBitmap(new HybridBinarizer(source));
                        }

                		WinLog.t();
                        try {
                            rawResult = multiFormatReader.decodeWithState(bimg);
                        } catch (ReaderException re) {
                    		WinLog.t();
                            WinLog.e(re);
                        } finally {
                            // Reset after every attempt, success or failure, because
                            // decodeWithState keeps its reader setup between calls.
                            multiFormatReader.reset();
                        }
                    }

                	WinLog.t();
                    boolean scanresult = false;
                    // With no requested formats any decoded format is accepted; otherwise the
                    // result's format must be in mScanFormat.
                    if (mScanFormat.size() == 0) {
                        scanresult = true;
                    }

                	WinLog.t();
                    // Cleared on every run, so a stale value from an earlier task never leaks into
                    // onFore.
                    succeed = false;
                    if (rawResult != null) {
        	    		WinLog.t();

                        BarcodeFormat bf = rawResult.getBarcodeFormat();
                        for (BarcodeFormat bfl : mScanFormat) {
                            if (bfl.equals(bf)) {
                                scanresult = true;
            					WinLog.t();
                            }
                        }
                        if (scanresult) {
                        	WinLog.t();
                            text = rawResult.getText();

                            // The thumbnail of the decoded luminance data is JPEG-compressed at
                            // quality 50 into the bytes sent with the result.
                            int[] pixels = source.renderThumbnail();
                            int width = source.getThumbnailWidth();
                            int height = source.getThumbnailHeight();
                            Bitmap bmp = Bitmap.createBitmap(pixels, 0, width,
                                    width, height, Bitmap.Config.ARGB_8888);

                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            bmp.compress(Bitmap.CompressFormat.JPEG, 50, out);
                            bitmap = out.toByteArray();
                            succeed = true;
                            WinLog.t();
                        }
                    }
                }


                private boolean succeed = false;
            });

		}
	};

	/**
	 * Does nothing if the camera is already open. Otherwise it attaches the frame callback and
	 * draws the viewfinder before opening, then refreshes the light button and calls
	 * resumeScanning to request the first frame.
	 */
	private void openCamera(boolean torchOn) throws IOException {

		success = false;

		if (!cameraManager.isOpen()) {
            cameraManager.setFrameDataCallback(frameDataCallback);
            drawViewfinder();

			cameraManager.open(torchOn, this.surfaceView);
			updateLightButtonText();
            resumeScanning();
    		WinLog.t("", "open camera");
		}
	}

	public void closeCamera() {
        // The frame callback is detached before the camera is closed.
        cameraManager.setFrameDataCallback(null);
		cameraManager.close();
	}

	/**
	 * Reopens the camera with the given torch state; any failure shows the error dialog, which
	 * finishes the activity.
	 */
	public void resetCamera(boolean torchOn) {
		closeCamera();

		try {
		    openCamera(torchOn);
		} catch (Exception e) {
			WinLog.e(e);
			displayFrameworkBugMessageAndExit();
		}
	}

	/**
	 * Called from the trigger callback, with the torch on when the sensor judged the scene dark.
	 */
	public void initCamera() {
		if (!cameraManager.isOpen()) {
			try {
				openCamera(dark);
			} catch (Exception e) {
				WinLog.e(e);
				displayFrameworkBugMessageAndExit();
			}
		}
	}

	/**
	 * Shows a camera error dialog that finishes the activity when dismissed.
	 */
	private void displayFrameworkBugMessageAndExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.winscanner_app_name));
		builder.setMessage(getString(R.string.winscanner_msg_camera_framework_bug));
		builder.setPositiveButton(R.string.winscanner_camera_result_ok, new FinishListener(this));
		builder.setOnCancelListener(new FinishListener(this));
		builder.show();
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/**
	 * Toggles the torch by reopening the camera with the opposite state. The button is disabled
	 * while it switches and re-enabled only on that path, so after the unsupported-flash toast it
	 * stays disabled.
	 */
	private View.OnClickListener lightBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			lightButton.setEnabled(false);

			if (cameraManager != null && !cameraManager.isSupportFlashMode()) {
				WinToast.show(WinScannerActivity.this,
						R.string.winscanner_flash_mode_not_support);
			} else {
				resetCamera(!isTorchOn());

				lightButton.setEnabled(true);
			}
		}
	};

	/**
	 * Only the first reading after reset counts: the listener unregisters itself at once, and any
	 * later event just unregisters again.
	 */
	private class MySensorListener implements SensorEventListener {

		private boolean fired = false;

		public void reset() {
			fired = false;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (fired) {
				removeSensorListener();
				return;
			}
			fired = true;

			removeSensorListener();

			if (!isTorchOn()) {
				float lux = event.values[0];
				// Only readings strictly between 1 and 20 lux count as dark: 10 gives true, while
				// 0.5 and 50 give false.
				dark = lux < 20.0F && lux > 1.0F;
				trigger.fire("light");
			}
		}

	}

	private boolean mHybird = true;
}
