/*
 * Shows a test screen whose buttons start barcode scans in different modes and open other scanner
 * activities. Each scan button builds a fresh IntentIntegrator and attaches frame size, prompt,
 * title-bar and bitmap extras. It then starts a scan limited to 1D product codes, limited to QR
 * codes, or with no format list. A broadcast receiver registered in onCreate and removed in
 * onDestroy turns scan-result broadcasts into toasts, and onActivityResult parses results that
 * come back to this activity.
 */
package cn.fentarel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.winscanner.R;
import net.zenvotro.winscanner.TestLaunchActivity;

/**
 * This class is an example of how to launch some different types of barcode
 * scans.
 * 
 */
public final class ZXingTestActivity extends Activity {
    
    private static final String TAG = ZXingTestActivity.class.getSimpleName();
    
    // Extra keys used for customizing the scanner screen:
    private static final String TITLE_BAR_VIEW_CLS = "scanner_titlebar_view_class";
    private static final String TITLE_BAR_TEXT = "scanner_titlebar_text";
    /**
     * Boolean extra: true for the product and QR buttons, false for the scan-anything buttons.
     */
    private static final String SHOW_SCANED_BMP = "show_scanned_bmp";
    /**
     * Holds this activity so the anonymous listeners and the receiver can use it as a Context;
     * onCreate sets it before wiring any of them, so it is set before they can run.
     */
    private Activity mActivity;
    /**
     * Kept so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver mResultReceiver;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.winscanner_test);
        
        mActivity = this;

        View scan_product = findViewById(R.id.scan_product);
        scan_product.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IntentIntegrator integrator = new IntentIntegrator(ZXingTestActivity.this);
                // A wide, short 800 by 200 frame fits a one-dimensional barcode; the QR and
                // scan-anything buttons use a 300 by 300 square.
                integrator.addExtra("scan.width", 800);
                integrator.addExtra("scan.height", 200);
                // Only the product scan sets a result display time, passed as a long of 3000
                // milliseconds.
                integrator.addExtra("RESULT_DISPLAY_DURATION_MS", 3000L);
                integrator.addExtra("PROMPT_MESSAGE", "请将条码至于取景框内扫描");
                // The scanner is given the title bar by full class name, so moving or renaming
                // TitleBarViewSample means updating this string in each button here.
                integrator.addExtra(TITLE_BAR_VIEW_CLS, "cn.fentarel.TitleBarViewSample");
                integrator.addExtra(TITLE_BAR_TEXT, "scanner titlebar");
                integrator.addExtra(SHOW_SCANED_BMP, true);
                integrator.initiateScan(IntentIntegrator.PRODUCT_CODE_TYPES); // only 1D
            }
        });

        View scan_qr_code = findViewById(R.id.scan_qr_code);
        scan_qr_code.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IntentIntegrator integrator = new IntentIntegrator(ZXingTestActivity.this);
                integrator.addExtra("scan.width", 300);
                integrator.addExtra("scan.height", 300);
                integrator.addExtra("PROMPT_MESSAGE", "请将二维码至于取景框内扫描");
                integrator.addExtra(TITLE_BAR_VIEW_CLS, "cn.fentarel.TitleBarViewSample");
                integrator.addExtra(TITLE_BAR_TEXT, "scanner titlebar");
                integrator.addExtra(SHOW_SCANED_BMP, true);
                integrator.initiateScan(IntentIntegrator.QR_CODE_TYPES);
            }
        });
        
        View scan_anything = findViewById(R.id.scan_anything);
        scan_anything.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IntentIntegrator integrator = new IntentIntegrator(ZXingTestActivity.this);
                integrator.addExtra("scan.width", 300);
                integrator.addExtra("scan.height", 300);
                integrator.addExtra("PROMPT_MESSAGE", "请将图片至于取景框内扫描");
                integrator.addExtra(TITLE_BAR_VIEW_CLS, "cn.fentarel.TitleBarViewSample");
                integrator.addExtra(TITLE_BAR_TEXT, "scanner titlebar");
                integrator.addExtra(SHOW_SCANED_BMP, false);
                // No format list is passed, unlike the product and QR buttons.
                integrator.initiateScan();
            }
        });
        
        View scan_anything2 = findViewById(R.id.scan_anything);
        scan_anything2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IntentIntegrator integrator = new IntentIntegrator(ZXingTestActivity.this);
                integrator.addExtra("scan.width", 300);
                integrator.addExtra("scan.height", 300);
                integrator.addExtra("PROMPT_MESSAGE", "请将图片至于取景框内扫描");
                integrator.addExtra(TITLE_BAR_VIEW_CLS, "cn.fentarel.TitleBarViewSample");
                integrator.addExtra(TITLE_BAR_TEXT, "scanner titlebar");
                integrator.addExtra(SHOW_SCANED_BMP, false);
                integrator.initiateScan();
            }
        });
        
        View customize = findViewById(R.id.WinScannerForCustomize);
        customize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Loading the class by name means that if it is absent, the
                    // ClassNotFoundException is caught below and logged instead of breaking the
                    // click.
                    Class<?> winCls = Class.forName("net.zenvotro.winscanner.WinScannerForCustomize");
                    Intent intent = new Intent(mActivity, winCls);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // CLEAR_TOP closes any activities above an existing instance of the target in
                    // the task and brings that instance forward instead of stacking a second one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    intent.putExtra("scan.qrcode", true);
                    intent.putExtra("scan.1dim", true);
                    intent.putExtra("scan.height", 300);
                    // An empty format list is sent under SCAN_FORMATS while the qrcode and 1dim
                    // flags are both true.
                    ArrayList<String> vals = new ArrayList<String>();
                    intent.putExtra("SCAN_FORMATS", vals);
                    intent.putExtra("scan.finishOnSuccess", true);
                    mActivity.startActivity(intent);
                } catch (Throwable e) {
                    WinLog.e(e);
                }
            }
        });
        
        View launchCus = findViewById(R.id.LaunchCustomize);
        launchCus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startActivity(new Intent(mActivity, TestLaunchActivity.class));
            }
        });
        
        
        // Shows the "content" extra of each "net.zenvotro.scan.result" broadcast as a short
        // toast. A missing extra gives an empty toast.
        registerReceiver(mResultReceiver = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                Toast.makeText(mActivity, arg1.getStringExtra("content"), Toast.LENGTH_SHORT).show();
            }
        }, new IntentFilter("net.zenvotro.scan.result"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must stay paired with the registerReceiver call in onCreate; unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        unregisterReceiver(mResultReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            String result = scanResult.getContents();
        }
    }

}
