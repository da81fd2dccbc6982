/*
 * Shows a login form with two text fields, checks them and sends a login request through
 * WinUserManager, leaving the page when the login succeeds. Clicks on the login, register and
 * forgot-password views all go to the one onClick. That method starts the register page for a
 * result, runs doLogin, or moves forward to the forgot-password page. doLogin shows a
 * non-cancelable progress dialog and calls login102. The listener wraps the reply in a ForeTask
 * whose onFore hides the dialog and passes the result to endLogin. A successful login, or an OK
 * result from the register page, sets RESULT_OK for the caller before the page goes away.
 */
package net.zenvotro.wincrm.frame.membermgr.sign;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import net.zenvotro.component.Project;
import net.zenvotro.component.naviengine.NaviEngine;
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
 * 普通登录
 */
public class FC_2136_LoginActivity extends WinStatBaseActivity implements View.OnClickListener {
    /**
     * Request code for the register page; onActivityResult compares it to pick out the register
     * page's reply from other results.
     */
    public static final int REQUEST_CODE_REGIS = 2136;
    
    /**
     * FC CODE
     */
    private static final String FCCODE = "FC_2136";
    /**
     * 父页面fccode
     */
    private String mPFcCode;
    
    /**
     * Stays null until the first showPrgDialog call creates it, then is reused; hidePrgDialog
     * checks for null so it can run before any dialog exists.
     */
    private WinCrmProgressDialog mPrgDialog;

    private WinUserManager mUserMng;

    private EditText mPhoneView;
    private EditText mNameView;
    private Button mLoginView;
    private View mRegView;
    private TitleBarView mTitleBar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView or the platform throws, so it
        // comes ahead of even super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wincrm_acvt_cmmn_fc2136_login_layout);
        initViews();
        mUserMng = WinUserManager.getUserManager(this);
        Intent intent = getIntent();
        if (intent != null) {
            mPFcCode = intent.getStringExtra("pfc");
        }
        // mPFcCode stays null when there is no intent or no "pfc" extra, and is passed on as null
        // in that case.
        setPageInfo(FCCODE, null, mPFcCode);
        setPageDesp(getString(R.string.login_label));
    }
    
   
    private void initViews() {
        mTitleBar = (TitleBarView)findViewById(R.id.title_bar);
        mPhoneView = (EditText) findViewById(R.id.acvt_cmmn_fc2136_phone);
        mNameView = (EditText) findViewById(R.id.acvt_cmmn_fc2136_name);
        mLoginView = (Button) findViewById(R.id.acvt_cmmn_fc2136_login);
        mLoginView.setOnClickListener(this);
        
        mRegView = findViewById(R.id.acvt_cmmn_fc2136_register);
        mRegView.setOnClickListener(this);

        findViewById(R.id.acvt_cmmn_fc2136_forget).setOnClickListener(this);
        
        initTitleBar();
    }
    
    /**
     * initTitleBar
     */
    private void initTitleBar() {
        mTitleBar.setTitle(getString(R.string.login_label));
        mTitleBar.setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(FC_2136_LoginActivity.this);
            }  
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.acvt_cmmn_fc2136_register) {
            // Passes REQUEST_CODE_REGIS and this page's FCCODE, so the register page's result
            // comes back through onActivityResult below.
            NaviEngine.doJumpToRegisterWithResult(this, REQUEST_CODE_REGIS, FCCODE);
        } else if (id == R.id.acvt_cmmn_fc2136_login) {
            doLogin();
        } else if (id == R.id.acvt_cmmn_fc2136_forget) {
            Intent intent = new Intent(this, FC_2142_ForgetPassword.class);
            NaviEngine.doJumpForward(this, intent);
        }
    }
    
    private void doLogin() {
        // The name field is checked first, so an empty name shows a toast and returns before the
        // phone is read; the same text is later used as the password input.
        String name = mNameView.getEditableText().toString();
        if (TextUtils.isEmpty(name)) {
            WinToast.show(this, R.string.member_hint_name);
            return;
        }
        
        String phone = mPhoneView.getEditableText().toString();
        if (TextUtils.isEmpty(phone)) {
            WinToast.show(this, R.string.member_active_no_phone);
            return;
        }
        
        // Only a non-empty phone reaches this format check; a phone that fails it shows a toast
        // and nothing is sent.
        boolean isPhone = UtilsUserAccountMatcher.isPhoneNum(phone);
        if (!isPhone){
            WinToast.show(this, R.string.member_active_novalid_phone);
            return;
        }
       
        // The dialog is shown before hashing and the request; it is hidden only in the listener's
        // onFore, once a reply arrives.
        showPrgDialog(R.string.login_pd_message);
        
        // The name text is trimmed and becomes the password. Under Project.isAiyingshi a
        // 40-character value is sent unchanged and any other length goes through sha1String;
        // otherwise a 32-character value is kept and others go through hashString. For example, "
        // abc " is trimmed to "abc" (3 characters), so it is always hashed.
        String pwd = name;
        pwd = pwd.trim();
        if (Project.isAiyingshi()) {
            if (pwd.length() != 40) {
                pwd = WinProtocolBase.sha1String(pwd);
            }
        } else {
            if (pwd.length() != 32) {
                pwd = WinProtocolBase.hashString(pwd);
            }
        }
        
        mUserMng.login102(phone, pwd, mUserRequestListener);
    }
    
    /**
     * Hiding the dialog and showing toasts run inside the ForeTask's onFore rather than directly
     * in the callback; response and msg are final so the inner task can read them.
     */
    private IRequestListener mUserRequestListener = new IRequestListener() {
        @Override
        public void onUserRequestResult(final Response response, final String msg, final Object result) {
            new ForeTask() {
                @Override
                public void onFore() {
                    hidePrgDialog();
                    endLogin(response, msg);
                }
            }.start();
        }
    };
    
    /**
     * 处理登录结果
     * @param response
     * @param msg
     */
    private void endLogin(Response response, String msg) {
        // mError 0 means success; one specific code gets a fixed text from ErrorInfoConstants, and
        // any other code shows the server's msg.
        if (response.mError == 0) {
            WinToast.show(this, R.string.login_success_msg);
            
            // which close register page then
            setResult(RESULT_OK);
            // setResult is called before leaving, so the page that opened this one receives
            // RESULT_OK.
            NaviEngine.doJumpBack(this);
               
        } else if (response.mError == 102100) {
            // 验证码错误
            WinToast.show(this, ErrorInfoConstants.getErrMsg(response.mError));
        } else {
            // 其他错误
            WinToast.show(this, msg);
        }
    }
    
    /**
     * showPrgDialog
     * @param msgId
     */
    private void showPrgDialog(int msgId) {
        // Created lazily and made non-cancelable, so the user cannot dismiss it by back or outside
        // touch while a request is running.
        if (mPrgDialog == null) {
            mPrgDialog = new WinCrmProgressDialog(this);
            mPrgDialog.setCancelable(false);
            mPrgDialog.setCanceledOnTouchOutside(false);
        }
        mPrgDialog.setMessage(msgId);
        // A second call while the dialog is showing only changes its message and does not show it
        // again.
        if (!mPrgDialog.isShowing()) {
            mPrgDialog.show();
        }
    }
    
    /**
     * hidePrgDialog
     *
     */
    private void hidePrgDialog() {
        if (mPrgDialog != null) {
            if (mPrgDialog.isShowing()) {
                mPrgDialog.dismiss();
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the code and RESULT_OK must match; a successful registration then ends this page
        // with RESULT_OK as well, so the caller sees the same result as for a direct login.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_REGIS) {
            setResult(RESULT_OK);
            finish();
        }
    }

}
