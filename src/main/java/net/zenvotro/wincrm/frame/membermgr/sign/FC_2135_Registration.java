/*
 * Registers a new account from a phone number, an SMS verification code and a password. Tapping
 * the code button checks the phone number, starts a 60-second countdown on that button and asks
 * WinUserManager for an SMS code, using protocol 113 or 110 depending on the project. Tapping the
 * register button checks the phone and password, shows a progress dialog, hashes the password and
 * calls register. Timer ticks and request results are turned into messages on mHandler, which
 * makes the UI changes and opens the welcome screen on success. The register button is disabled
 * before the request, and the register listener re-enables it and hides the dialog.
 */
package net.zenvotro.wincrm.frame.membermgr.sign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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
import net.zenvotro.component.naviengine.NaviEngine;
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
public class FC_2135_Registration extends WinStatBaseActivity implements View.OnClickListener {
    /**
     * Message codes for mHandler: CALCULATE carries the remaining seconds, HAVING_USER the
     * response content, REGIST_FAIL the method name.
     */
    private static final int CALCULATE = 0;
    private static final int COUNT_FINISH = 1;
    private static final int REGIST_RIGHT = 2;
    private static final int HAVING_USER = 3;
    private static final int REGIST_FAIL = 4;
    private CountDownTimer countDownTimer;
    private Button count_btn, set_passwd;
    private EditText pwd_et, code_et, phone_et;
    private Activity mActivity;
    private WinUserManager mUserMgr;
    private TitleBarView title_bar;
    private ProgressDialog mProgressDialog;

    /**
     * Runs for every register result and, whatever the outcome, first hides the progress dialog
     * and makes the register button clickable again. It then posts exactly one message: error 0
     * gives REGIST_RIGHT, and any other non-zero code not handled above gives REGIST_FAIL.
     */
    private IRequestListener listener = new IRequestListener() {
        @Override
        public void onUserRequestResult(Response response, String methodName, Object object) {
            hideProgressDialog();
            set_passwd.setClickable(true);
            if (response.mError == 0) {
                mHandler.sendEmptyMessage(REGIST_RIGHT);
            } else if (response.mError == 103231) {
                // the account is already registered
                mHandler.sendMessage(mHandler.obtainMessage(HAVING_USER, response.mContent));
            } else {
                // The dialog text for a general failure is the methodName passed to the callback,
                // not text taken from the response.
                mHandler.sendMessage(mHandler.obtainMessage(REGIST_FAIL, methodName));
            }
        }
    };

    /**
     * Both branches are empty, so the SMS request result changes nothing here and the countdown
     * started in onClick keeps running whatever the result.
     */
    private IRequestListener msgListerner = new IRequestListener() {
        @Override
        public void onUserRequestResult(Response response, String methodName, Object object) {
            if (response.mError == 0) {

            } else if (response.mError == 110241) {

            }
        }
    };

    /**
     * The Handler is created with the activity and has no explicit looper, so these UI changes run
     * on the thread that built the activity rather than the request thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CALCULATE:
                    count_btn.setClickable(false);
                    // For example, a tick at 59 seconds left makes the label read the reget text
                    // followed by "(59)", and the button stays unclickable until COUNT_FINISH.
                    count_btn.setText(getString(R.string.reget) + "(" + msg.obj.toString() + ")");
                    break;
                case COUNT_FINISH:
                    count_btn.setClickable(true);
                    count_btn.setText(R.string.reget);
                    break;
                case REGIST_RIGHT:
                    Intent intent = new Intent(mActivity, FC_2135_WelcomeActivity.class);
                    // On success the welcome activity is opened through NaviEngine with this
                    // activity as the source.
                    NaviEngine.doJumpForwardFinish(mActivity, intent);
                    break;
                case HAVING_USER:
                    // The already-registered dialog appears only when the response content is
                    // non-empty; with empty content nothing is shown.
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                        wdp.msgTxt = msg.obj.toString();
                        WinDialogHelper.showMessageDialog(mActivity, wdp);
                    }
                    break;
                case REGIST_FAIL:
                    // The null check comes before toString, so a failure with no method name shows
                    // no dialog.
                    if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                        WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                        wdp.msgTxt = msg.obj.toString();
                        WinDialogHelper.showMessageDialog(mActivity, wdp);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wincrm_acvt_mmbr_fc_2135_reset_password);
        setPageInfo("FH_FORGET_PWD", null, null, getString(R.string.FH_FORGET_PWD));
        mActivity = this;
        initTitleBarView();
        // initView must run before the click listeners below are attached, because it fills
        // count_btn and set_passwd.
        initView();
        mUserMgr = WinUserManager.getUserManager(mActivity);
        count_btn.setOnClickListener(this);
        set_passwd.setOnClickListener(this);
        // The button label is set in code to the register text, replacing whatever text the layout
        // gives it.
        set_passwd.setText(getString(R.string.login_btv_register));
    }

    private void initTitleBarView() {
        title_bar = (TitleBarView) findViewById(R.id.title_bar);
        title_bar.setTitle(getString(R.string.login_btv_register));
        title_bar.setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    private void initView() {
        count_btn = (Button) findViewById(R.id.count_btn);
        phone_et = (EditText) findViewById(R.id.phone_et);
        phone_et.setHint(R.string.please_input_phone_num);
        pwd_et = (EditText) findViewById(R.id.pwd_et);
        code_et = (EditText) findViewById(R.id.code_et);
        set_passwd = (Button) findViewById(R.id.set_passwd);
    }

    private void autoUpdateButton() {
        // Counts down 60000 ms in 1000 ms steps, posting the remaining seconds on each tick and
        // COUNT_FINISH at the end. Each call replaces countDownTimer with a new timer.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction: 59400 ms left posts 59 as a Long.
                Message msg = mHandler.obtainMessage(CALCULATE, (millisUntilFinished / 1000));
                mHandler.sendMessage(msg);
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
            WinStatUtils.AddClickEvent(mActivity, "FH_OBTAIN_VERIFY_CODE_BTN_CLICK", getString(R.string.FH_OBTAIN_VERIFY_CODE_BTN_CLICK));
            // The countdown starts and a request is sent only when the phone number passes
            // isPhoneNum. Otherwise a toast is shown and nothing is sent.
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
                // The SMS-code result goes to msgListerner.
                mUserMgr.acquireCounterActivateSMSCode(protocol, msgListerner);
            } else {
                WinToast.show(mActivity, getString(R.string.input_valid_phone));
            }
        } else if (id == R.id.set_passwd) {
            WinStatUtils.AddClickEvent(mActivity, "FH_REGIST_BTN_CLICK ", getString(R.string.FH_REGIST_BTN_CLICK));
            String phone = phone_et.getText().toString();
            String pwd = pwd_et.getText().toString();
            String code = code_et.getText().toString();
            // Only the phone format and a non-empty password are checked here. The SMS code is
            // passed on unchecked.
            if (checkUser(phone, pwd)) {
                showProgressDialog();
                // The button stays disabled until the register listener runs, so repeated taps
                // cannot send duplicate requests while one is pending.
                set_passwd.setClickable(false);
                // The password is hashed with SHA-1 for Aiyingshi and with hashString for every
                // other project. The remaining register arguments are sent as empty strings.
                if (pwd != null) {
                    if (Project.isAiyingshi()) {
                        pwd = WinProtocolBase.sha1String(pwd);
                    } else {
                        pwd = WinProtocolBase.hashString(pwd);
                    }
                }
                mUserMgr.register(phone, "", pwd, code, "", "", "", listener);
            }
        }
    }

    /**
     * Stops at the first failed check and shows one toast for it. Phone format is checked first,
     * then a non-empty password.
     */
    private boolean checkUser(String phone, String pwd) {
        boolean valid = false;
        if (!UtilsUserAccountMatcher.isPhoneNum(phone)) {
            WinToast.show(mActivity, getString(R.string.input_valid_phone));
        } else if (TextUtils.isEmpty(pwd)) {
            WinToast.show(mActivity, R.string.please_input_pwd);
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from posting messages to mHandler after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void hideProgressDialog() {
        // The dialog is dismissed only while the activity is not finishing. Setting the field to
        // null means the next show builds a new dialog.
        if (mActivity != null && !mActivity.isFinishing()) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    public void showProgressDialog() {
        // An existing dialog is reused, and show is skipped while it is already visible. An
        // exception from show is logged instead of being thrown.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setMessage(getString(R.string.is_checking_wait_please));
        }
        if (!mProgressDialog.isShowing()) {
            try {
                mProgressDialog.show();
            } catch (Exception e) {
                WinLog.e(e);
            }
        }
    }
}
