/*
 * Collects company, position, user name, phone, SMS code and the password twice, then validates
 * them in a fixed order and submits a registration. The password is passed through getMd5 and
 * lowercased before it is sent. A separate button validates only the phone, starts the SMS code
 * timer on that button and asks for a code. On registration success it returns RESULT_OK to its
 * caller with the phone and the typed password as extras. WinbaLoginActivity uses these extras to
 * fill its fields and log in. The title bar is set up again on create, on resume and after
 * resource download success.
 */
package cyridex.net.zenvotro.wincrm.frame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.wincrm.frame.membermgr.WinUserManagerActivity;

import cyridex.net.zenvotro.wincrm.R;

public class WinbaRegisterActivity extends WinUserManagerActivity implements View.OnClickListener {

    private EditText mEdtCompany;
    private EditText mEdtPosiont;
    private EditText mEdtUserName;
    private EditText mEdtPhone;
    private EditText mEdtPwd;
    private EditText mEdtPwd2;
    private EditText mEdtVerifyCode;
    private TextView mTvRequestVerifyCode;
    private View mTvRequestRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Requested before setContentView, as Android requires for window features.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.winba_activity_register_layout);
        this.mNeedLoadResource = false;
        this.initTitleBar();
        this.onViewCreated();
    }

    @Override
    protected void onResourceDownloadSuccess() {
    	super.onResourceDownloadSuccess();
    	initTitleBar();
    }
    
    @Override
    protected void onResume() {

    	super.onResume();
        initTitleBar();
    }

    /**
     * Each call builds a new back listener and sets it again, along with the title and back button
     * visibility. Calling it repeatedly leaves the same state.
     */
    private void initTitleBar() {

        TitleBarView titlebarview = ((TitleBarView)findViewById(R.id.title_bar));
        titlebarview.setTitle("注册");
        titlebarview.setBackBtnVisiable(View.VISIBLE);
        
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back from the title bar sets no result, so the caller receives RESULT_CANCELED.
                NaviEngine.doJumpBack(mContext);
            }
        };
        
        titlebarview.setBackListener(listener);
    }   

    private void onViewCreated() {

        this.mEdtCompany = (EditText)this.findViewById(R.id.et_company);
        this.mEdtPosiont = (EditText)this.findViewById(R.id.et_postion);
        this.mEdtUserName = (EditText)this.findViewById(R.id.et_user_name);
        this.mEdtPhone = (EditText)this.findViewById(R.id.et_phone);
        this.mEdtVerifyCode = (EditText)this.findViewById(R.id.et_vcode);
        this.mEdtPwd = (EditText)this.findViewById(R.id.et_pwd);
        this.mEdtPwd2 = (EditText)this.findViewById(R.id.et_pwd_again);

        this.mTvRequestVerifyCode = (TextView)this.findViewById(R.id.et_get_vcode_btn);
        this.mTvRequestVerifyCode.setOnClickListener(this);
        this.mTvRequestRegister = this.findViewById(R.id.register_btn_confirm);
        this.mTvRequestRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.et_get_vcode_btn:
                this.getvcode();
                break;
            case R.id.register_btn_confirm:
                this.register();
                break;
        }
    }

    private void getvcode() {

        String phone = mEdtPhone.getText().toString().trim();
        // Only the phone is validated here; the other fields may still be empty when a code is
        // requested.
        CheckResult checkResult = checkPhoneNum(phone);
        if (!checkResult.isOk) {
            this.showMsg(checkResult.errorMsg);
        } else {
            // The timer starts before the request is sent, so it runs however the request turns
            // out.
            this.startSmsCodeTimer(
                    this.mTvRequestVerifyCode,
                    R.drawable.btn_nextstep, R.drawable.btn_nextstep_press);
            // The second argument is null.
            doRegistSmsCode110(phone, null);
        }
    }

    private void register() {

        String company = this.mEdtCompany.getText().toString().trim();
        String postion = this.mEdtPosiont.getText().toString().trim();
        String userName = this.mEdtUserName.getText().toString().trim();
        String phone = this.mEdtPhone.getText().toString().trim();
        String vcode = this.mEdtVerifyCode.getText().toString().trim();
        String pwd = this.mEdtPwd.getText().toString().trim();
        // All inputs are trimmed, so surrounding spaces are dropped both for the checks and for
        // the values sent.
        String pwd2 = this.mEdtPwd2.getText().toString().trim();

        // The checks run in order: company, position, user name, phone, code, password, second
        // password, then match. Only the first failure is shown. For example, an empty position
        // with a bad phone shows only the position message.
        if (isEmpty(company)) {
            WinToast.show(this.mContext, "请填写公司");
        } else if (isEmpty(postion)) {
            WinToast.show(this.mContext, "请填写职位");
        } else if (isEmpty(userName)) {
            WinToast.show(this.mContext, "请填写用户名");
        } else {
            CheckResult checkResult = checkPhoneNum(phone);
            if (!checkResult.isOk) {
                WinToast.show(this.mContext, checkResult.errorMsg);
            } else {
                checkResult = checkSmsCode(vcode, 6);
                if (!checkResult.isOk) {
                    WinToast.show(this.mContext, checkResult.errorMsg);
                } else {
                    checkResult = checkPassword(pwd);
                    if (!checkResult.isOk) {
                        WinToast.show(this.mContext, checkResult.errorMsg);
                    } else {
                        // Both entries are checked on their own before the match check, so a weak
                        // second entry reports its own error first.
                        checkResult = checkPassword(pwd2);
                        if (!checkResult.isOk) {
                            WinToast.show(this.mContext, checkResult.errorMsg);
                        } else {
                            checkResult = checkSamePassword(pwd, pwd2);
                            if (!checkResult.isOk) {
                                WinToast.show(this.mContext, checkResult.errorMsg);
                            } else {
                                // Only the value sent to doRegister is hashed; the field itself
                                // keeps the typed text.
                                pwd = this.getMd5(pwd).toLowerCase();

                                // Position and company travel as extra properties under the keys
                                // "position" and "company", not as positional arguments.
                                HashMap<String, String> otherProp = new HashMap<String, String>();
                                otherProp.put("position", postion);
                                otherProp.put("company", company);
                                doRegister(phone, "", pwd, vcode, userName, otherProp, null);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void registerSuccess(Response response) {

        Intent intent = new Intent();
        // Reads the fields again, so the caller gets the trimmed typed password, not the value
        // from getMd5. The keys "pwd" and "user" must match what WinbaLoginActivity reads.
        intent.putExtra("pwd", this.mEdtPwd.getText().toString().trim());
        intent.putExtra("user", this.mEdtPhone.getText().toString().trim());
        this.setResult(RESULT_OK, intent);
        // The result must be set before leaving, or the caller would see no data.
        NaviEngine.doJumpBack(this);
    }
}
