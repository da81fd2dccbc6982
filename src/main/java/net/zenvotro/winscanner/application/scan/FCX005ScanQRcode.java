/*
 * Launches a QR-only scanner as soon as the activity is created, and handles its result in
 * onActivityResult, which routes to onScanSuccess or onScanFailed. onScanSuccess drops everything
 * up to and including "?i=", decodes the rest with QREncrypt, builds a company_type code and
 * searches the stored tree codes for a resource with that SAP code. On a match it jumps to that
 * tree code, finishing this screen, and reports a user point through WinProtocol429. When that
 * report fails, the point is handed to PointsUploader. The progress dialog opened for the lookup
 * is hidden on a miss or in onDestroy.
 */
package net.zenvotro.winscanner.application.scan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;

import net.zenvotro.component.Project;
import net.zenvotro.component.common.PointsUploader;
import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.libadapter.winscanner.WinScannerHelper;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.naviengine.NaviTreecodeJump;
import net.zenvotro.component.protocol.datamodle.M429ResponseItem;
import net.zenvotro.component.protocol.datamodle.M429Result;
import net.zenvotro.component.protocol.datamodle.M429UserPoint;
import net.zenvotro.component.protocol.p4xx.WinProtocol429;
import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.libadapter.winscannersdk.ScannerParam;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.winbase.utils.UtilsResource;
import net.zenvotro.winbase.utils.UtilsTask;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.winscanner.R;

import org.json.JSONException;

public class FCX005ScanQRcode extends ResourceDownloaderBaseActivity {

	private static final String TAG = FCX005ScanQRcode.class.getSimpleName();
	/**
	 * Matched in onActivityResult to pick out the scanner's result from other activity results.
	 */
	private static final int REQ_CODE = 100;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.winscanner_acvt_scan_begin);
		showText(R.string.scan_start);
		WinStatUtils.AddClickEvent(this, "FC_X005-Scan", getString(R.string.scan_fc));
		   // scan1Dim is false, so the one-dimensional branch below is skipped and formats ends up
		   // holding only QR_CODE_TYPES.
		   ScannerParam sp = new ScannerParam();
    	   sp.scanQR =true;
    	   sp.scan1Dim = false;
    	   sp.tipMsg = "";
    	   sp.showLightButton = false;
    	   // Falls back to mTitle when there is no title bar view to read the centre title from.
    	   sp.titleBar = mTitleBarView != null ? mTitleBarView.getCenterTitle() : mTitle;
    	   sp.finishWhenSuccess = true;
		   sp.formats = new ArrayList<>();
	       if (sp.scan1Dim) {
	    	   if (Project.isWinretailsaler() || Project.isWinretaildealer() || Project.isAiyingshi()){
	    		   sp.formats.addAll(WinScannerHelper.ONE_D_CODE_TYPES_SIMPLE);
	    	   } else {
	    		   sp.formats.addAll(WinScannerHelper.ONE_D_CODE_TYPES);
	    	   }
	       }
	       if (sp.scanQR) {
	    	   sp.formats.addAll(WinScannerHelper.QR_CODE_TYPES);
	       }
	       // A null intent launches nothing, so the screen keeps showing the start text.
	       Intent intent = WinScannerHelper.getIntent(this, sp, 2);
	       if (intent != null) {
	           NaviEngine.doJumpForwardWithResult(this, intent, REQ_CODE);
	       }	
	}
	
	@Override
	protected void setText(int textViewId, int resStringId) {
		// Resolves the resource id to a string and delegates to the String overload; showText
		// reaches the view through this path.
		setText(textViewId, getString(resStringId));
	}

	@Override
	protected void onResourceDownloadSuccess() {
		
	}

	/**
	 * 显示文字信息
	 * @param strResId 显示的文字资源ID
	 */
	private void showText(int strResId) {
		setText(R.id.scan_text, strResId);
	}
	
    /**
     * The text view is made visible again because onScanSuccess hides it before decoding.
     */
    private void onScanFailed() {
		setViewVisibility(R.id.scan_text, View.VISIBLE);
		showText(R.string.scan_failed);
	}

	@Override
	public void updateCurrentView() {
		
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses the dialog that onScanSuccess opens, which can still be showing when the
		// activity goes away after the jump.
		hideProgressDialog();
		super.onDestroy();
	}
    
    /**
     * Returns the text after the first "?i=", for example "abc?i=QWE" gives "QWE". A null input,
     * or one without the marker, comes back unchanged.
     */
    private static String getBase64code(String code) {
    	if (null != code) {
    		int index = code.indexOf("?i=");
    		if (index >= 0) {
    			code = code.substring(index + "?i=".length());
    		}
    	}
    	return code;
    }
	
    /**
     * The findViewById result is used without a null check, so viewId must exist in the current
     * layout.
     */
    protected void setViewVisibility(int viewId, int visibility) {
    	View view = findViewById(viewId);
    	view.setVisibility(visibility);
    }
    
    private void onScanSuccess(String code) {	
    	// True only when the marker was found and stripped, for example "abc?i=QWE" is decoded as
    	// "QWE" with true, while a bare "QWE" is decoded as is with false.
    	boolean isBase64 = false;
    	if (null != code) {
    		int index = code.indexOf("?i=");
    		if (index >= 0) {
    			code = code.substring(index + "?i=".length());
    			isBase64 = true;
    		}
    	}
		showText(R.string.scan_success);
		setViewVisibility(R.id.scan_text, View.GONE);
		int resid = UtilsResource.getStringResIdByName("group_name");
		// The key from the group_name resource plus "zenvotro" is tried first. The bare
		// "zenvotro" key is the fallback.
		String key = getString(resid) + "zenvotro";
		QREncrypt.QRInfo info = QREncrypt.decode(code, key, isBase64);
		if (info == null) {
			info = QREncrypt.decode(code, "zenvotro", isBase64);
			if (info == null) {
				WinToast.show(this, R.string.decode_failed);
				onScanFailed();
				return;
			}
		}
		showProgressDialog();
		// The int casts render the fields as numbers, for example company 12 and type 3 give
		// "12_3". This must equal getSapCode() of a resource for the scan to be supported.
		String sapcode = (int) info.company + "_" + (int) info.type;
		WinStatUtils.AddClickEvent(this, "FC-X005-PRODUCT", sapcode);
		String treecode = null;
		TreeCodeRecord tcr = new TreeCodeRecord();
		// Walks every stored tree code and stops at the first one whose resource has this SAP
		// code. Tree codes whose resource cannot be loaded or parsed are logged and skipped.
		ArrayList<String> list = tcr.getAllTreeCode();
		for (String item : list) {
			try {
				ResourceObject ro = ResourceObject.get(item);
				if (TextUtils.equals(sapcode, ro.getResData().getSapCode())) {
					treecode = item;
					break;
				}
			} catch (JSONException e) {
				WinLog.e(e);
			} catch (TreeCodeRecord.NotExistInDBException e) {
				WinLog.e(e);
			}
		}
		if (!TextUtils.isEmpty(treecode)) {
			NaviTreecodeJump jump = new NaviTreecodeJump(this);
			// The jump is started before the point request is built and sent.
			jump.doJumpAndFinish(this, treecode);
			final WinProtocol429 proto = new WinProtocol429();
			// Joins company, type, serial number and the stripped code into the point's item id.
			final String itemid = info.company + "_" + info.type + "_" + info.serialNO + "_" + code;
			WinUserInfo ui = WinUserManager.getUserManager(WinBase.getApplication()).getUserInfo();
			// An empty user id is sent when no user info is available.
			final M429UserPoint point = new M429UserPoint("1", itemid, "",  ui != null ? ui.getId() :  "");
			proto.addPoint(point);
			// code was reassigned above, so it is not effectively final; this copy lets the
			// callback log it.
			final String code2 = code;
			proto.setCallback(new WinProtocolBase.onResultCallback() {
				
				@Override
				public void onProtocolResult(int result, Response response, String message) {
					M429Result result2 = proto.getResult();
					WinLog.t("upload scan result ", code2 + result2.success);
					// A failed report is not retried here; the point is passed to
					// PointsUploader.addUploadTask instead.
					if (!result2.success) {
						PointsUploader.addUploadTask(point);
					}
				}
			});
			proto.sendRequest(true);
		} else {
			hideProgressDialog();
			// Reached when no stored resource carries this SAP code.
			WinToast.show(getApplicationContext(), "not support online mode for this product:" + sapcode);
		}
    }
    
    /**
     * Builds the dialog text from an M429Result. On success, the first item's status "0" reports
     * the score, "1" reports that points were already claimed, any other status leaves the message
     * empty, and no items gives a plain success text. On failure it shows an upload-failed text.
     */
    private void onProtoResult(M429Result result) {
    	String msg = "";
		if (result.success) {
			if ( !UtilsCollections.isEmpty(result.items)) {
				M429ResponseItem item = result.items.get(0);
				if (TextUtils.equals("0", item.status)) {
					msg = "上传成功, 你本次获取" +item.score + "积分";
				} else if (TextUtils.equals("1", item.status)) {
					msg = "您已经获取该产品积分,不能重复获取.";
				}
			}else {
				msg = "上传成功!";
			}
			
		} else {
			msg = "上传失败!";
		}
		WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
		wdp.msgTxt = msg;
		WinDialogHelper.showMessageDialog(this, wdp);
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if (requestCode == REQ_CODE) {
			// Records the scan statistic each time the scanner returns, including on cancel.
			WinStatUtils.AddClickEvent(this, "FC_X005-Scan", getString(R.string.scan_fc));
			if (resultCode == RESULT_OK) {
		    	   // A non-empty code is handled inside the Runnable passed to UtilsTask.fore,
		    	   // which also covers an empty result.
		    	   UtilsTask.fore(new Runnable() {
		        		public void run() {
		        			String code = WinScannerHelper.getScanResult(data);
		        	    	WinLog.t("scan code", code);
		        	    	if (TextUtils.isEmpty(code)) {
		        	    		onScanFailed();
		        	    	} else {
		        	    		onScanSuccess(code);
		        	    	}
		        		}
		        	});
			} else {
				// A cancelled or otherwise failed scan only shows the failure text; the activity
				// stays open.
				onScanFailed();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
