/*
 * Offers a call or an SMS to the contact number stored as the resource's SAP code. execute reads
 * the number, then posts a task to the UI handler that shows a list dialog titled with that
 * number, whose items come from R.array.dail_or_sms. Choosing the first item jumps to a CALL
 * intent and the second to an SMSTO intent, both through NaviEngine.
 */
package net.zenvotro.wincrm.frame.localfc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import net.zenvotro.component.Project;
import net.zenvotro.component.libadapter.winlocalfc.WinLocalFCHelper;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.wincrm.R;

/**
 * 联系我们 页面  FC 
 * 
 *
 */

public class FC_CONTACT extends WinUnProguard implements WinLocalFCHelper.LocalFCExecutor {

	@Override
	public boolean execute(final Activity acvt, ResourceObject ro) {
		// The number is read on the calling thread and captured as final for the posted task. It
		// is used as-is in the title and in both URIs.
		final String number = ro.getResData().getSapCode();
		UtilsThread.getUIHandler().post(new Runnable() {

            @Override
            public void run() {
                String titleString = acvt.getString(R.string.chat_dail_or_sms) + ": " + number;
                // Two retail Project variants use the dial-only title text, but the item list is
                // the same array.
                if (Project.isWinretaildealer() || Project.isWinretailsaler()) {
                    titleString = acvt.getString(R.string.chat_dail) + ": " + number;
                }
                new AlertDialog.Builder(acvt).setTitle(titleString).setItems(
                        R.array.dail_or_sms, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The item index maps to the action: 0 calls and 1 texts. Any
                                // further index in the array does nothing.
                                if (which == 0) {
                                    // The raw CALL action places the call directly instead of
                                    // opening the dialer, so it needs the CALL_PHONE permission at
                                    // runtime.
                                    Intent phoneIntent = new Intent("android.intent.action.CALL",
                                            Uri.parse("tel:" + number));
                                    //启动
                                    NaviEngine.doJumpForward(acvt, phoneIntent);
                                } else if (which == 1) {

                                    // For example, the number 12345 gives smsto:12345, which opens
                                    // an SMS composer addressed to that number.
                                    Uri uri = Uri.parse("smsto:" + number);
                                    Intent itent = new Intent(Intent.ACTION_SENDTO, uri);
                                    NaviEngine.doJumpForward(acvt, itent);
                                }
                            }
                        }).create().show();
            }
        });
		return true;
	}

}
