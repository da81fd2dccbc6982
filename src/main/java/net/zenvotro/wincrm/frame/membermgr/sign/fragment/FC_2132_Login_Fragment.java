/*
 * A login form fragment that signs in with the phone and a digested password over 102. Each step
 * uses the hosting activity, taken in onCreate. Submit hides the keyboard and runs tryLogin, which
 * validates, shows a progress dialog and calls login102. The reply dismisses the dialog and either
 * toasts the error or runs loginSuccess. loginSuccess reads the host's intent and calling activity
 * to decide whether to send a broadcast and where to go next.
 */
package net.zenvotro.wincrm.frame.membermgr.sign.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import net.zenvotro.component.Project;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.resmgr.object.ResourceObjBase;
import net.zenvotro.component.usermgr.IRequestListener;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.task.ForeTask;
import net.zenvotro.winbase.utils.UtilsInputMethod;
import net.zenvotro.winbase.utils.UtilsUserAccountMatcher;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.membermgr.sign.FC_2142_ForgetPassword;

/**
 * 登录界面：手机号和密码登录(102)。密码与注册时一样先做摘要。
 */
public class FC_2132_Login_Fragment extends Fragment {

    private EditText mEtPhone;
    private EditText mEtPwd;

    /**
     * The host activity, set in onCreate. The clicks, toasts, dialog and navigation all depend on
     * it.
     */
    private Activity mContext;
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.wincrm_acvt_mmbr_fc_2132_loginfragment, container, false);
        mEtPhone = (EditText) v.findViewById(R.id.login_phone);
        mEtPwd = (EditText) v.findViewById(R.id.login_pwd);
        v.findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before validation, whatever the result.
                UtilsInputMethod.hideInputMethod(mContext);
                tryLogin();
            }
        });
        v.findViewById(R.id.login_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NaviEngine.doJumpForward(mContext, new Intent(mContext, FC_2142_ForgetPassword.class));
            }
        });
        return v;
    }

    private void tryLogin() {
        String phone = mEtPhone.getText().toString().trim();
        // A single check covers the phone: anything isPhoneNum rejects, including empty text, gets
        // register_mobile_num_err.
        if (!UtilsUserAccountMatcher.isPhoneNum(phone)) {
            WinToast.show(mContext, R.string.register_mobile_num_err);
            return;
        }
        // Trimmed, so a password of only spaces counts as empty.
        String pwd = mEtPwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            WinToast.show(mContext, R.string.register_pwd_null);
            return;
        }
        // The digest follows Project.isAiyingshi(): sha1String when it is true, hashString
        // otherwise.
        if (Project.isAiyingshi()) {
            pwd = WinProtocolBase.sha1String(pwd);
        } else {
            pwd = WinProtocolBase.hashString(pwd);
        }

        // Indeterminate and not cancelable, so it stays up until the reply dismisses it.
        mProgressDialog = ProgressDialog.show(mContext, getString(R.string.login_pd_title),
                getString(R.string.login_pd_message), true, false);
        WinUserManager.getUserManager(mContext).login102(phone, pwd, new IRequestListener() {
            @Override
            public void onUserRequestResult(final Response rsp, final String errMsg, Object extra) {
                new ForeTask() {
                    @Override
                    public void onFore() {
                        // Guards against a dialog that is missing or already closed.
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // On failure, errMsg is shown if it is non-empty, else the
                        // ErrorInfoConstants text for rsp.mError.
                        if (rsp.mError == 0) {
                            loginSuccess();
                        } else {
                            WinToast.show(mContext, TextUtils.isEmpty(errMsg)
                                    ? ErrorInfoConstants.getErrMsg(rsp.mError) : errMsg);
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * A caller that waits for a result gets RESULT_OK back; a login page opened at start-up (no
     * caller) goes on to the main tab.
     */
    private void loginSuccess() {
        WinToast.show(mContext, R.string.login_success_msg);
        // Only when the host's intent carries the boolean extra "login finished" set to true is a
        // local broadcast with that action sent, inside this app's process.
        if (mContext.getIntent().getBooleanExtra("login finished", false)) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("login finished"));
        }
        // No caller waiting: the main tab opens and the host finishes. Otherwise the caller gets
        // RESULT_OK and the page jumps back.
        if (mContext.getCallingActivity() == null) {
            NaviEngine.doJumpForwardFinish(mContext, ResourceObjBase.getMainTabIntent(mContext));
        } else {
            mContext.setResult(Activity.RESULT_OK);
            NaviEngine.doJumpBack(mContext);
        }
    }
}
