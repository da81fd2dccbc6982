/*
 * Resets a forgotten password by phone: the user enters a phone number, asks for an SMS
 * verification code, then submits the code with a new password typed twice. Both requests go
 * through WinUserManager with a listener that wraps the result in a Message for ForgetPwdHanlder,
 * which calls onEndRequestVerifyCode or onEndReset while the activity still exists. A text watcher
 * on the phone field decides whether the code button may be enabled. After a code is sent, a
 * one-second runnable chain counts mTimer down on the button, and a second runnable re-enables it
 * once the cooldown ends. Project flags choose the layout, the code request, the password hashing
 * and where the screen goes after a successful reset.
 */
package net.zenvotro.wincrm.frame.membermgr.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import java.lang.ref.WeakReference;

import net.zenvotro.component.Project;
import net.zenvotro.component.WinCRMConstant;
import net.zenvotro.component.common.BaseWinstatActivity;
import net.zenvotro.component.common.MainTabActivity;
import net.zenvotro.component.libadapter.bayercomsumer.WinBayerComsumerHelper;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.p1xx.WinProtocol110;
import net.zenvotro.component.protocol.p1xx.WinProtocol113;
import net.zenvotro.component.protocol.p1xx.WinProtocol149;
import net.zenvotro.component.usermgr.IRequestListener;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.sql.SerialMap;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.UtilsInputMethod;
import net.zenvotro.winbase.utils.UtilsMultipleClick;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.winbase.utils.UtilsUserAccountMatcher;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

public class FC_2142_ForgetPassword extends BaseWinstatActivity implements View.OnClickListener{

    private final static String TAG = FC_2142_ForgetPassword.class.getSimpleName();

    /**
     * Cooldown in seconds between verification code requests; it seeds both the countdown and the
     * 60 * 1000 ms delay before the button is re-enabled.
     */
    private static final int GET_VCODE_COOLING = 60;
    /**
     * Message "what" values that ForgetPwdHanlder uses to route a listener result to the matching
     * end handler.
     */
    private static final int ACTION_GET_VCODE = 1;
    private static final int ACTION_RESET = 2;

    private EditText mEdtPhone;
    private EditText mEdtVerifyCode;
    private EditText mEdtPwd;
    private EditText mEdtPwd2;
    private Button mBtnRequestVerifyCode;
    private Button mBtnRequestReset;

    private WinUserManager mUserMgr;
    private ResetPwdPersonalInfoListener mResetPwdPersonalInfoListener;
    private ObtainEmailVCodeListener mVcodeListener;

    /**
     * Seconds left in the current cooldown; only PostBtnCodeTimerRunnable decrements it, and
     * onEndRequestVerifyCode resets it to GET_VCODE_COOLING.
     */
    private int mTimer = GET_VCODE_COOLING;

    private Activity mContext;
    private Handler mHandler;
    /**
     * mFcCode is this page's own code and mPFcCode the caller's code from the "pfc" extra; both
     * are passed to setPageInfo.
     */
    private String mFcCode;
    private String mPFcCode;
    /**
     * Separate from mHandler: this one carries network results back to the activity, while
     * mHandler only runs the cooldown runnables.
     */
    private Handler mForgetPwdResetHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(Project.isDihonet()) {
            setContentView(R.layout.wincrm_acvt_mmbr_forget_pwd_layout_dihonet);
        } else if (Project.isGskedp() || Project.isBayerConsumer()) {
            setContentView(R.layout.wincrm_acvt_mmbr_forget_pwd_icon);
        }else{
            setContentView(R.layout.wincrm_acvt_mmbr_forget_pwd_layout);
        }

        // Bound to the creating thread's looper, so the countdown runnables run on the UI thread
        // and may touch the button.
        mHandler = new Handler(Looper.myLooper());

        mContext = this;
        mUserMgr = WinUserManager.getUserManager(this);
        // Created with the no-argument Handler constructor, so it also binds to the current
        // thread's looper and delivers results on the UI thread.
        mForgetPwdResetHandler = new ForgetPwdHanlder(this);

        initTitleBar();
        // initViews must run before the intent is read, because setting a prefilled phone below
        // fires the text watcher, and only that watcher enables the code button.
        initViews();

        mFcCode = "FC_2142";
        Intent intent = getIntent();
        if (intent != null) {

            mPFcCode = intent.getStringExtra("pfc");
            String mobile = getIntent().getStringExtra("mobilePhone");

            // A number passed in by the caller is filled in and locked, so the user can reset only
            // that account; an empty or missing extra leaves the field editable.
            if (!TextUtils.isEmpty(mobile)) {
                mEdtPhone.setText(mobile);
                mEdtPhone.setEnabled(false);
            }
        }

        setPageInfo(mFcCode, null, mPFcCode);

        setPageDesp(getString(R.string.forget_pwd_btv_reset));
        // The listeners are only used after a button click, so creating them last in onCreate is
        // enough.
        mResetPwdPersonalInfoListener = new ResetPwdPersonalInfoListener();
        mVcodeListener = new ObtainEmailVCodeListener();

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

        // Only the Gskedp variant clears the title bar background; setBackground(0) passes
        // resource id 0.
        if (Project.isGskedp()) {

            titleBarView.setBackground(0);
        }
    }

    private void initViews() {

        mEdtPhone = (EditText) findViewById(R.id.forget_pwd_edv_phone);
        mEdtPhone.addTextChangedListener(mForgetPwdResetTextWatcher);

        mEdtVerifyCode = (EditText) findViewById(R.id.forget_pwd_edv_vcode);
        mEdtPwd = (EditText) findViewById(R.id.forget_pwd_edv_pwd);
        mEdtPwd2 = (EditText) findViewById(R.id.forget_pwd_edv_pwd_again);

        mBtnRequestVerifyCode = (Button) findViewById(R.id.forget_pwd_btn_get_vcode);
        mBtnRequestVerifyCode.setOnClickListener(this);
        // Starts disabled; ForgetPwdResetTextWatcher enables it once the phone field holds a valid
        // number.
        mBtnRequestVerifyCode.setEnabled(false);

        mBtnRequestReset = (Button) findViewById(R.id.forget_pwd_btn_confirm);
        mBtnRequestReset.setOnClickListener(this);

        // The confirm button stays enabled; all input checks happen in doReset when it is clicked.
        mBtnRequestReset.setEnabled(true);

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // The code button has no double-click guard here; a second request is held back by the
        // progress dialog and, after success, by disabling the button.
        if(id == R.id.forget_pwd_btn_get_vcode)	{
            WinStatUtils.AddClickEvent(mContext, "COMMON_GET_CODE_CLICK", this.getString(R.string.COMMON_GET_CODE_CLICK));
            UtilsInputMethod.hideInputMethod(mContext);
            WinStatUtils.AddClickEvent(mContext, "FC-2142-GetVerifyCode", WinCRMConstant.getFCDescription("FC-2142-GetVerifyCode"));
            onBeginRequestVerifyCode();
        } else if(id == R.id.forget_pwd_btn_confirm) {
            WinStatUtils.AddClickEvent(this, "FC_LOGIN_FORGET_PASSWORD_CONFIRM", getString(R.string.fc_login_forget_password_confirm));
            // Only the confirm path drops a rapid second click, so one tap never sends two reset
            // requests.
            if (!UtilsMultipleClick.isFastDoubleClick()) {
                doReset();
            }
        }
    }

    /**
     * Checks the input in a fixed order and stops at the first failure with a toast: phone
     * present, phone format, first password, second password, both equal, the is_7_20CharAdNum
     * check, the isChinese check, and last the verification code format. For example, an empty
     * code with matching valid passwords passes every password check and fails only at
     * isVerifyCode.
     */
    private void doReset() {

        String phone = mEdtPhone.getText().toString().trim();
        // getText().toString() never returns null, so only the length test can trigger here.
        if (null == phone || 0 == phone.length()) {
            WinToast.show(this, R.string.register_input_mobilenum);
            return;
        }
        if (!UtilsUserAccountMatcher.isPhoneNum(phone)) {
            WinToast.show(this, R.string.active_not_valid_phone_number);
            return;
        }

        String code = mEdtVerifyCode.getText().toString().trim();
        String pwd = mEdtPwd.getText().toString().trim();
        String pwd2 = mEdtPwd2.getText().toString().trim();

        if (TextUtils.isEmpty(pwd)) {
            WinToast.show(this, R.string.modify_pwd_check_empty);
            return;
        }

        if (TextUtils.isEmpty(pwd2)) {
            WinToast.show(this, R.string.forget_pwd_new_pwd_again);
            return;
        }

        if (!pwd.equals(pwd2)) {
            WinToast.show(this, R.string.active_password_not_consistent);
            return;
        }

        if (!UtilsUserAccountMatcher.is_7_20CharAdNum(pwd)) {
            WinToast.show(this, R.string.modify_pwd_input_check_numadchar);
            return;
        }

        if (!UtilsUserAccountMatcher.isChinese(pwd)) {
            WinToast.show(this, R.string.modify_pwd_not_contain_chinese);
            return;
        }

        if (!UtilsUserAccountMatcher.isVerifyCode(code)) {
            WinToast.show(this, R.string.forget_pwd_verifycode_input_check);
            return;
        }

        UtilsInputMethod.hideInputMethod(mContext);
        WinStatUtils.AddClickEvent(mContext, "FC-2142-Ok", WinCRMConstant.getFCDescription("FC-2142-Ok"));


        // For the Winretail variants, WinProtocol149 is sent first with the phone and new
        // password, and the real reset starts only if it returns error 0; other projects go
        // straight to onBeginReset.
        if (Project.isWinretaildealer() || Project.isWinretailsaler() || Project.isWinretailsr()) {
            WinProtocol149 protocol = new WinProtocol149(mContext, phone, pwd);
            protocol.setCallback(new WinProtocolBase.onResultCallback() {

                @Override
                public void onProtocolResult(int pcode, Response resp, String text) {
                    // The result is posted to the UI handler, so the progress dialog, views and
                    // error dialog are touched on the main thread whatever thread delivers the
                    // callback.
                    if (resp.mError == 0) {
                        UtilsThread.getUIHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onBeginReset();
                            }
                        });
                    } else {
                        UtilsThread.getUIHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                WinDialogHelper.WinMessageDialogParam param = new WinDialogHelper.WinMessageDialogParam();
                                // A non-zero error shows a dialog with the ErrorInfoConstants
                                // message for that code, and no reset is started.
                                param.msgTxt = ErrorInfoConstants.getErrMsg(resp.mError);
                                WinDialogHelper.showMessageDialog(mActivity, param);
                            }
                        });
                    }
                }

            });
            protocol.sendRequest(true);
        } else {
            onBeginReset();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows the progress dialog, hashes the password the way the current project expects, and
     * passes phone, code and password to resetPassword. The answer comes back through
     * ResetPwdPersonalInfoListener and ForgetPwdHanlder to onEndReset, which hides the dialog.
     */
    private void onBeginReset() {
        showProgressDialog(R.string.forget_pwd_wait_reset);
        String pwd = mEdtPwd.getText().toString();
        // Aiyingshi uses sha1String, LoreadBA and Maybellineba send the text unhashed, and every
        // other project uses hashString.
        if (Project.isAiyingshi()) {
            pwd = WinProtocolBase.sha1String(pwd);
        } else {
            if (!Project.isLoreadBA() && !Project.isMaybellineba()) {
                pwd = WinProtocolBase.hashString(pwd);
            }
        }
        mUserMgr.resetPassword(mEdtPhone.getText().toString().trim(), mEdtVerifyCode.getText().toString(), pwd, mResetPwdPersonalInfoListener);
    }

    /**
     * Handles the reset result on the UI thread. Code 0 is success; any other code only shows a
     * message and leaves the form as it is so the user can try again. Exceptions are logged, so a
     * failed toast or navigation cannot crash the screen.
     */
    private void onEndReset(int errCode, String msg) {

        try {
            hideProgressDialog();
            switch(errCode) {
                case 0:
                    // The stored password and the auto-login flag in the "login"/"settings"
                    // SerialMap are removed, so a later start does not log in with the old
                    // password; close() is called after the removals.
                    SerialMap login_settings = new SerialMap(this, "login", "settings");
                    login_settings.remove("pwd");
                    login_settings.remove("reg_pwd");
                    login_settings.remove("auto_login");
                    login_settings.close();
                    if (Project.isGskedp()) {
                        WinToast.show(this, R.string.wincrm_retrieve_password_success);
                    } else {
                        WinToast.show(this, R.string.forget_pwd_reset_success);
                    }

                    // Gskedp and BayerConsumer log the user out, broadcast MSG_LOGOUT and replace
                    // this screen with their login activity; every other project just goes back.
                    if (Project.isGskedp()) {
                        WinUserManager.getUserManager(this).logout(this);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("MSG_LOGOUT"));
                        try {
                            // The Gskedp login screen is loaded by class name; if that class
                            // cannot be found, the error is logged and the screen stays open.
                            Intent intent = new Intent(this, Class.forName("com.gsk.gskedp.net.zenvotro.wincrm.frame.membermgr.sign.FC_2138_GskLoginActivity"));
                            NaviEngine.doJumpForwardFinish(this, intent);
                        } catch (ClassNotFoundException e) {
                            WinLog.e(e);
                        }
                    } else if (Project.isBayerConsumer()) {
                        WinUserManager.getUserManager(this).logout(this);
                        // The main tab activity is finished, when there is one, so the login
                        // screen is not stacked on top of it.
                        Activity mainActivity = MainTabActivity.getMainTabActivity();
                        if (mainActivity != null) {
                            mainActivity.finish();
                        }
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("MSG_LOGOUT"));
                        Class<?> cls = WinBayerComsumerHelper.getLoginActivity();
                        // If the helper returns no login class, the user is logged out but stays
                        // on this screen.
                        if (cls != null) {
                            Intent intent = new Intent(this, cls);
                            NaviEngine.doJumpForwardFinish(this, intent);
                        }
                    } else {
                        NaviEngine.doJumpBack(mContext);
                    }
                    break;

                case 115252:
                case 115002:
                    WinToast.show(this, ErrorInfoConstants.getErrMsg(errCode));
                    break;

                case 115800:
                case 115250:
                    // For these two codes Gskedp shows its own wincrm_verify_code_error text;
                    // other projects show the mapped message, as the default branch does.
                    if (Project.isGskedp()) {
                        WinToast.show(this, R.string.wincrm_verify_code_error);
                    } else {
                        WinToast.show(this, ErrorInfoConstants.getErrMsg(errCode));
                    }
                    
                    break;
                default:
                    WinToast.show(this, ErrorInfoConstants.getErrMsg(errCode));
                    break;
            }
        } catch (Exception e) {
            WinLog.e(e);
        }



    }

    /**
     * Shows a progress dialog and asks for an SMS code for the trimmed phone number. Aiyingshi,
     * Retail and BayerConsumer use getSmsCode with type 2; the rest build a WinProtocol113 or
     * WinProtocol110 request. Every path reports to mVcodeListener, which leads to
     * onEndRequestVerifyCode.
     */
    private void onBeginRequestVerifyCode() {
        showProgressDialog(R.string.forget_pwd_wait_verifycode);

        String phone = mEdtPhone.getText().toString().trim();
        if (Project.isAiyingshi() || Project.isRetail() || Project.isBayerConsumer()) {
            mUserMgr.getSmsCode(phone, 2, mVcodeListener);
        } else {
            WinProtocolBase protocol = null;
            if(Project.isDihonet() || Project.isStudentunion() || Project.isLoreadBA() || Project.isAiyingshi() || Project.isNestleBaby() || Project.isMaybellineba()){
                protocol = new WinProtocol113(this, phone);
            }else{
                protocol = new WinProtocol110(this, phone);
            }
            mUserMgr.acquireCounterActivateSMSCode(protocol, mVcodeListener);

        }
    }

    /**
     * Writes the label plus the remaining seconds, for example "(59)" after the first tick;
     * Winretail variants use user_get_checkcode and others get_register_code.
     */
    private void setBtnCodeTimerText() {
        if (Project.isWinretailsaler() || Project.isWinretaildealer() || Project.isWinretailsr()) {
            mBtnRequestVerifyCode.setText(getString(R.string.user_get_checkcode) + "(" + mTimer + ")");
        } else {
            mBtnRequestVerifyCode.setText(getString(R.string.get_register_code) + "(" + mTimer + ")");
        }
    }

    /**
     * Schedules one countdown tick a second from now; each tick schedules the next while time
     * remains.
     */
    private void postBtnCodeTimer() {
        mHandler.postDelayed(new PostBtnCodeTimerRunnable(this), 1000);
    }

    /**
     * On success (code 0) the button is disabled, mTimer restarts at 60, the first tick is
     * scheduled, and re-enabling is scheduled 60 000 ms later. Codes 113101 and 113004 show their
     * mapped message; any other code shows a generic failure toast. The button label does not
     * change until the first tick, one second later.
     */
    private void onEndRequestVerifyCode(int errCode, String msg) {
        try {
            hideProgressDialog();
            switch (errCode) {
                case 0:
                    if (Project.isAiyingshi()) {
                        WinToast.show(this, getString(R.string.active_get_smscode_success_2, GET_VCODE_COOLING));
                    } else {
                        WinToast.show(this, R.string.forget_pwd_got_verifycode);
                    }
                    mBtnRequestVerifyCode.setEnabled(false);
                    mTimer = GET_VCODE_COOLING;
                    postBtnCodeTimer();
                    SetViewEnableRunnable sver = new SetViewEnableRunnable(this, mBtnRequestVerifyCode);
                    mHandler.postDelayed(sver, GET_VCODE_COOLING * 1000);
                    break;
                case 113101:
                    WinToast.show(this, ErrorInfoConstants.getErrMsg(errCode));
                    break;
                case 113004:
                    WinToast.show(this, ErrorInfoConstants.getErrMsg(errCode));
                    break;
                default:
                    WinToast.show(this, R.string.forget_pwd_got_verifycode_failed);
                    break;
            }
        } catch (Exception e) {
            WinLog.e(e);
        }

    }

    protected ForgetPwdResetTextWatcher mForgetPwdResetTextWatcher = new ForgetPwdResetTextWatcher();

    private class ForgetPwdResetTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // enable the verify code button only for a valid phone number
            String phoneNum = mEdtPhone.getText().toString().trim();
            if (UtilsUserAccountMatcher.isPhoneNum(phoneNum)) {
                mBtnRequestVerifyCode.setEnabled(true);
                mIsDisabled = false;
            } else {
                mBtnRequestVerifyCode.setEnabled(false);
                mIsDisabled = true;
            }
        }
    }

    /**
     * True while the phone field is not a valid number; it starts true to match the button's
     * initial disabled state.
     */
    private boolean mIsDisabled = true;

    private class ResetPwdPersonalInfoListener implements IRequestListener {

        @Override
        public void onUserRequestResult(Response resp, String arg1, Object arg2) {
            // obtainMessage fills arg1 with the response error code and obj with the listener's
            // string argument; the Object argument is dropped.
            Message msg = mForgetPwdResetHandler.obtainMessage(ACTION_RESET, resp.mError, 0, arg1);
            mForgetPwdResetHandler.sendMessage(msg);
        }
    }

    private class ObtainEmailVCodeListener implements IRequestListener {

        @Override
        public void onUserRequestResult(Response resp, String arg1, Object arg2) {
            Message msg = mForgetPwdResetHandler.obtainMessage(ACTION_GET_VCODE, resp.mError, 0, arg1);
            mForgetPwdResetHandler.sendMessage(msg);
        }
    }

    /**
     * Static with a weak reference, so queued results do not keep a closed activity alive; a
     * message that arrives after the activity is collected is dropped.
     */
    static class ForgetPwdHanlder extends Handler {

        private WeakReference<FC_2142_ForgetPassword> mActivity;
        public ForgetPwdHanlder(FC_2142_ForgetPassword activity) {
            mActivity = new WeakReference<FC_2142_ForgetPassword>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            FC_2142_ForgetPassword activity = mActivity.get();
            if(activity != null) {

                switch(msg.what) {

                case ACTION_GET_VCODE:
                    activity.onEndRequestVerifyCode(msg.arg1, (String) msg.obj);
                    break;

                case ACTION_RESET:
                    activity.onEndReset(msg.arg1, (String) msg.obj);
                    break;

                default:
                    break;
                }

            }

        }
    }


    /**
     * Runs once when the cooldown ends; it re-enables the view only if both references are still
     * alive and the phone field still holds a valid number.
     */
    static class SetViewEnableRunnable implements Runnable {

        private WeakReference<FC_2142_ForgetPassword> mRef;
        private WeakReference<View> mview;

        public SetViewEnableRunnable(FC_2142_ForgetPassword activity, View v) {
            mRef = new WeakReference<FC_2142_ForgetPassword>(activity);
            mview = new WeakReference<View>(v);
        }

        @Override
        public void run() {
            FC_2142_ForgetPassword fc = mRef.get();
            View v = mview.get();
            if (v != null && fc != null && !fc.mIsDisabled) {
                v.setEnabled(true);
            }
        }
    }


    /**
     * One countdown step. For example, mTimer 60 becomes 59, which is still above 0, so the next
     * tick is scheduled and "(59)" shown; the tick that reaches 0 schedules nothing and restores
     * the plain label. The button is re-enabled by SetViewEnableRunnable, not here.
     */
    static class PostBtnCodeTimerRunnable implements Runnable {

        private WeakReference<FC_2142_ForgetPassword> mRef;

        public PostBtnCodeTimerRunnable(FC_2142_ForgetPassword activity) {
            mRef = new WeakReference<FC_2142_ForgetPassword>(activity);
        }

        @Override
        public void run() {
            FC_2142_ForgetPassword activity = mRef.get();
            if (activity != null) {
                activity.mTimer--;
                if(activity.mTimer > 0) {
                    // The next tick is scheduled before the text is updated; both happen in the
                    // same UI-thread run.
                    activity.postBtnCodeTimer();
                    activity.setBtnCodeTimerText();
                } else {
                    if (Project.isWinretailsaler() || Project.isWinretaildealer() || Project.isWinretailsr()) {
                        activity.mBtnRequestVerifyCode.setText(activity.getString(R.string.user_get_checkcode));
                    } else {
                        activity.mBtnRequestVerifyCode.setText(activity.getString(R.string.get_register_code));
                    }

                }


            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Removes every pending countdown tick and re-enable runnable on mHandler, so none run
            // against a destroyed activity.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
