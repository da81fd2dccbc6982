/*
 * Enterprise variant of the password-change screen: it supplies its own layout, sends the change
 * through the user manager's enterprise call, and on success logs the user out, broadcasts
 * MSG_LOGOUT locally and opens the enterprise login screen.
 */
package net.zenvotro.wincrm.frame.membermgr.sign;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.usermgr.IRequestListener;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.main.EnterPriseLogin;

public class FC_2161_ModifyPasswordEnt extends FC_2160_ModifyPassword {

    @Override
    protected int getLayout() {
        return R.layout.wincrm_acvt_mmbr_modify_pwd_layout_dihonet;
    }

    @Override
    protected void modifyPwd(String oldPwd, String newPwd, IRequestListener listener) {
        mUserMgr.modifyPasswordEnterprise(
                oldPwd, newPwd, mResetPwdPersonalInfoListener);
    }

    @Override
    protected void onModifySuccess() {
        // The session is ended after a successful change, so the user must sign in again with the
        // new password.
        WinUserManager.getUserManager(this).logout(this);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("MSG_LOGOUT"));

        Intent i = new Intent(this, EnterPriseLogin.class);

        NaviEngine.doJumpForwardFinish(this, i);
    }
}
