/*
 * Runs a password-reset screen: the user enters a phone number, requests an SMS verification code,
 * and then submits the code with a new password typed twice. Both server requests go through
 * WinUserManager, and their listeners post the error code as a Message to a weakly held Handler,
 * which calls onEndRequestVerifyCode or onEndReset. Three things gate the code button: the text
 * watcher, which requires a valid phone number; a 30-second Timer countdown driven through
 * mCodeHandler; and a 60-second delayed re-enable after a successful send. On a successful reset,
 * stored login values are cleared and the screen either navigates back or logs out and opens a
 * login activity.
 */
package net.zenvotro.wincrm.frame.membermgr.sign;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import net.zenvotro.component.Project;
import net.zenvotro.component.WinCRMConstant;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.p1xx.WinProtocol110;
import net.zenvotro.component.protocol.p1xx.WinProtocol113;
import net.zenvotro.component.usermgr.IRequestListener;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.sql.SerialMap;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.UtilsInputMethod;
import net.zenvotro.winbase.utils.UtilsUserAccountMatcher;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

public class FC_2143_ForgetPassword extends WinStatBaseActivity {

    /**
     * Values for Message.what that ForgetPwdHanlder switches on to route a request result to the
     * matching end method.
     */
    private static final int ACTION_GET_VCODE = 1;
    private static final int ACTION_RESET = 2;
    private static final String TAG = FC_2143_ForgetPassword.class.getSimpleName();
    private Activity mContext;
    private EditText mEdtPhone;
    private EditText mEdtVerifyCode;
    private EditText mEdtPwd;
    private EditText mConfirmEdtPwd;
    private Button mBtnRequestVerifyCode;
    private Button mBtnRequestReset;
    private ProgressDialog mProgressDialog;
    private WinUserManager mUserMgr;
    private ResetPwdPersonalInfoListener mResetPwdPersonalInfoListener;
    private Handler mForgetPwdResetHandler;
    protected ForgetPwdResetTextWatcher mForgetPwdResetTextWatcher = new ForgetPwdResetTextWatcher();
    /**
     * True while the phone field does not hold a valid number. The text watcher keeps it current,
     * and SetViewEnableRunnable reads it so a delayed re-enable is skipped for an invalid number.
     */
    private boolean mIsDisabled = true;
    private Handler mHandler;
    /**
     * Seconds left in the countdown. The click handler sets it, the Timer thread reads and
     * decrements it, and each tick message carries its value boxed in obj.
     */
    private int count;
    private Timer timer;
    private TimerTask timerTask;
    protected static final int GET_VALID_CODE = 101;
    /**
     * Created with the no-argument constructor while the activity is built, so it handles messages
     * on that thread's looper, not on the Timer thread that sends them.
     */
    private Handler mCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_VALID_CODE:
                    int mCount = (Integer) msg.obj;
                    // Example: count starts at 30, so the label shows 30 down to 1, one step a
                    // second; the 31st tick carries 0 and takes the else branch.
                    if (mCount > 0) {
                        mBtnRequestVerifyCode.setText(mContext.getString(R.string.register_mobile_vcode_regain) + "("
                                + mCount + ")");
                        // Clickability is separate from the enabled state, which the text watcher
                        // and onEndRequestVerifyCode set.
                        mBtnRequestVerifyCode.setClickable(false);
                    } else {
                        // Stops further ticks once the countdown reaches zero and restores the
                        // original label.
                        timer.cancel();
                        mBtnRequestVerifyCode.setText(mContext.getString(R.string.user_get_checkcode));
                        mBtnRequestVerifyCode.setClickable(true);
                    }
                    break;

                default:
                    break;
            }
        }

    };
    private String mFcCode;
    private String mPFcCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.wincrm_acvt_mmbr_fc2143_forget_pwd_layout);
        // Used only for the delayed re-enable after a code is sent; onDestroy clears its queue.
        mHandler = new Handler(Looper.myLooper());

        mContext = this;
        mUserMgr = WinUserManager.getUserManager(this);
        // Listeners post results here, so onEndRequestVerifyCode and onEndReset run on this
        // handler's thread whatever thread calls the listener.
        mForgetPwdResetHandler = new ForgetPwdHanlder(this);
        mFcCode = "FC_2143";
        Intent intent = getIntent();
        if (intent != null) {
            // Code of the referring page, passed with this page's own code to setPageInfo for
            // statistics.
            mPFcCode = intent.getStringExtra("pfc");
        }
        setPageInfo(mFcCode, null, mPFcCode);
        setPageDesp(getString(R.string.forget_pwd_btv_reset));
        initTitleBar();

        mEdtPhone = (EditText) findViewById(R.id.forget_pwd_edv_phone);
        // The same watcher is attached to the phone, code and password fields, but it only
        // re-checks the phone field; the confirmation field gets no watcher.
        mEdtPhone.addTextChangedListener(mForgetPwdResetTextWatcher);

        mEdtVerifyCode = (EditText) findViewById(R.id.forget_pwd_edv_vcode);
        mEdtVerifyCode.addTextChangedListener(mForgetPwdResetTextWatcher);

        mEdtPwd = (EditText) findViewById(R.id.forget_pwd_edv_pwd);
        mConfirmEdtPwd = (EditText) findViewById(R.id.confirm_pwd_edv_pwd);
        mEdtPwd.addTextChangedListener(mForgetPwdResetTextWatcher);

        mBtnRequestVerifyCode = (Button) findViewById(R.id.forget_pwd_btn_get_vcode);
        mBtnRequestVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A repeated click cancels the running countdown before starting a fresh one at
                // 30, so two timers never tick at once.
                if (timer != null) {
                    timer.cancel();
                }
                count = 30;
                timer = new Timer();
                timerTask = new TimerTask() {

                    @Override
                    public void run() {
                        Message msg = Message.obtain();
                        msg.obj = count;
                        msg.what = GET_VALID_CODE;
                        mCodeHandler.sendMessage(msg);

                        count--;
                    }
                };

                // The first tick runs at once, then one runs every 1000 ms.
                timer.schedule(timerTask, 0, 1000);

                UtilsInputMethod.hideInputMethod(mContext);
                WinStatUtils.AddClickEvent(mContext, "FC-2142-FC-2143-GetVerifyCode",
                        WinCRMConstant.getFCDescription("FC-2142-FC-2143-GetVerifyCode"));
                // The countdown is started before the request, so it keeps running even if the
                // request later fails.
                onBeginRequestVerifyCode();
            }
        });
        // Stays disabled until the watcher sees a valid phone number.
        mBtnRequestVerifyCode.setEnabled(false);

        mBtnRequestReset = (Button) findViewById(R.id.forget_pwd_btn_confirm);
        mBtnRequestReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String phone = mEdtPhone.getText().toString().trim();
                // Checks run in order: phone present, phone format, password rule, match with
                // confirmation, code format. The first failure shows its toast and stops; only
                // when all pass is the reset sent.
                if (phone == null || phone.length() == 0) {
                    WinToast.show(FC_2143_ForgetPassword.this,
                            getString(R.string.register_input_mobilenum));
                } else if (!UtilsUserAccountMatcher.isPhoneNum(phone)) {
                    WinToast.show(FC_2143_ForgetPassword.this,
                            getString(R.string.active_not_valid_phone_number));
                } else {
                    String vcode = mEdtVerifyCode.getText().toString().trim();
                    String pwd = mEdtPwd.getText().toString().trim();
                    String confirmPwd = mConfirmEdtPwd.getText().toString().trim();
                    if (!UtilsUserAccountMatcher.isPassword(pwd)) {
                        WinToast.show(FC_2143_ForgetPassword.this,
                                getString(R.string.modify_pwd_input_check));
                    } else if (!pwd.equals(confirmPwd)) {
                        WinToast.show(FC_2143_ForgetPassword.this,
                                getString(R.string.register_pwd_not_cosistent));
                    } else if (!UtilsUserAccountMatcher.isVerifyCode(vcode)) {
                        WinToast.show(FC_2143_ForgetPassword.this,
                                getString(R.string.forget_pwd_verifycode_input_check));

                    } else {
                        UtilsInputMethod.hideInputMethod(mContext);
                        WinStatUtils.AddClickEvent(mContext, "FC-2143-Ok",
                                WinCRMConstant.getFCDescription("FC-2143-Ok"));
                        onBeginReset();
                    }
                }
            }
        });

        // The reset button is always enabled; all validation happens in its click handler.
        mBtnRequestReset.setEnabled(true);

        mResetPwdPersonalInfoListener = new ResetPwdPersonalInfoListener();
    }

    private void initTitleBar() {
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_bar);

        titleBarView.setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(mContext);
            }
        });

        titleBarView.setTitle(getString(R.string.forget_pwd_btv_reset));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows a spinner that the user cannot cancel; onEndReset dismisses it when the result
     * arrives.
     */
    private void onBeginReset() {
        mProgressDialog = ProgressDialog.show(this, null,
                getString(R.string.forget_pwd_wait_reset), true, false);
        String pwd = mEdtPwd.getText().toString().trim();
        // The new password is SHA-1 hashed, passed through hashString, or sent as typed, depending
        // on which Project check is true.
        if (Project.isAiyingshi()) {
            pwd = WinProtocolBase.sha1String(pwd);
        } else if (Project.isLoreadBA() || Project.isMaybellineba()) {
            // password is sent unhashed for these projects
        } else {
            pwd = WinProtocolBase.hashString(pwd);
        }
        mUserMgr.resetPassword(mEdtPhone.getText().toString().trim(),
                mEdtVerifyCode.getText().toString(), pwd,
                mResetPwdPersonalInfoListener);
    }

    private class ForgetPwdResetTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Whichever field changed, only the phone number decides the code button's enabled
            // state and mIsDisabled.
            String phone = mEdtPhone.getText().toString().trim();
            if (UtilsUserAccountMatcher.isPhoneNum(phone)) {
                mBtnRequestVerifyCode.setEnabled(true);
                mIsDisabled = false;
            } else {
                mBtnRequestVerifyCode.setEnabled(false);
                mIsDisabled = true;
            }
        }
    }

    /**
     * errCode 0 means success. Any other value shows a failure toast and leaves the user on this
     * screen. Any exception is logged and swallowed.
     */
    private void onEndReset(int errCode, String msg) {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            switch (errCode) {
                case 0:
                    // Removes the saved password, registration password and auto-login entries
                    // from the login settings store, so stored values no longer carry the old
                    // password.
                    SerialMap map = new SerialMap(this,
                            "login", "settings");

                    map.remove("pwd");
                    map.remove("reg_pwd");
                    map.remove("auto_login");

                    // Closes the store after the three removals.
                    map.close();

                    WinToast.show(this, getString(R.string.forget_pwd_reset_success));

                    // In this branch the session is ended, a local MSG_LOGOUT broadcast goes to
                    // registered receivers, and a login activity loaded by class name replaces
                    // this screen. If that class is absent, the error is only logged and the
                    // screen stays open.
                    if (Project.isGskedp()) {
                        // log out

                        WinUserManager.getUserManager(this).logout(this);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("MSG_LOGOUT"));
                        try {
                            Intent i = new Intent(this, Class
                                    .forName("com.gsk.gskedp.net.zenvotro.wincrm.frame.membermgr.sign.FC_2138_GskLoginActivity"));
                            NaviEngine.doJumpForwardFinish(this, i);
                        } catch (ClassNotFoundException e) {
                            WinLog.e(e);
                        }

                    } else {
                        NaviEngine.doJumpBack(mContext);
                    }
                    break;
                default:
                    WinToast.show(this, getString(R.string.forget_pwd_reset_failed));
            }
        } catch (Exception e) {
            WinLog.e(e);
        }
    }

    /**
     * Chooses WinProtocol113 or WinProtocol110 for the SMS request from the Project checks; both
     * are built from the trimmed phone number.
     */
    private void onBeginRequestVerifyCode() {
        mProgressDialog = ProgressDialog.show(this, null,
                getString(R.string.forget_pwd_wait_verifycode), true, false);
        WinProtocolBase protocol;
        if (Project.isDihonet() || Project.isStudentunion() || Project.isLoreadBA()
                || Project.isAiyingshi() || Project.isNestleBaby() || Project.isMaybellineba()) {
            protocol = new WinProtocol113(this,
                    mEdtPhone.getText().toString().trim());
        } else {
            protocol = new WinProtocol110(this,
                    mEdtPhone.getText().toString().trim());
        }
        mUserMgr.acquireCounterActivateSMSCode(protocol, new ObtainEmailVCodeListener());
    }

    /**
     * On success the button is disabled and re-enabled 60000 ms later. The label resets after 30
     * seconds, but the button stays disabled until the 60 seconds pass, unless a phone edit
     * re-enables it sooner through the watcher.
     */
    private void onEndRequestVerifyCode(int errCode, String msg) {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            switch (errCode) {
                case 0:
                    WinToast.show(mContext, R.string.forget_pwd_got_verifycode);
                    mBtnRequestVerifyCode.setEnabled(false);
                    mHandler.postDelayed(new SetViewEnableRunnable(this,
                            mBtnRequestVerifyCode), 60000);
                    break;
                default:
                    WinToast.show(mContext, R.string.forget_pwd_got_verifycode_failed);
            }
        } catch (Exception e) {
            WinLog.e(e);
        }
    }

    private class ResetPwdPersonalInfoListener implements IRequestListener {

        @Override
        public void onUserRequestResult(Response response, String msg, Object result) {
            // response.mError travels as arg1 and msg as obj; the result object is not forwarded.
            Message message = mForgetPwdResetHandler
                    .obtainMessage(ACTION_RESET, response.mError, 0, msg);
            mForgetPwdResetHandler.sendMessage(message);
        }
    }

    private class ObtainEmailVCodeListener implements IRequestListener {
        @Override
        public void onUserRequestResult(Response response, String msg, Object result) {
            Message message = mForgetPwdResetHandler
                    .obtainMessage(ACTION_GET_VCODE, response.mError, 0, msg);
            mForgetPwdResetHandler.sendMessage(message);
        }
    }

    /**
     * The weak reference lets the activity be collected while messages are pending; once it is
     * gone, results are dropped, and unknown what values are ignored.
     */
    static class ForgetPwdHanlder extends Handler {
        private WeakReference<FC_2143_ForgetPassword> mActivity;

        public ForgetPwdHanlder(FC_2143_ForgetPassword activity) {
            mActivity = new WeakReference<FC_2143_ForgetPassword>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FC_2143_ForgetPassword activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case ACTION_GET_VCODE:
                        activity.onEndRequestVerifyCode(msg.arg1, (String) msg.obj);
                        break;
                    case ACTION_RESET:
                        activity.onEndReset(msg.arg1, (String) msg.obj);
                        break;
                }
            }
        }
    }

    /**
     * Holds both the activity and the view weakly, so the 60-second delay keeps neither alive.
     */
    static class SetViewEnableRunnable implements Runnable {
        private WeakReference<FC_2143_ForgetPassword> mRef;
        private WeakReference<View> mview;

        public SetViewEnableRunnable(FC_2143_ForgetPassword ref, View v) {
            mRef = new WeakReference<FC_2143_ForgetPassword>(ref);
            mview = new WeakReference<View>(v);
        }

        @Override
        public void run() {
            FC_2143_ForgetPassword fc = mRef.get();
            View v = mview.get();
            if (v != null && fc != null) {
                // Skips re-enabling if the phone number became invalid during the delay.
                if (!fc.mIsDisabled) {
                    v.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the countdown so the Timer posts no more ticks after the screen is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (mHandler != null) {
            // A null token removes every pending callback and message, including a queued
            // SetViewEnableRunnable.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
