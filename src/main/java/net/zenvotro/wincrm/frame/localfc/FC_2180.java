/*
 * Performs a check-in for the current user. execute sends protocol 126 with the user's id and
 * returns true without waiting, and the callback shows the outcome. On success, a confirm dialog
 * reports it, and its cancel button, relabelled with the query text, opens the score-query screen.
 * Any nonzero error code shows a failure message instead.
 */
package net.zenvotro.wincrm.frame.localfc;

import android.app.Activity;
import android.content.Intent;

import net.zenvotro.component.libadapter.winlocalfc.WinLocalFCHelper;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.p1xx.WinProtocol126;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.membermgr.activity.FC_2300_QueryScore;

/**
 * 签到功能Executor.
 */
public class FC_2180 extends WinUnProguard implements WinLocalFCHelper.LocalFCExecutor {

    @Override
    public boolean execute(final Activity acvt, ResourceObject ro) {
        // getUserInfo() is dereferenced directly, so this assumes a logged-in user whose info is
        // available.
        WinProtocol126 protocol126 = new WinProtocol126(acvt, WinUserManager.getUserManager(acvt).getUserInfo().getId());
        protocol126.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int arg0, Response arg1, String arg2) {
            	// Only error code 0 counts as success, and every other value takes the failure
            	// branch.
            	if(arg1.mError == 0){
            		String msg = acvt.getString(R.string.checkin_success);
            		String leftBtnTxt = acvt.getString(R.string.query);
            		WinDialogHelper.WinConfirmDialogParam wdp = new WinDialogHelper.WinConfirmDialogParam();
            		wdp.msgTxt = msg;
            		// The cancel button is relabelled as the query action, so the navigation is
            		// bound to onCancel, not onOK.
            		wdp.cancelBtnTxt = leftBtnTxt;
            		wdp.onCancel = new Runnable() {
						@Override
						public void run() {
							// 跳转查询积分
							Intent intent = new Intent(acvt, FC_2300_QueryScore.class);
	                        // Jumps forward with the extra argument 1, which is passed to
	                        // NaviEngine as given.
	                        NaviEngine.doJumpForward(acvt, intent, 1);
						}
					};
					WinDialogHelper.showConfirmDialog(acvt, wdp);
            	}else{
            		WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                    wdp.msgTxt = acvt.getString(R.string.checkin_failed);
                    WinDialogHelper.showMessageDialog(acvt, wdp);
            	}
            }
        });
        protocol126.sendRequest(true);
        return true;
    }
}
