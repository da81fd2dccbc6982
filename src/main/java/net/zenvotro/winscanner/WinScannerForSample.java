/*
 * Runs a full-screen camera scanner activity that decodes barcodes from preview frames with ZXing
 * and reports each accepted result. Opening the camera goes through a Trigger that expects a
 * resume message and a surface message. onResume and the surface callbacks fire those messages,
 * and onPause resets the trigger and closes the camera. Once the camera is open, it passes frames
 * to frameDataCallback. That callback decodes each frame in onBack, then in onFore either hands
 * the result to onSuccess or requests the next frame. onSuccess broadcasts the text and a JPEG
 * thumbnail, closes the camera and may finish with a result; a start broadcast reopens the camera
 * while the activity is showing.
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
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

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
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.utils.UtilsScreen;
import net.zenvotro.winbase.utils.UtilsTask;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.winscanner.old.CameraManager;

public class WinScannerForSample extends Activity implements SurfaceHolder.Callback {

  private static final String TAG = WinScannerForSample.class.getSimpleName();

  private static final String TRIG_MSG_RESUME = "resume";
  private static final String TRIG_MSG_SURFACE = "surface";
  private static final String LAYOUT_ID = "scanner_layout_id";

  private CameraManager cameraManager;
  private MultiFormatReader multiFormatReader;

  /**
   * Overwritten in onCreate from the scan.finishOnSuccess extra, which defaults to true when the
   * extra is absent.
   */
  private boolean finishOnSuccess = false;
  /**
   * Guards onSuccess so only the first accepted result of a scanning round is reported; openCamera
   * and resumeScanning clear it.
   */
  private volatile boolean success = false;
  /**
   * Together with showing, keeps the scan-line animation looping; onSuccess clears it.
   */
  private boolean scanning = false;

  /**
   * Formats requested through the SCAN_FORMATS extra; an empty set means any decoded format is
   * accepted.
   */
  private Set<BarcodeFormat> mScanFormat = EnumSet.noneOf(BarcodeFormat.class);
  /**
   * Starts at 0, so the first laid-out nonzero width counts as a change and is taken.
   */
  private int mViewfinderViewWidth = 0;
  /**
   * Lets onResume re-fire the surface message after onPause has reset the trigger.
   */
  private volatile boolean surfaceOK = false;
  /**
   * True between onResume and onPause; the start receiver and the animation loop do nothing while
   * it is false.
   */
  private boolean showing = false;
  private Activity mActivity;
  private BroadcastReceiver mStartReciver;

  private Trigger trigger;
  private net.zenvotro.winscanner.old.ViewfinderView viewfinderView;
  private SurfaceView surfaceView;
  private View scanLineView;

  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    Window window = getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    window.requestFeature(Window.FEATURE_NO_TITLE);

    Bundle extras = getIntent().getExtras();
    if (null == extras) {
      extras = new Bundle();
    }
    if (null != extras) {
      // The layout can be replaced through the scanner_layout_id extra, but it must still contain
      // the sample viewfinder, preview and scan-line ids looked up below.
      int layout = extras.getInt(LAYOUT_ID, R.layout.winscanner_capture_sample);
      this.setContentView(layout);

      mActivity = this;
      @SuppressWarnings("unchecked")
      ArrayList<String> scanFormats = (ArrayList<String>) extras.getSerializable("SCAN_FORMATS");
      this.finishOnSuccess = extras.getBoolean("scan.finishOnSuccess", true);
      for (String format : null != scanFormats ? scanFormats : new ArrayList<String>()) {
        try {
          mScanFormat.add(BarcodeFormat.valueOf(format));
        } catch (IllegalArgumentException e) {
          WinLog.e(e);
        }
      }

      this.viewfinderView = (net.zenvotro.winscanner.old.ViewfinderView) this.findViewById(R.id.sample_viewfinder_view);
      this.viewfinderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {

          int width = viewfinderView.getWidth();
          int height = viewfinderView.getHeight();
          // The listener runs on a later layout pass, after cameraManager has been assigned below.
          // It acts on the first nonzero width and then removes itself, so the scale is set once,
          // in dp.
          if (width > 0 && mViewfinderViewWidth != width) {
            mViewfinderViewWidth = width;
            viewfinderView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            cameraManager.setScale(UtilsScreen.px2dip(mActivity, width), UtilsScreen.px2dip(mActivity, height));
          }
        }
      });

      this.surfaceView = (SurfaceView) this.findViewById(R.id.sample_preview_view);
      this.scanLineView = this.findViewById(R.id.sample_winscan_line);

      // 相机操作
      this.trigger = new Trigger();
      // onResume and surfaceChanged fire these two messages, and the callback below opens the
      // camera only if it is not already open.
      this.trigger.expect(TRIG_MSG_RESUME, TRIG_MSG_SURFACE);
      this.trigger.setTriggerCallback(new Trigger.OnTrigger() {
        @Override
        public void onTrigger(Trigger trigger) {
          // 打开相机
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
      Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(
          DecodeHintType.class);
      List<BarcodeFormat> decodeFormats = new ArrayList<BarcodeFormat>();
      // With no requested formats the hint carries an empty list, and the acceptance check in
      // onBack then lets any format through.
      if (mScanFormat.size() > 0) {
        decodeFormats.addAll(mScanFormat);
      }
      hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
      // Candidate points found during decoding go to the ViewfinderResultPointCallback built on
      // the viewfinder.
      hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
      multiFormatReader.setHints(hints);

      cameraManager = new CameraManager(this);
      this.viewfinderView.setCameraManager(cameraManager);
      SurfaceHolder surfaceHolder = surfaceView.getHolder();
      surfaceHolder.addCallback(this);
      surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

      mStartReciver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
          String action = intent.getAction();
          // Only a visible activity restarts; a start broadcast that arrives while paused is
          // ignored, and a later resume reopens the camera through the trigger.
          if (showing && "net.zenvotro.scan.start".equals(action)) {
            resetCamera(false);
          }
        }
      };
      IntentFilter filter = new IntentFilter();
      filter.addAction("net.zenvotro.scan.start");
      registerReceiver(mStartReciver, filter);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in onCreate.
    unregisterReceiver(mStartReciver);
  }

  @Override
  protected void onResume() {
    showing = true;
    super.onResume();

    this.trigger.fire(TRIG_MSG_RESUME);
    if (surfaceOK) {
      // A surface that survived the pause may not produce another surfaceChanged, so the surface
      // message is re-fired from the remembered flag.
      this.trigger.fire(TRIG_MSG_SURFACE);
    }
  }

  @Override
  protected void onPause() {
    showing = false;
    // Resetting means both messages must be fired again before the next open.
    this.trigger.reset();
    closeCamera();
    super.onPause();
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    this.surfaceOK = true;
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    this.surfaceOK = false;
    // The preview cannot continue into a destroyed surface, so the camera is closed here as well
    // as in onPause.
    closeCamera();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    this.surfaceOK = true;

    // A size change on a live camera restarts it; otherwise this call counts as the surface
    // message, which SurfaceHolder delivers at least once after surfaceCreated.
    if (cameraManager.isAlive()) {
      resetCamera(false);
    } else {
      trigger.fire(TRIG_MSG_SURFACE);
    }
  }

  public void resumeScanning() {
    WinLog.t("", "resumeScanning");
    scanning = true;
    success = false;
    startScanAnimation();
    if (this.cameraManager != null && this.cameraManager.isOpen()) {
      // Requests a single frame; each further frame is requested from the decode cycle in
      // frameDataCallback until a result is accepted.
      this.cameraManager.requestPreviewFrame();
    }
  }

  void onSuccess(String resultText, byte[] resultBitmap) {
    WinLog.t("Scan Result: " + resultText);

    // Frames decoded after the first accepted result are dropped here until success is cleared
    // again.
    if (!success) {
      success = true;
      scanning = false;
      stopScanAnimation();

      Intent it = new Intent("net.zenvotro.scan.result");
      // Limiting the broadcast to this package keeps the content and the JPEG bytes under bitmap
      // within the app.
      it.setPackage(getPackageName());
      it.putExtra("content", resultText);
      it.putExtra("bitmap", resultBitmap);
      sendBroadcast(it);

      if (this.finishOnSuccess) {
        Intent it2 = new Intent();
        it2.putExtra("content", resultText);
        it2.putExtra("bitmap", resultBitmap);
        // The caller gets the same content and bitmap extras as the broadcast.
        setResult(RESULT_OK, it2);
        finish();
      }
    }
  }

  /**
   * Stopping the animation also closes the camera, so scanning stays stopped until a
   * "net.zenvotro.scan.start" broadcast resets the camera.
   */
  private void stopScanAnimation() {
    scanLineView.clearAnimation();
    closeCamera();
  }

  private void startScanAnimation() {
    Animation scanAnim = AnimationUtils.loadAnimation(this, R.anim.winscanner_line_move);
    scanAnim.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // The same Animation object is restarted each time it ends, so the loop stops once the
        // activity hides or a result clears scanning.
        if (showing && scanning) {
          scanLineView.startAnimation(animation);
        }
      }
    });

    scanLineView.startAnimation(scanAnim);
  }

  private void openCamera(boolean torchOn) throws IOException {
    // Cleared even when the camera is already open, so a restart re-arms onSuccess.
    success = false;
    if (cameraManager.isOpen()) {
      return;
    }
    // The frame callback is attached before opening so the first requested frame reaches the
    // decoder.
    cameraManager.setFrameDataCallback(frameDataCallback);
    this.viewfinderView.drawViewfinder();
    int needScale = cameraManager.open(torchOn, surfaceView);
    // A return value of -1 from open is treated as missing autofocus: the user is told, and the
    // activity finishes with RESULT_CANCELED.
    if (-1 == needScale) {
      WinToast.show(this, R.string.winscanner_camera_not_support_autofocus);
      setResult(RESULT_CANCELED);
      finish();
    } else {
      resumeScanning();
      scanning = true;
      success = false;
      startScanAnimation();
      if (this.cameraManager != null && this.cameraManager.isOpen()) {
        this.cameraManager.requestPreviewFrame();
      }
      WinLog.t("", "open camera");
    }
  }

  public void closeCamera() {
    // The callback is detached before close; openCamera attaches it again on the next open.
    cameraManager.setFrameDataCallback(null);
    cameraManager.close();
  }

  public void resetCamera(boolean torchOn) {
    closeCamera();
    try {
      // Any exception from reopening, not only IOException, leads to the framework-bug dialog.
      openCamera(torchOn);
    } catch (Exception e) {
      WinLog.e(e);
      displayFrameworkBugMessageAndExit();
    }
  }


  private void displayFrameworkBugMessageAndExit() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.winscanner_app_name));
    builder.setMessage(getString(R.string.winscanner_msg_camera_framework_bug));
    // Both the OK button and cancelling the dialog go to a FinishListener for this activity.
    builder.setPositiveButton(R.string.winscanner_camera_result_ok, new FinishListener(this));
    builder.setOnCancelListener(new FinishListener(this));
    builder.show();
  }

  private CameraManager.FrameDataCallback frameDataCallback = new CameraManager.FrameDataCallback() {
    // alternates binarizers between frames when 1D formats are scanned
    private boolean mHybird = true;

    @Override
    public void onFrameData(final int frameWidth, final int frameHeight, final byte[] data) {
      // Each frame becomes one task. onBack decodes and stores text, bitmap and succeed on the
      // task, and onFore acts on them. Only one frame is decoded at a time, because the next frame
      // is requested only from onFore.
      UtilsTask.backFore(new UtilsTask.BackFore() {

        public String text;
        public byte[] bitmap;
        private boolean succeed = false;

        @Override
        public void onFore() {
          if (succeed) {
            onSuccess(text, bitmap);
          } else if (cameraManager != null && cameraManager.isOpen()) {
            cameraManager.requestPreviewFrame();
          }
        }

        @Override
        public void onBack() {

          Result rawResult = null;
          // A null source skips decoding and leaves rawResult null, so onFore requests the next
          // frame.
          PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data,
              frameWidth, frameHeight);
          boolean scan1Dim = false;
          if (source != null) {
            BinaryBitmap bitmap;
            for (BarcodeFormat bf : DecodeFormatManager.ONE_D_FORMATS) {
              if (mScanFormat.contains(bf)) {
                scan1Dim = true;
                break;
              }
            }
            // When any 1D format is requested, successive frames alternate binarizers: Hybrid,
            // then GlobalHistogram, then Hybrid again. Otherwise every frame uses HybridBinarizer.
            if (scan1Dim) {
              if (mHybird) {
                bitmap = new BinaryBitmap(new HybridBinarizer(source));
              } else {
                bitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
              }
              mHybird = !mHybird;
            } else {
              bitmap = new BinaryBitmap(new HybridBinarizer(source));
            }
            try {
              // decodeWithState reuses the hints set in onCreate; a ReaderException means nothing
              // was found in this frame.
              rawResult = multiFormatReader.decodeWithState(bitmap);
            } catch (ReaderException re) {
              WinLog.e(re);
            } finally {
              // Resetting after every attempt clears the reader's per-frame state before the next
              // frame.
              multiFormatReader.reset();
            }
          }
          boolean scanresult = false;
          // With no requested formats every decoded result is accepted. Otherwise the result's
          // format must be in mScanFormat: with only QR_CODE requested, an EAN_13 result is
          // rejected and another frame is requested.
          if (mScanFormat.size() == 0) {
            scanresult = true;
          }
          succeed = false;
          if (rawResult != null) {
            BarcodeFormat bf = rawResult.getBarcodeFormat();
            for (BarcodeFormat bfl : mScanFormat) {
              if (bfl.equals(bf)) {
                scanresult = true;
              }
            }

            if (scanresult) {
              text = rawResult.getText();
              // source is non-null here, because rawResult can only be set after a source was
              // built.
              int[] pixels = source.renderThumbnail();
              int width = source.getThumbnailWidth();
              int height = source.getThumbnailHeight();
              // The thumbnail becomes an ARGB_8888 bitmap compressed as JPEG at quality 50;
              // this.bitmap is the task's byte array, not the BinaryBitmap local used above.
              Bitmap bmp = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
              ByteArrayOutputStream out = new ByteArrayOutputStream();
              bmp.compress(Bitmap.CompressFormat.JPEG, 50, out);
              this.bitmap = out.toByteArray();
              succeed = true;
            }
          }
        }
      });
    }
  };
}
