/*
 * Shows the login screen. It reads the phone and password, checks them with the inherited
 * validators and sends them to doLogin101. On login success or user info success it jumps to the
 * main tab intent. The register and forgot-password links open the other two screens. Registration
 * is started for a result, and a successful result fills both fields and runs the same login path
 * by itself.
 */
package cyridex.net.zenvotro.wincrm.frame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.datamodle.BainfoModel;
import net.zenvotro.component.resmgr.object.ResourceObjBase;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.utils.UtilsInputMethod;
import net.zenvotro.wincrm.frame.membermgr.WinUserManagerActivity;

import cyridex.net.zenvotro.wincrm.R;

public class WinbaLoginActivity extends WinUserManagerActivity 
	implements View.OnClickListener {

    /**
     * Request code for the registration screen, matched in onActivityResult to tell its result
     * apart from any other.
     */
    public final static int RESQUSTCODE_REGISTER = 0x22;

    private EditText mEtPassword;
    private EditText mEtPhone;
    private TextView mForgetView;
    
    private Handler handler = new Handler();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects a window feature request once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.winba_activity_login);
        mNeedLoadResource = false;
        initLoginView();
    }

    private void initLoginView() {

        this.mEtPhone = (EditText)findViewById(R.id.et_phone);
        this.mEtPassword = (EditText)findViewById(R.id.et_pwd);
        this.mForgetView = (TextView)findViewById(R.id.tv_forget_pwd);
        this.mForgetView.setOnClickListener(this);
        View tvLoginBtn =  findViewById(R.id.tv_login_btn);
        tvLoginBtn.setOnClickListener(this);
        View tvRegister =  findViewById(R.id.tv_register);
        tvRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Runs for every click, before the id is checked, so the keyboard closes even for ids the
        // switch ignores.
        UtilsInputMethod.hideInputMethod(this.mContext);
        switch (v.getId()) {
            
        case R.id.tv_login_btn:
            login();
            break;
            
        case R.id.tv_register:
            register();
            break;
            
        case R.id.tv_forget_pwd:
            forgetPwd();
            break;
        }
    }

    private void login() {

        String user = this.mEtPhone.getText().toString();
        String pwd = this.mEtPassword.getText().toString();
        // No request is sent on failure; checkUserInfo has already shown the toast.
        if (!checkUserInfo(user, pwd)) {
          return;
        }
        doLogin101(user, pwd, null);

    }

    //校验用户信息
    private boolean checkUserInfo(String phone, String pwd) {

        // Stays false unless both checks pass, and only the first failure is shown. For example, a
        // bad phone shows the phone error and the password is never checked.
        boolean result = false;
        CheckResult checkResult = checkPhoneNum(phone);
        if (!checkResult.isOk) {
            WinToast.show(this.mContext, checkResult.errorMsg);
        } else {
            checkResult = checkPassword(pwd);
            if (!checkResult.isOk) {
                WinToast.show(this.mContext, checkResult.errorMsg);
            } else {
                result = true;
            }
        }
        
        return result;
    }

    @Override
    protected void loginSuccess(Response response) {

        // The response is not read; any success leads straight to the main screen.
        this.toMainActivity();
    }

    protected void toMainActivity() {

        Intent intent = ResourceObjBase.getMainTabIntent(getApplicationContext());
        NaviEngine.doJumpForwardFinish(this, intent);
    }

    private void forgetPwd() {
        Intent intent = new Intent(mContext, WinbaResetPwdActivity.class);
        NaviEngine.doJumpForward(mContext, intent);
    }
    
    private void register() {
        Intent intent = new Intent(mContext, WinbaRegisterActivity.class);
        // Started for a result, so the registration outcome returns to onActivityResult under
        // RESQUSTCODE_REGISTER.
        NaviEngine.doJumpForwardWithResult(this.mContext, intent, RESQUSTCODE_REGISTER);
    }

    private void getBaUserInfo() {
        this.doLoadUserInfo();
    }
    
    @Override
    protected void loadUserInfoSuccess(BainfoModel bf) {
        
        // The superclass handling runs first, then navigation.
        super.loadUserInfoSuccess(bf);
        this.toMainActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Other request codes and non-OK results are ignored. For example, leaving registration
        // without setResult yields RESULT_CANCELED, so nothing is filled.
        if (requestCode == RESQUSTCODE_REGISTER) {
            if (resultCode == RESULT_OK) {
                String pwd = data.getStringExtra("pwd");
                String user = data.getStringExtra("user");
                this.mEtPhone.setText(user);
                this.mEtPassword.setText(pwd);
                // Goes through login() rather than doLogin101 directly, so the filled values are
                // validated again.
                this.login();
            }
        }
    }
}
