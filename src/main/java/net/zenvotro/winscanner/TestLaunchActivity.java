/*
 * Embeds the scanner activity inside this activity's layout through a LocalActivityManager, once
 * the content container has a measured height. Tapping the bottom layout sends a broadcast with
 * the start action. A result broadcast's "content" extra is shown as a toast. The lifecycle
 * callbacks forward resume, pause and destroy to the manager, and the receiver registered in
 * onCreate is unregistered in onDestroy.
 */
package net.zenvotro.winscanner;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

import net.zenvotro.winbase.winlog.WinLog;

/**
 * 在布局中嵌入扫描页面的测试页面
 */
public class TestLaunchActivity extends Activity {

    private static final String TAG = TestLaunchActivity.class.getSimpleName();
    private LocalActivityManager mActMng;
    private Activity mActivity;
    /**
     * Last nonzero container height seen; it is passed to the scanner as scan.height.
     */
    private int mHeight = 0;
    private LinearLayout mLayout;
    private BroadcastReceiver mResultReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.winscanner_acvt_mall_fc_ml_103_layout);
        mActivity = this;
        findViewById(R.id.bottomlayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i = new Intent("net.zenvotro.scan.start");
                sendBroadcast(i);
            }
        });

        mLayout = (LinearLayout)findViewById(R.id.acvt_mall_fc103_content_view);
        //添加监听器
        mLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int h = mLayout.getHeight();
                    // Early layout passes can report 0, so the scanner opens only once a real
                    // height is known.
                    if (h != 0 && h != mHeight) {
                        mHeight = h;
                        // The listener is removed before openScan, so the layout pass caused by
                        // adding the scanner view cannot open it a second time.
                        mLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        openScan();
                    }
                }
        });

    	// The second argument is single mode, and dispatchCreate hands the saved state to the
    	// embedded activity.
    	mActMng = new LocalActivityManager(this, true);
		mActMng.dispatchCreate(savedInstanceState);

    	// The receiver is kept in a field so onDestroy can unregister the same instance.
    	registerReceiver(mResultReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				Toast.makeText(mActivity, arg1.getStringExtra("content"), Toast.LENGTH_SHORT).show();
			}
    	}, new IntentFilter("net.zenvotro.scan.result"));
    }

    private void openScan() {
        try {
        	// Any failure from loading the class onward is caught and logged below, leaving the
        	// page open without a scanner.
        	Class<?> cls = Class.forName("net.zenvotro.winscanner.WinScannerForCustomize");
        	Intent i = new Intent(this, cls);
        	i.addCategory(Intent.CATEGORY_DEFAULT);
        	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(0x00080000);
            // Extras limit scanning to EAN-13 and EAN-8 barcodes, turn off QR, keep the scanner
            // open after a success and show the light button.
            ArrayList<String> formats = new ArrayList<String>();
            formats.add("EAN_13");
            formats.add("EAN_8");
            i.putExtra("SCAN_FORMATS", formats);
            i.putExtra("scan.qrcode", false);
            i.putExtra("scan.1dim", true);
            i.putExtra("scan.finishOnSuccess", false);
            i.putExtra("scan.tip", "");
            i.putExtra("scan.lightbutton.show", true);
            i.putExtra("scan.height", mHeight);
    		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            // The embedded activity's window decor view fills the container.
            mLayout.addView(mActMng.startActivity("scan_layout", i).getDecorView(), lp);
        } catch (Throwable e) {
            WinLog.e(e);
        }
    }


    @Override
	protected void onResume() {
    	super.onResume();
    	mActMng.dispatchResume();
    }

    @Override
    public void onPause() {
        super.onPause();
		mActMng.dispatchPause(isFinishing());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
		mActMng.dispatchDestroy(isFinishing());
		unregisterReceiver(mResultReceiver);
    }
}
