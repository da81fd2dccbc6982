/*
 * Runs the phone-number registration screen in three steps: request an SMS verification code,
 * activate the account with that code, then log in and move on to the member-info page. Each
 * network request goes through WinUserManager with one of the inner listeners, and each listener
 * only posts a message to RegisterHandler, so every result is handled on the thread that built the
 * handler in onCreate. mPhoneNumber is the shared state: it is set when a code is requested,
 * cleared if that request fails, saved across recreation, and it supplies both the account name
 * and the source of the password. The register button starts disabled and is enabled by a
 * successful code request or by a restored phone number.
 */
package net.zenvotro.wincrm.frame.membermgr.sign;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.zenvotro.component.Project;
import net.zenvotro.component.libadapter.wincordova.WinCordovaHelper;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.p1xx.WinProtocol110;
import net.zenvotro.component.protocol.p1xx.WinProtocol113;
import net.zenvotro.component.usermgr.IRequestListener;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.anonymous.Anonymous;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.utils.UtilsInputMethod;
import net.zenvotro.winbase.utils.UtilsUserAccountMatcher;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.membermgr.activity.FC_2201_MemberInfo;

/**
 * 
 * 注册界面
 * 
 *
 */
public class FC_2115_Registration extends WinStatBaseActivity {

    public static final String TAG = FC_2115_Registration.class.getSimpleName();

    private WinUserManager mUserMgr;

    /**
     * Set to this in onCreate; it serves as the Context for dialogs, intents, protocols and
     * navigation, including inside the anonymous listeners.
     */
    private Activity mContext;

    //加载进度框
    private ProgressDialog mRegProgressDialog;

    private EditText mEtPhoneNum;
    private Button mBtnActiveUser;
    private Button mBtnGetVerifyCode;
    private EditText mEtVerifyCode;
    private EditText mEtInviter;

    private TextView mActiveResult;
    private ImageView mActiveResultIcon;
    private ProgressBar mActiveResultProgress;

    private TextView mGetVerifyCodeResult;
    private ImageView mGetVerifyCodeIcon;
    private ProgressBar mGetVerifyCodeProgress;
    private TextView mTvInviter;
    private TextView mTvInviterResult;

    //请求结果处理
    private RegisterHandler mRegHandler;

    /**
     * Listener objects are kept in fields so that each request reuses one instance; each maps a
     * Response to one RegisterHandler message type.
     */
    private LoginListener mLoginListener;
    private ObtainSMSCodeListener mObtainSMSCodeListener;
    private AcitvateCounterUserListener mAcitvateCounterUserListener;

    // 手机号码
    private String mPhoneNumber;

    //页面编号，父页面编号
    private String mFcCode;
    private String mPFcCode;

    /**
     * Bundle key under which mPhoneNumber survives activity recreation.
     */
    private static final String USER_MOBILE = "user_mobile";
    /**
     * Read from the launching intent (false if absent) and passed unchanged to the member-info
     * page after a successful login.
     */
    private boolean mInitLogin;
    public static final String INIT_LOGIN = "init_login";

    /*
     * 判断验证码是否获取成功
     */

    private boolean mGetVerifyCodeSuccess;

    // handler messages
    private static final int ACTION_ACTIVATE = 2;
    /**
     * Message codes for RegisterHandler. For ACTION_GET_VCODE, ACTION_ACTIVATE and ACTION_LOGIN,
     * arg1 is the Response error code and obj is the request tag. ACTION_ENABLE_GET_VERIFY_CODE
     * has no payload and is only sent delayed.
     */
    private static final int ACTION_LOGIN = 3;
    private static final int ACTION_GET_VCODE = 1;
    private static final int ACTION_ENABLE_GET_VERIFY_CODE = 4;

    /**
     * Builds the form, reads the parent page code and init-login flag from the intent, and wires
     * both buttons. Keyboards are hidden before each request starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wincrm_acvt_mmbr_fc_2115_register_layout);

        mUserMgr = WinUserManager.getUserManager(this);
        mLoginListener = new LoginListener();
        // Created here on the UI thread with no explicit Looper, so it binds to that thread's
        // looper and the listener callbacks end up running view updates there.
        mRegHandler = new RegisterHandler();
        mGetVerifyCodeSuccess = false;
        mContext = this;

        mFcCode = "FC_2115";
        final Intent intent = getIntent();
        if (intent != null) {
            mPFcCode = intent.getStringExtra("pfc");
            mInitLogin = intent.getBooleanExtra(INIT_LOGIN, false);
        }

        setPageInfo(mFcCode, null, mPFcCode);

        setPageDesp(getString(R.string.login_btv_register));

        initTitleBar();

        this.mObtainSMSCodeListener = new ObtainSMSCodeListener();
        this.mAcitvateCounterUserListener = new AcitvateCounterUserListener();
        this.mLoginListener = new LoginListener();

        mActiveResult = (TextView) findViewById(R.id.activate_result_txt);
        mActiveResultIcon = (ImageView) findViewById(R.id.activate_result_icon);
        mActiveResultProgress = (ProgressBar) findViewById(R.id.activate_result_progress);
        mGetVerifyCodeResult = (TextView) findViewById(R.id.get_activate_code_result_txt);
        mGetVerifyCodeIcon = (ImageView) findViewById(R.id.get_activate_code_result_icon);
        mGetVerifyCodeProgress = (ProgressBar) findViewById(R.id.get_activate_code_result_progress);
        mBtnGetVerifyCode = (Button) findViewById(R.id.get_activate_code);
        mBtnGetVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                UtilsInputMethod.hideInputMethod(mContext);
                onBeginGetVerifyCode();
            }
        });
        mEtPhoneNum = (EditText) findViewById(R.id.input_mobile_number);
        mEtPhoneNum.setTextColor(Color.rgb(0xC2, 0xC2, 0xC2));
        mBtnActiveUser = (Button) findViewById(R.id.do_register);
        mBtnActiveUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                UtilsInputMethod.hideInputMethod(mContext);
                onBeginActivate();
            }
        });

        // Activation needs a phone number accepted for a code request, so the button stays off
        // until onEndGetVerifyCode succeeds or onRestoreInstanceState finds a saved number.
        mBtnActiveUser.setEnabled(false);

        mEtVerifyCode = (EditText) findViewById(R.id.input_activate_code);
        mEtVerifyCode.setTextColor(Color.rgb(0xC2, 0xC2, 0xC2));

        initTextViewForUserAgreement();

        mEtInviter = (EditText) findViewById(R.id.input_friend_phone);
        mTvInviter = (TextView) findViewById(R.id.friend_title);
        mTvInviterResult = (TextView) findViewById(R.id.friend_phone_result_txt);


        // The inviter field and its labels are made visible only for this project; onBeginActivate
        // reads and validates the inviter only under the same check.
        if (Project.isPfizerVaccin()) {
            mEtInviter.setVisibility(View.VISIBLE);
            mTvInviter.setVisibility(View.VISIBLE);
            mTvInviterResult.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(USER_MOBILE, mPhoneNumber);
    }

    /**
     * Runs after onCreate, so the views already exist. A non-null saved number means a code
     * request had been started and had not failed, which is why the register button is re-enabled.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mPhoneNumber = savedInstanceState.getString(USER_MOBILE);
        if (mPhoneNumber != null) {
            mEtPhoneNum.setText(mPhoneNumber);
            this.mBtnActiveUser.setEnabled(true);
        }
    }

    /**
     * Only characters 27 to 32 of the user_agreement string are clickable (setSpan end index 33 is
     * exclusive). The resource text must therefore be at least 33 characters long, or setSpan
     * throws IndexOutOfBoundsException.
     */
    private void initTextViewForUserAgreement() {

        TextView userAgree = (TextView) findViewById(R.id.user_agreement);
        userAgree.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        TextView protectInfo = (TextView) findViewById(R.id.protect_your_info);
        protectInfo.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        final String str = mContext.getString(R.string.user_agreement);
        SpannableString spStr = new SpannableString(str);
        spStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View arg0) {
                 // If no web-view activity class is available, the click does nothing.
                 Class<?> cls = WinCordovaHelper.getWebViewLocalActivity();
                    if (null != cls) {
                        final Intent intent = new Intent(mContext, cls);
                        intent.putExtra("type", "pifzer_agreement");
                        NaviEngine.doJumpForward(mContext, intent);
                    }
            }
        }, 27, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        userAgree.setLinkTextColor(Color.rgb(0x33, 0x33, 0x33));
        // Without LinkMovementMethod, the TextView would not deliver touches to the ClickableSpan.
        userAgree.setMovementMethod(LinkMovementMethod.getInstance());
        userAgree.setText(spStr);
    }

    /**
     * 
     * 登陆事件
     * 
     * @param uName
     *            用户名
     * @param pwd
     *            密码
     */
    private void onBeginLogin(String uName, String pwd) {
        // A trimmed password that already has the hash length (40 for the sha1 project, 32
        // otherwise) is sent as is; any other length is hashed first. For example, an 11-digit
        // phone number is hashed, and a null password becomes an empty string. The result comes
        // back through LoginListener as ACTION_LOGIN.
        if (pwd != null) {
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
        } else {
            pwd = "";
        }
        mUserMgr.login102(uName.trim(), pwd, mLoginListener);
    }

    /**
     * 
     * 激活用户事件
     *
     */
    private void onBeginActivate() {

        // An empty code shows an error and sends no request.
        String code = mEtVerifyCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            mActiveResultIcon.setVisibility(View.VISIBLE);
            mActiveResult.setTextColor(Color.rgb(0xff, 0x50, 0x03));
            mActiveResult.setText(getString(R.string.member_active_no_code));
        } else {
            String inviter = null;
            if (Project.isPfizerVaccin()) {
                inviter = mEtInviter.getText().toString().trim();
                // The inviter is optional: an empty value passes, while any non-empty value must
                // be exactly 6 characters long (for example, "12345" is rejected). For other
                // projects the inviter stays null.
                if (!TextUtils.isEmpty(inviter) && (inviter.length() != 6)) {
                    mTvInviterResult.setVisibility(View.VISIBLE);
                    mTvInviterResult.setTextColor(Color.rgb(0xff, 0x50, 0x03));
                    mTvInviterResult.setText(getString(R.string.mmbr_inviter_err));
                    return;
                }
            }

            mActiveResultProgress.setVisibility(View.VISIBLE);
            mActiveResultIcon.setVisibility(View.GONE);
            mActiveResult.setTextColor(Color.rgb(0x6f, 0xba, 0x46));
            mActiveResult.setText(getString(R.string.active_pd_message));

            // The password is the phone number hashed the same way onBeginLogin hashes it. An
            // 11-digit number never matches the 32 or 40 hash lengths, so the login that follows
            // activation hashes it again and produces the same value.
            String userpwd;

            //激活用户

            if (Project.isAiyingshi()) {
                userpwd = WinProtocolBase.sha1String(mPhoneNumber);
            } else {
                userpwd = WinProtocolBase.hashString(mPhoneNumber);
            }
            // Uses mPhoneNumber, the number accepted for the code request, rather than the current
            // text box. Editing the phone field after requesting a code therefore does not change
            // the account being activated.
            mUserMgr.activeBy122(mPhoneNumber, code, null, userpwd, null, inviter, mAcitvateCounterUserListener);
        }

    }

    /**
     * 
     * 获取激活码事件
     *
     */
    private void onBeginGetVerifyCode() {
        // An empty number and a number rejected by the phone matcher each show their own error and
        // send no request.
        String phoneNum = mEtPhoneNum.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            mGetVerifyCodeIcon.setVisibility(View.VISIBLE);
            mGetVerifyCodeResult.setTextColor(Color.rgb(0xff, 0x50, 0x03));
            mGetVerifyCodeResult.setText(getString(R.string.member_active_no_phone));
        } else if (!UtilsUserAccountMatcher.isPhoneNum(phoneNum)) {
            mGetVerifyCodeIcon.setVisibility(View.VISIBLE);
            mGetVerifyCodeResult.setTextColor(Color.rgb(0xff, 0x50, 0x03));
            mGetVerifyCodeResult.setText(getString(R.string.member_active_novalid_phone));
        } else {

            // The button is disabled for as long as a request is in flight, so repeated taps
            // cannot send duplicate requests. It is enabled again on failure or when the 30-second
            // timer fires.
            mBtnGetVerifyCode.setEnabled(false);
            mGetVerifyCodeResult.setTextColor(Color.rgb(0x6f, 0xba, 0x46));
            mGetVerifyCodeResult.setText(getText(R.string.forget_pwd_wait_verifycode));
            mGetVerifyCodeIcon.setVisibility(View.GONE);
            mGetVerifyCodeProgress.setVisibility(View.VISIBLE);

            // The number is recorded before the reply arrives; onEndGetVerifyCode clears it if the
            // request fails.
            mPhoneNumber = phoneNum;

            WinProtocolBase p = null;

            // The six listed projects use WinProtocol113; every other project falls through to
            // WinProtocol110.
            if (Project.isDihonet()) {
                p = new WinProtocol113(mContext, phoneNum);
            } else if (Project.isStudentunion()) {
                p = new WinProtocol113(mContext, phoneNum);
            } else if (Project.isLoreadBA()) {
                p = new WinProtocol113(mContext, phoneNum);
            } else if (Project.isAiyingshi()) {
                p = new WinProtocol113(mContext, phoneNum);
            } else if (Project.isNestleBaby()) {
                p = new WinProtocol113(mContext, phoneNum);
            } else if (Project.isMaybellineba()) {
                p = new WinProtocol113(mContext, phoneNum);
            } else {
                p = new WinProtocol110(mContext, phoneNum);
            }
            mUserMgr.acquireCounterActivateSMSCode(p, mObtainSMSCodeListener);
        }
    }

    /**
     * Dropping all queued messages includes the delayed re-enable message, so the handler does not
     * touch views after the activity is gone.
     */
    @Override
    public void onDestroy() {
        mRegHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 
     * 初始化头部按钮
     *
     */
    private void initTitleBar() {

        // The title-bar back arrow goes through onBack, the same path as the hardware back key.
        final TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        titleBarView.setBackTitle("");
        titleBarView.setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBack();
            }

        });
        titleBarView.setBackBtnVisiable(View.VISIBLE);
        titleBarView.setTitle(getString(R.string.member_active_user));
    }

    /**
     * The screen is left only after the user confirms. OK performs an anonymous login and then
     * navigates back; cancelling keeps the user on the form.
     */
    private void onBack() {
        final WinDialogHelper.WinConfirmDialogParam wdp = new WinDialogHelper.WinConfirmDialogParam();
        wdp.msgTxt = getString(R.string.quit_app);
        wdp.onOK = new Runnable() {
            @Override
            public void run() {
                Anonymous user = new Anonymous(mContext, null);
                user.anonymousLogin();
                NaviEngine.doJumpBack(mContext);
            }
        };
        WinDialogHelper.showConfirmDialog(mContext, wdp);

    }

    /**
     * 
     * 激活码获取完成
     * 
     * @param err
     *            错误码
     * @param msg
     *            消息
     */
    private void onEndGetVerifyCode(int err, String msg) {
        // Error code 0 means the code was sent. Any other code discards the phone number, disables
        // activation and lets the user request again.
        try {
            if (mRegProgressDialog != null && mRegProgressDialog.isShowing()) {
                mRegProgressDialog.cancel();
            }
            switch (err) {

                case 0: {
                    mGetVerifyCodeSuccess = true;
                    mBtnActiveUser.setEnabled(true);
                    mGetVerifyCodeProgress.setVisibility(View.GONE);
                    mGetVerifyCodeIcon.setVisibility(View.GONE);
                    mGetVerifyCodeResult.setTextColor(Color.rgb(0x6f, 0xba, 0x46));
                    mGetVerifyCodeResult.setText(R.string.active_get_smscode_success);
                    // After a success, the get-code button stays off for a cooldown instead of
                    // being re-enabled immediately.
                    disableGetActiveCodeBtnFor30S();
                }
                    break;
                default: {
                    mPhoneNumber = null;
                    mBtnActiveUser.setEnabled(false);
                    mBtnGetVerifyCode.setEnabled(true);
                    mGetVerifyCodeProgress.setVisibility(View.GONE);
                    mGetVerifyCodeIcon.setVisibility(View.VISIBLE);
                    mGetVerifyCodeResult.setTextColor(Color.rgb(0xff, 0x50, 0x03));
                    mGetVerifyCodeResult.setText(R.string.active_get_smscode_failed);
                }
                    break;
            }
        } catch (Exception e) {
            // Failures while updating views are logged and swallowed, so one bad result does not
            // crash the screen.
            WinLog.e(e);
        }
    }

    // 获取按钮失效30秒
    public void disableGetActiveCodeBtnFor30S() {
        mBtnGetVerifyCode.setEnabled(false);
        // 30000 ms is 30 seconds. The message comes back as ACTION_ENABLE_GET_VERIFY_CODE and
        // calls enableGetActiveCodeBtn.
        mRegHandler.sendEmptyMessageDelayed(ACTION_ENABLE_GET_VERIFY_CODE, 30000);
    }

    // 获取按钮激活
    public void enableGetActiveCodeBtn() {
        mBtnGetVerifyCode.setEnabled(true);
        // The button label changes to the "get again" text once the cooldown ends.
        mBtnGetVerifyCode.setText(getString(R.string.reget_register_code));
    }

    /**
     * 激活完成函数
     * 
     * @param err
     * @param msg
     */
    private void onEndActivate(int err, String msg) {
        // 0 starts a login using the phone number as both user name and raw password. -1 shows a
        // no-network toast. Any other code is turned into a message by ErrorInfoConstants and
        // shown in red under the register button.
        try {
            switch (err) {
                case 0:
                    // 激活用户成功

                    onBeginLogin(mPhoneNumber, mPhoneNumber);
                    break;

                case -1:
                    WinToast.show(mContext, R.string.load_acvt_no_nw);
                    break;
                default:
                    if (mRegProgressDialog != null && mRegProgressDialog.isShowing()) {
                        mRegProgressDialog.dismiss();
                    }

                    String result = ErrorInfoConstants.getErrMsg(err);

                    mActiveResultProgress.setVisibility(View.GONE);
                    mActiveResultIcon.setVisibility(View.VISIBLE);
                    mActiveResult.setTextColor(Color.rgb(0xff, 0x50, 0x03));
                    mActiveResult.setText(result);
                    break;
            }

        } catch (Exception e) {
            WinLog.e(e);
        }

    }

    //登录完成添加用户信息
    private void AddUserInfo() {
        // The next page is started with a forward-finish, so this registration screen is not left
        // on the back stack. This page's code is passed as the parent code.
        final Intent intent = new Intent(mContext, FC_2201_MemberInfo.class);

        intent.putExtra("pfc", mFcCode);
        intent.putExtra("from", 0);
        intent.putExtra(INIT_LOGIN, mInitLogin);
        NaviEngine.doJumpForwardFinish(mContext, intent);
    }

    /**
     * Turns the messages posted by the listeners back into calls on the activity. Because it runs
     * on the handler's thread, the view changes happen there.
     */
    private class RegisterHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_GET_VCODE: {
                    onEndGetVerifyCode(msg.arg1, (String) msg.obj);
                }
                    break;
                case ACTION_ACTIVATE: {
                    onEndActivate(msg.arg1, (String) msg.obj);
                }
                    break;
                case ACTION_LOGIN: {
                    if (mRegProgressDialog != null && mRegProgressDialog.isShowing()) {
                        mRegProgressDialog.cancel();
                    }
                    // The login outcome follows the same three-way split as activation: 0
                    // continues to the member-info page, -1 shows the network toast, and any other
                    // code is shown as an error text.
                    switch (msg.arg1) {
                        case 0:
                            AddUserInfo();
                            break;

                        case -1:
                            WinToast.show(mContext, R.string.load_acvt_no_nw);
                            break;
                        default:
                            if (mRegProgressDialog != null && mRegProgressDialog.isShowing()) {
                                mRegProgressDialog.dismiss();
                            }

                            String result = ErrorInfoConstants.getErrMsg(msg.arg1);

                            mActiveResultProgress.setVisibility(View.GONE);
                            mActiveResultIcon.setVisibility(View.VISIBLE);
                            mActiveResult.setTextColor(Color.rgb(0xff, 0x50, 0x03));
                            mActiveResult.setText(result);
                            break;
                    }
                }
                    break;
                case ACTION_ENABLE_GET_VERIFY_CODE:
                    enableGetActiveCodeBtn();
                    break;
            }
        }

    }

    /**
     * 激活计数用户
     * 
     *
     */
    private class AcitvateCounterUserListener implements IRequestListener {

        @Override
        public void onUserRequestResult(Response rst, String tag, Object obj) {
            // The request tag travels in obj and the error in arg1; the callback's obj argument is
            // not forwarded.
            final Message message = mRegHandler.obtainMessage(ACTION_ACTIVATE, rst.mError, 0, tag);
            mRegHandler.sendMessage(message);
        }
    }

    public class LoginListener implements IRequestListener {
        @Override
        public void onUserRequestResult(Response rst, String tag, Object obj) {
            // Login results follow the same message layout, but under ACTION_LOGIN.
            final Message message = mRegHandler.obtainMessage(ACTION_LOGIN, rst.mError, 0, tag);
            mRegHandler.sendMessage(message);
        }
    }

    /**
     * 
     * 监听验证码是否获得
     *
     */

    private class ObtainSMSCodeListener implements IRequestListener {

        @Override
        public void onUserRequestResult(Response rst, String tag, Object obj) {
            // Code-request results follow the same message layout, but under ACTION_GET_VCODE.
            final Message message = mRegHandler.obtainMessage(ACTION_GET_VCODE, rst.mError, 0, tag);
            mRegHandler.sendMessage(message);
        }
    }

    /**
     * The back key is consumed (true is returned) and sent to the confirmation dialog, so it does
     * not finish the activity directly. All other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

}
