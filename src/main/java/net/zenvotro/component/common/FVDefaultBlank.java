/*
 * Fallback view shown when nothing is deployed for an FC/FV pair: its text names both codes taken
 * from fcData, and its button checks for an app update. A click shows a progress dialog and sends
 * a WinProtocol301 request. The result hides the dialog, and if an update URL came back and the
 * activity still exists, a confirm dialog appears. Confirming starts an immediate download into
 * the default app directory and shows its progress. The progress dialog lives in a field so
 * onDestroy can dismiss it.
 */
package net.zenvotro.component.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.zenvotro.component.R;
import net.zenvotro.component.protocol.p3xx.WinProtocol301;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.component.widget.WinDownloadProgress;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.download.DownloadManager;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

public class FVDefaultBlank extends FVBaseView {
	
    private static final String TAG = FVDefaultBlank.class.getSimpleName();
    
    /**
     * This field hides the inherited public totalView; getLayoutView returns this one, while the
     * base class's title-bar helpers read the inherited one.
     */
    private View totalView;
    private ProgressDialog mProgressDialog;

	@Override
	public void initView() {
	}

	@Override
	public void updateView() {
	}

    @Override
    public View getLayoutView() {
        return totalView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
        WinLog.t(TAG, "onActivityDestory()");
        hideProgressDialog();
    }

	@Override
	public void onCreate(final Activity activity, Bundle fcData) {
		super.onCreate(activity, fcData);
		
		// fcData must be non-null, and a missing key yields null in the formatted message.
		String fcCode = fcData.getString("fccode");
		String fvCode = fcData.getString("fvcode");
		totalView = mInflater.inflate(R.layout.component_wgt_default_fv_blank_layout, null);
		
		TextView text = (TextView)totalView.findViewById(R.id.text);
		text.setText(activity.getString(R.string.no_deploy_fc, fcCode, fvCode));
		Button updateBtn = (Button)totalView.findViewById(R.id.update_btn);
		
		updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showProgressDialog();
               final ResourceDownloaderBaseActivity activity = mResourceDownloaderBaseActivity.get();
               if (activity != null) {
                   
                   final WinProtocol301 protocal301 = new WinProtocol301(activity);
                   protocal301.setCallback(new WinProtocolBase.onResultCallback() {
                    @Override
                    public void onProtocolResult(int errcode, Response response, String errstring) {
                        // Dismissed on every result; errcode is not examined, so only a non-null
                        // update URL leads any further.
                        hideProgressDialog();

                        final String url = protocal301.getUpdateUrl();
                        // Looked up again because the response arrives asynchronously and the
                        // activity may be gone by then.
                        final ResourceDownloaderBaseActivity activity = mResourceDownloaderBaseActivity.get();
                        if (null != url) {
                            if (null != activity) {
                                WinDialogHelper.WinConfirmDialogParam wdp = new WinDialogHelper.WinConfirmDialogParam();
                                wdp.msgTxt = activity.getString(R.string.download_app_ticker);
                                wdp.onOK = new Runnable() {

                                    @Override
                                    public void run() {
                                        // Uses the application context so the download manager
                                        // does not hold on to the activity.
                                        DownloadManager dm = DownloadManager.getDownLoadManager(activity.getApplicationContext());
                                        DownloadRequest request = dm.startImmediateTask(url, 10,DirConstants.DEFAULT_APP_DIR);
                                        new WinDownloadProgress(activity, request).show();                        
                                    } 
                                };
                                WinDialogHelper.showConfirmDialog(activity, wdp);  
                            }
                        }
                    }
                   });
                   protocal301.sendRequest(true);
               }
            }
		});
	}

	protected void showProgressDialog() {
	    Activity activity = mResourceDownloaderBaseActivity.get();
        // A new dialog is created only when none is showing, so repeated clicks do not stack
        // dialogs; it is indeterminate and cancelable, and cancelling it does not stop the
        // request.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            if (activity != null) {
               mProgressDialog = ProgressDialog.show(activity, null, activity.getResources().getString(R.string.start_activity_waiting), true, true);
            }
        }
    }

    protected void hideProgressDialog() {
        // Does nothing when no dialog is showing, so both the protocol result and onDestroy can
        // call it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
