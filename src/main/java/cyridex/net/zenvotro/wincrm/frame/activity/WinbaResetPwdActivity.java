/*
 * Lets a user set a new password using a phone number and an SMS code. One button validates the
 * phone, starts the SMS code timer and calls doFindPwdSmsCode113. The confirm button validates the
 * phone, the code, both passwords and their match before calling doResetPassword, showing only the
 * first failure as a toast. On success it jumps back and shows a confirmation toast, without
 * setting a result for the caller.
 */
package cyridex.net.zenvotro.wincrm.frame.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.wincrm.frame.membermgr.WinUserManagerActivity;

import cyridex.net.zenvotro.wincrm.R;

public class WinbaResetPwdActivity extends WinUserManagerActivity implements View.OnClickListener {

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
        this.setContentView(R.layout.winba_activity_reset_pwd);
        this.mNeedLoadResource = false;
        this.initTitleBar();
        this.onViewCreated();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Title and back listener are applied again on every resume, the same as in onCreate.
        this.initTitleBar();
    }

    private void initTitleBar() {

        TitleBarView titlebarview = ((TitleBarView)findViewById(R.id.title_bar));
        titlebarview.setTitle("忘记密码");
        titlebarview.setBackBtnVisiable(View.VISIBLE);
        titlebarview.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(mContext);
            }
        });
    }

    private void onViewCreated() {

        this.mEdtPhone = (EditText)this.findViewById(R.id.et_phone);
        this.mEdtVerifyCode = (EditText)this.findViewById(R.id.et_vcode);
        this.mEdtPwd = (EditText)this.findViewById(R.id.et_pwd);
        this.mEdtPwd2 = (EditText)this.findViewById(R.id.et_pwd_again);

        this.mTvRequestVerifyCode = (TextView)this.findViewById(R.id.et_get_vcode_btn);
        this.mTvRequestVerifyCode.setOnClickListener(this);
        this.mTvRequestRegister = this.findViewById(R.id.reset_btn_confirm);
        this.mTvRequestRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.et_get_vcode_btn:
                this.getvcode();
                break;
            case R.id.reset_btn_confirm:
                this.reset();
                break;
        }
    }

    private void getvcode() {

        String phone = this.mEdtPhone.getText().toString().trim();
        // Only the phone is checked before a code is requested.
        CheckResult checkResult = checkPhoneNum(phone);
        if (!checkResult.isOk) {
            this.showMsg( checkResult.errorMsg);
        } else {
            // The timer starts before the request, so it runs regardless of the request outcome.
            this.startSmsCodeTimer(
                    this.mTvRequestVerifyCode,
                    R.drawable.btn_nextstep, R.drawable.btn_nextstep_press);
            this.doFindPwdSmsCode113(phone, null);
        }
    }

    private void reset() {

        // Values are trimmed before checking and sending, so surrounding spaces never reach
        // doResetPassword.
        String phone = mEdtPhone.getText().toString().trim();
        String vcode = mEdtVerifyCode.getText().toString().trim();

        String pwd = mEdtPwd.getText().toString().trim();
        String pwd2 = this.mEdtPwd2.getText().toString().trim();

        // Checked in order: phone, code (with 6 as the second argument, as in registration), each
        // password, then whether they match. The nesting stops at the first failure.
        CheckResult checkResult = this.checkPhoneNum(phone);
        if (!checkResult.isOk) {
            WinToast.show(this.mContext, checkResult.errorMsg);
        } else {
            checkResult = this.checkSmsCode(vcode, 6);
            if (!checkResult.isOk) {
                WinToast.show(this.mContext, checkResult.errorMsg);
            } else {
                checkResult = this.checkPassword(pwd);
                if (!checkResult.isOk) {
                    WinToast.show(this.mContext, checkResult.errorMsg);
                } else {
                    checkResult = this.checkPassword(pwd2);
                    if (!checkResult.isOk) {
                        WinToast.show(this.mContext, checkResult.errorMsg);
                    } else {
                        checkResult = this.checkSamePassword(pwd, pwd2);
                        if (!checkResult.isOk) {
                            WinToast.show(this.mContext, checkResult.errorMsg);
                        } else {
                            // The trimmed password is passed as entered, with no getMd5 step. The
                            // last argument is null.
                            this.doResetPassword(phone, vcode, pwd, null);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void resetSuccess(Response response) {

        // Jumps back first; the toast uses mContext and is shown after the jump call.
        NaviEngine.doJumpBack(this);
        WinToast.show(mContext, "密码重置成功");
    }
}
