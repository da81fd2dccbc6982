/*
 * Logs the current user out after the user confirms. execute posts a task to the UI handler that
 * builds a confirm dialog, and only the dialog's OK action does the work. When a user is logged
 * in, OK logs them out, blanks a stored start-page value, zeroes the cart count, calls
 * WinStatBaseActivityManager.exitAPP and sends a local "MSG_LOGOUT" broadcast.
 */
package net.zenvotro.wincrm.frame.localfc;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.zenvotro.component.common.MallLocalizeUtil;
import net.zenvotro.component.libadapter.winlocalfc.WinLocalFCHelper;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.stat.WinStatBaseActivityManager;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.wincrm.R;

/**
 * 
 * 退出登录功能.
 * 
 *
 */
public class FC_2170 extends WinUnProguard implements WinLocalFCHelper.LocalFCExecutor {

    @Override
    public boolean execute(final Activity acvt, final ResourceObject ro) {
    	// Posting to the UI handler lets execute be called from any thread, since the dialog must
    	// be built on the main thread.
    	UtilsThread.getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				WinDialogHelper.WinConfirmDialogParam wdp = new WinDialogHelper.WinConfirmDialogParam();
		    	
		    	wdp.msgTxt = acvt.getString(R.string.logout_confirm);
		    	wdp.onOK = new Runnable() {
		    		
					@Override
					public void run() {
						// If no user is logged in when OK is pressed, the action does nothing, so
						// a second confirmation has no effect.
						if(WinUserManager.getUserManager(acvt).isLogin()){
				    		WinUserManager.getUserManager(acvt).logout(acvt);
				    		clearOldUserData(acvt);

							MallLocalizeUtil.setShopCartCount(0);
				    		WinStatBaseActivityManager.exitAPP();
				                 
				            // 发送退出登录广播信息
				            LocalBroadcastManager.getInstance(acvt).sendBroadcast(new Intent("MSG_LOGOUT"));
						}
					}
				};
							
				WinDialogHelper.showConfirmDialog(acvt, wdp);
			}
		});
        // Returns true at once, before the user has answered the dialog.
        return true;
    }
    
    private void clearOldUserData(Activity acvt) {
    	 // Writes an empty string under "startpage_ad" rather than removing the key.
    	 UtilsSharedPreference.setStringValue(acvt, "startpage_ad", "");
    }
}
