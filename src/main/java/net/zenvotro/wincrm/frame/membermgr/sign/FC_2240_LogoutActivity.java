/*
 * Asks for logout confirmation in a dialog shown as soon as the screen is created. Confirming
 * clears the saved map, logs the user out, broadcasts MSG_LOGOUT locally and jumps to the
 * enterprise login screen. Cancelling, or dismissing with back, only finishes the activity. The
 * map is opened in onCreate and closed in onDestroy, so it is used only between those two calls.
 */
package net.zenvotro.wincrm.frame.membermgr.sign;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.winbase.sql.SerialMap;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.main.EnterPriseLogin;

public class FC_2240_LogoutActivity extends WinStatBaseActivity {

    private SerialMap map;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPageInfo("FC_2240", null, null, getString(R.string.logout));
        map = new SerialMap(this, "login", "settings");

        // The dialog is this screen's only content, so each way out of it must end the activity.
        AlertDialog.Builder b = new AlertDialog.Builder(FC_2240_LogoutActivity.this);
        b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onLogout();
            }
        });
        b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        // Because the dialog is cancelable, back dismisses it without either button; finishing
        // here keeps the blank activity from staying open.
        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        });
        b.setMessage(getString(R.string.logout_confirm_msg));
        b.setTitle(R.string.logout);
        b.setCancelable(true);
        b.create().show();
    }
    
    private void onLogout() {
        
        // Empties the map before the user manager logout.
        map.clear();
        WinUserManager.getUserManager(this).logout(this);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("MSG_LOGOUT"));

        Intent i = new Intent(this, EnterPriseLogin.class);

        NaviEngine.doJumpForwardFinish(this, i);
    }

    @Override
    protected void onDestroy() {
        // Runs whether the user confirmed or cancelled, releasing the map opened in onCreate
        // before the base class tears down.
        map.close();
        super.onDestroy();
    }
}
