/*
 * Hosts a view object chosen by the FC and FV codes through FcFvXMLManager and forwards lifecycle
 * calls and activity results to it. When the manager has no FC name for the code and WinFcConstant
 * does not accept it either, the activity opens FCNotFoundActivity instead and mFVView stays null.
 */
package net.zenvotro.winscanner.application.scan.barscan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import net.zenvotro.component.activity.FCNotFoundActivity;
import net.zenvotro.component.common.FVDefaultBlank;
import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.xmlparser.FcFvXMLManager;
import net.zenvotro.winbase.constant.WinFcConstant;
import net.zenvotro.winbase.winif.IFVView;
import net.zenvotro.winbase.winlog.WinLog;

public class FC_X002_ScanActivity extends ResourceDownloaderBaseActivity {
	
	private IFVView mFVView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView() {
		final FcFvXMLManager fcfvManager = FcFvXMLManager.getInstance();
		String fcname = fcfvManager.getOneFC(mFcCode);
		if (TextUtils.isEmpty(fcname) && !WinFcConstant.isPropertiesValue(mFcCode)) {
			WinLog.t(FCNotFoundActivity.TAG, mFcCode, fcname);
			Intent intent = new Intent(this, FCNotFoundActivity.class);
			NaviEngine.doJumpForward(this, intent);
		} else {
			// A missing FV falls back to FVDefaultBlank, so mFVView is non-null on this path; the
			// view gets the "bundledata" extra in its onCreate before its layout becomes the
			// content, and resource loading is turned off because the view supplies the page.
			mFVView = fcfvManager.getFC_FV(mFcCode, mFvCode);
			if(mFVView == null) {
				mFVView = new FVDefaultBlank();
			}
			Bundle fvbundle = getIntent().getBundleExtra("bundledata");
			mFVView.onCreate(this, fvbundle);
			setContentView(mFVView.getLayoutView());
			mNeedLoadResource = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mFVView stays null when the FC was not found
		if (mFVView != null) {
			mFVView.onResume();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (mFVView != null) {
			mFVView.onPause();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mFVView != null) {
			mFVView.onDestroy();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mFVView != null) {
			mFVView.onActivityResult(requestCode, resultCode, data);
		}
	}

    /**
     * Left empty because the page content comes from mFVView rather than from a downloaded
     * resource.
     */
    @Override
    public void updateCurrentView() {

    }

	@Override
	protected void onResourceDownloadSuccess() {
		
	}
}
