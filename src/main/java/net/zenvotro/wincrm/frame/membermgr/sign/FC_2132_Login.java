/*
 * Shows the phone and password login form and signs the member in with request 102. The login
 * button runs doLogin, which checks the fields, shows a progress dialog, digests the password and
 * hands it to WinUserManager.login102. The reply comes back through mLoginListener, which hides
 * the dialog and either toasts the error or calls loginDone. The register page is opened for a
 * result, and a RESULT_OK from it also goes to loginDone. Forgotten passwords are handled by
 * opening FC_2142_ForgetPassword.
 */
package net.zenvotro.wincrm.frame.membermgr.sign;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import net.zenvotro.component.Project;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.resmgr.object.ResourceObjBase;
import net.zenvotro.component.usermgr.IRequestListener;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.WinDialog.WinCrmProgressDialog;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.task.ForeTask;
import net.zenvotro.winbase.utils.UtilsUserAccountMatcher;
import net.zenvotro.wincrm.R;

/**
 * 会员登录: 手机号和密码(102). 被要求返回结果时, 登录成功返回 RESULT_OK; 作为应用的登录页打开时进入主界面.
 */
public class FC_2132_Login extends WinStatBaseActivity implements View.OnClickListener {

    /**
     * Request code for the register page. Its RESULT_OK means the new member is logged in.
     */
    public static final int REQUEST_CODE_REGIS = 2132;

    /**
     * Page code given to setPageInfo, and passed to the register page when it is opened from here.
     */
    private static final String FCCODE = "FC_2132";

    /**
     * Created on first use in showPrgDialog and then reused for later login attempts.
     */
    private WinCrmProgressDialog mPrgDialog;
    private WinUserManager mUserMng;
    private EditText mPhoneView;
    private EditText mPwdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android only accepts window features before content is added, so this must come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wincrm_acvt_mmbr_fc2132_login_layout);
        mUserMng = WinUserManager.getUserManager(this);

        mPhoneView = (EditText) findViewById(R.id.acvt_mmbr_fc2132_phone);
        mPwdView = (EditText) findViewById(R.id.acvt_mmbr_fc2132_pwd);
        findViewById(R.id.acvt_mmbr_fc2132_login).setOnClickListener(this);
        findViewById(R.id.acvt_mmbr_fc2132_register).setOnClickListener(this);
        findViewById(R.id.acvt_mmbr_fc2132_forget).setOnClickListener(this);

        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.login_label));
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(FC_2132_Login.this);
            }
        });

        // Page info is FCCODE, the intent's "pfc" extra (null when absent) and the login title.
        setPageInfo(FCCODE, null, getIntent().getStringExtra("pfc"), getString(R.string.login_label));
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; any other id does nothing.
        int id = v.getId();
        if (id == R.id.acvt_mmbr_fc2132_login) {
            doLogin();
        } else if (id == R.id.acvt_mmbr_fc2132_register) {
            // Opened with REQUEST_CODE_REGIS so the register page's result returns to
            // onActivityResult.
            NaviEngine.doJumpToRegisterWithResult(this, REQUEST_CODE_REGIS, FCCODE);
        } else if (id == R.id.acvt_mmbr_fc2132_forget) {
            NaviEngine.doJumpForward(this, new Intent(this, FC_2142_ForgetPassword.class));
        }
    }

    /**
     * Checks run in order: phone present, phone format, password present. The first failure shows
     * a toast and no request is sent.
     */
    private void doLogin() {
        // The phone is trimmed but the password is not, so spaces typed in the password are kept
        // and digested.
        String phone = mPhoneView.getText().toString().trim();
        String pwd = mPwdView.getText().toString();
        // Only the first failing check shows a toast. For example, an empty phone gives
        // member_active_no_phone, and "123" gives member_active_novalid_phone.
        if (TextUtils.isEmpty(phone)) {
            WinToast.show(this, R.string.member_active_no_phone);
        } else if (!UtilsUserAccountMatcher.isPhoneNum(phone)) {
            WinToast.show(this, R.string.member_active_novalid_phone);
        } else if (TextUtils.isEmpty(pwd)) {
            WinToast.show(this, R.string.please_input_pwd);
        } else {
            // The dialog is shown before the request is sent and cannot be cancelled, so it stays
            // up until the listener hides it.
            showPrgDialog();
            // The digest depends on Project.isAiyingshi(): sha1String when it is true, hashString
            // otherwise.
            if (Project.isAiyingshi()) {
                pwd = WinProtocolBase.sha1String(pwd);
            } else {
                pwd = WinProtocolBase.hashString(pwd);
            }
            mUserMng.login102(phone, pwd, mLoginListener);
        }
    }

    /**
     * Receives the 102 reply and does the dialog and toast work inside a ForeTask's onFore.
     */
    private IRequestListener mLoginListener = new IRequestListener() {
        @Override
        public void onUserRequestResult(final Response response, final String msg, Object result) {
            new ForeTask() {
                @Override
                public void onFore() {
                    hidePrgDialog();
                    // mError 0 is success. Otherwise the server's msg is shown, or, when msg is
                    // empty, the ErrorInfoConstants text for the code.
                    if (response.mError == 0) {
                        WinToast.show(FC_2132_Login.this, R.string.login_success_msg);
                        loginDone();
                    } else {
                        WinToast.show(FC_2132_Login.this,
                                TextUtils.isEmpty(msg) ? ErrorInfoConstants.getErrMsg(response.mError) : msg);
                    }
                }
            }.start();
        }
    };

    /**
     * A page that waits for the login gets RESULT_OK. Opened as the app's login page (no caller
     * waiting), the main screen follows.
     */
    private void loginDone() {
        // getCallingActivity is non-null only when this page was started for a result.
        if (getCallingActivity() != null) {
            setResult(RESULT_OK);
            NaviEngine.doJumpBack(this);
        } else {
            NaviEngine.doJumpForwardFinish(this, ResourceObjBase.getMainTabIntent(getApplicationContext()));
        }
    }

    /**
     * Builds the dialog once; the isShowing check keeps an open dialog from being shown twice.
     */
    private void showPrgDialog() {
        if (mPrgDialog == null) {
            mPrgDialog = new WinCrmProgressDialog(this);
            mPrgDialog.setCancelable(false);
            mPrgDialog.setCanceledOnTouchOutside(false);
            mPrgDialog.setMessage(R.string.login_pd_message);
        }
        if (!mPrgDialog.isShowing()) {
            mPrgDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    private void hidePrgDialog() {
        if (mPrgDialog != null && mPrgDialog.isShowing()) {
            mPrgDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and a cancelled register page, leave this page open.
        if (requestCode == REQUEST_CODE_REGIS && resultCode == RESULT_OK) {
            loginDone();
        }
    }
}
