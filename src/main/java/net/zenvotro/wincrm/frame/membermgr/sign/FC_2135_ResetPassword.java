/*
 * Resets a password from a phone number, an SMS code and a new password. The code button validates
 * the phone, runs the same 60-second countdown and requests a code through protocol 113 or 110 by
 * project. If that request fails, msgListerner stops the countdown and restores the button. The
 * reset button validates all three fields and asks for confirmation, and only then hashes the
 * password per project and calls resetPassword. The result goes through listener to mHandler,
 * which hides the progress dialog and either returns RESULT_OK and finishes or shows a failure
 * dialog.
 */
package net.zenvotro.wincrm.frame.membermgr.sign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import net.zenvotro.component.Project;
import net.zenvotro.component.protocol.p1xx.WinProtocol110;
import net.zenvotro.component.protocol.p1xx.WinProtocol113;
import net.zenvotro.component.usermgr.IRequestListener;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.UtilsUserAccountMatcher;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

@SuppressLint("HandlerLeak")
public class FC_2135_ResetPassword extends WinStatBaseActivity implements View.OnClickListener {
    private static final int CALCULATE = 0;
    private static final int COUNT_FINISH = 1;
    private static final int UPDATE_SUCCESS = 2;
    private static final int UPDATE_FAIL = 3;

    private CountDownTimer countDownTimer;
    private Button count_btn;
    private EditText pwd_et, code_et, phone_et;
    private Activity mActivity;
    private WinUserManager mUserMgr;
    private TitleBarView title_bar;
    private ProgressDialog mDialog;

    /**
     * Any non-zero error becomes UPDATE_FAIL. No server text is passed on, so the failure dialog
     * always shows the same fixed string.
     */
    private IRequestListener listener = new IRequestListener() {
        @Override
        public void onUserRequestResult(Response response, String methodName, Object object) {
            if (response.mError == 0) {
                mHandler.sendEmptyMessage(UPDATE_SUCCESS);
            } else {
                mHandler.sendEmptyMessage(UPDATE_FAIL);
            }
        }
    };

    private IRequestListener msgListerner = new IRequestListener() {
        @Override
        public void onUserRequestResult(Response response, String methodName, Object object) {
            // On success nothing changes and the countdown keeps running. On failure the button is
            // restored at once and the user sees a toast.
            if (response.mError == 0) {

            } else {
                // countDownTimer is always set here, because autoUpdateButton runs before the SMS
                // request is sent in onClick.
                countDownTimer.cancel();
                mHandler.sendEmptyMessage(COUNT_FINISH);
                WinToast.show(mActivity, R.string.active_get_smscode_failed);
            }
        }
    };

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The progress dialog is hidden at the start of every message, including each
            // countdown tick, not only on reset results.
            hideProgressDialog();
            switch (msg.what) {
                case CALCULATE:
                    count_btn.setClickable(false);
                    count_btn.setText(getString(R.string.reget) + "(" + msg.obj.toString() + ")");
                    break;
                case COUNT_FINISH:
                    count_btn.setClickable(true);
                    count_btn.setText(getString(R.string.reget));
                    break;
                case UPDATE_SUCCESS:
                    // The intent naming the login activity is used only as result data. setResult
                    // comes before finish, so the caller receives RESULT_OK.
                    Intent intent = new Intent(mActivity, FC_2132_Login.class);
                    setResult(Activity.RESULT_OK, intent);
                    mActivity.finish();

                    break;
                case UPDATE_FAIL:
                    WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                    wdp.msgTxt = getString(R.string.forget_pwd_reset_failed);
                    WinDialogHelper.showMessageDialog(mActivity, wdp);

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wincrm_acvt_mmbr_fc_2135_reset_password);
        mActivity = this;
        initTitleBarView();
        mUserMgr = WinUserManager.getUserManager(mActivity);
        count_btn = (Button) findViewById(R.id.count_btn);
        count_btn.setOnClickListener(this);
        findViewById(R.id.set_passwd).setOnClickListener(this);
        phone_et = (EditText) findViewById(R.id.phone_et);
        code_et = (EditText) findViewById(R.id.code_et);
        pwd_et = (EditText) findViewById(R.id.pwd_et);
    }

    private void initTitleBarView() {
        title_bar = (TitleBarView) findViewById(R.id.title_bar);
        title_bar.setTitle(getString(R.string.member_info_reset_pwd));
        title_bar.setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }


    private void autoUpdateButton() {
        // Same countdown as in registration: 60 s in 1 s steps. Each tick also logs the remaining
        // seconds.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Message msg = mHandler.obtainMessage(CALCULATE, (millisUntilFinished / 1000));
                mHandler.sendMessage(msg);
                WinLog.t("TAG", "" + (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                Message msg = mHandler.obtainMessage(COUNT_FINISH);
                mHandler.sendMessage(msg);
                cancel();
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        WinProtocolBase protocol;
        int id = v.getId();
        if (id == R.id.count_btn) {
            // An invalid phone number gives a toast, with no countdown and no request.
            if (UtilsUserAccountMatcher.isPhoneNum(phone_et.getText().toString())) {
                autoUpdateButton();
                String phone = phone_et.getText().toString();
                // these projects request the SMS code through protocol 113
                if (Project.isDihonet()
                        || Project.isStudentunion()
                        || Project.isLoreadBA()
                        || Project.isAiyingshi()
                        || Project.isNestleBaby()
                        || Project.isMaybellineba()) {
                    protocol = new WinProtocol113(this, phone);
                } else {
                    protocol = new WinProtocol110(this, phone);
                }
                mUserMgr.acquireCounterActivateSMSCode(protocol, msgListerner);
            } else {
                WinToast.show(mActivity, getString(R.string.input_valid_phone));
            }
        } else if (id == R.id.set_passwd) {
            WinStatUtils.AddClickEvent(mActivity, "FH_RESET_PWD_BTN_CLICK", getString(R.string.FH_RESET_PWD_BTN_CLICK));
            String phone = phone_et.getText().toString();
            String pwd = pwd_et.getText().toString();
            String smscode = code_et.getText().toString();
            // Validation passes only on a valid phone, a non-empty password and a code accepted by
            // isVerifyCode. The reset request waits for the user to confirm in the dialog.
            if (checkUser(phone, pwd, smscode)) {
                showSetPassWdDialog(phone, smscode, pwd);
            }
        }
    }

    /**
     * Returns false at the first failed check, showing one toast, in the order phone, password,
     * then code.
     */
    private boolean checkUser(String phone, String pwd, String code) {
        boolean valid = false;
        if (!UtilsUserAccountMatcher.isPhoneNum(phone)) {
            WinToast.show(mActivity, getString(R.string.input_valid_phone));
        } else if (TextUtils.isEmpty(pwd)) {
            WinToast.show(mActivity, R.string.please_input_pwd);
        } else if (!UtilsUserAccountMatcher.isVerifyCode(code)) {
            WinToast.show(mActivity, R.string.please_input_right_vcode);
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks from reaching mHandler after destroy.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void showProgressDialog() {
        // Each call builds a new dialog and overwrites mDialog.
        mDialog = new ProgressDialog(mActivity);
        mDialog.setMessage(getString(R.string.please_waitting));
        mDialog.show();
    }

    private void hideProgressDialog() {
        // mDialog is not cleared, so later messages call cancel on the same dialog again.
        if (mDialog != null) {
            mDialog.cancel();
        }
    }

    private void showSetPassWdDialog(final String phone, final String smscode, final String pwd1) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getString(R.string.modify_pwd_modify_sure));
        // The cancel button has no listener, so it only closes the dialog and no request is sent.
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	String pwd = pwd1;
            	// Aiyingshi hashes with SHA-1, LoreadBA and Maybellineba send the password
            	// unchanged, and all other projects use hashString. Registration, by contrast,
            	// hashes for every project.
            	if (Project.isAiyingshi()) {
            		pwd = WinProtocolBase.sha1String(pwd);
            	} else if (!Project.isLoreadBA() && !Project.isMaybellineba()) {
            		pwd = WinProtocolBase.hashString(pwd);
            	}
                // The request is sent before the progress dialog appears, and the dialog is hidden
                // by the next mHandler message.
                mUserMgr.resetPassword(phone, smscode, pwd, listener);
                showProgressDialog();
            }
        });
        builder.create().show();
    }

}
