/*
 * Registers a member from a name, a phone number and an SMS verification code, then logs that
 * member in automatically. Tapping the get-code view checks the phone, disables the view, and
 * requests an SMS through WinProtocol113 or WinProtocol110 depending on the Project flags. Each
 * server reply reaches a listener, which posts a message to RegisterHandler; the handler hides the
 * progress dialog and dispatches to onEndGetVcode, onEndRegister or onEndLogin on the main thread.
 * Registration runs activeBy122 and, on success, login102; a successful login, either here or on
 * the login screen opened from here, returns RESULT_OK and navigates back.
 */
package net.zenvotro.wincrm.frame.membermgr.sign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import net.zenvotro.component.Project;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.p1xx.WinProtocol110;
import net.zenvotro.component.protocol.p1xx.WinProtocol113;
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

public class FC_2116_Registration extends WinStatBaseActivity implements OnClickListener {

    /**
     * Message codes for RegisterHandler, numbered 1 to 4 in sequence, so each stays distinct.
     */
    private static final int ACTION_GET_VCODE = 1;
    private static final int ACTION_REGISTER = ACTION_GET_VCODE + 1;
    private static final int ACTION_ENABLE_GET_VERIFY_CODE = ACTION_REGISTER + 1;
    private static final int ACTION_END_LOGIN = ACTION_ENABLE_GET_VERIFY_CODE + 1;
    /**
     * A string resource id reused as the request code that onActivityResult matches when the login
     * screen returns.
     */
    private static final int REQUEST_CODE_LOGIN = R.string.login;

    private TitleBarView mTitleBar;
    private WinUserManager mUserMgr;
    private EditText mUnameView;
    private EditText mPhoneView;
    private EditText mVcodeView;
    /**
     * The get-code view is disabled while a request is pending and during the 30 second wait after
     * a successful send.
     */
    private View mGetVcodeBiew;

    private WinCrmProgressDialog mPrgDialog;
    /**
     * Created in onCreate before any listener can fire, since every listener posts to it.
     */
    private RegisterHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wincrm_acvt_mmbr_fc2116_layout);

        mUserMgr = WinUserManager.getUserManager(this);
        mHandler = new RegisterHandler();

        initViews();
        initTitleBar();
        setPageInfo("FC_2116", null, null, getString(R.string.mmbr_register));
    }

    private void initViews() {
        this.mTitleBar = (TitleBarView) this.findViewById(R.id.title_bar);
        this.mUnameView = (EditText) this.findViewById(R.id.acvt_mmbr_fc2116_username);
        this.mPhoneView = (EditText) this.findViewById(R.id.acvt_mmbr_fc2116_phone);
        this.mVcodeView = (EditText) this.findViewById(R.id.acvt_mmbr_fc2116_vcode);
        this.mGetVcodeBiew = this.findViewById(R.id.acvt_mmbr_fc2116_getVcode);

        this.findViewById(R.id.acvt_mmbr_fc2116_regis).setOnClickListener(this);
        this.findViewById(R.id.acvt_mmbr_fc2116_getVcode).setOnClickListener(this);
        this.findViewById(R.id.acvt_mmbr_fc2116_to_login_label).setOnClickListener(this);


        // Both required fields get a leading star.
        addStar(R.string.user_name_label, R.id.name_label);
        addStar(R.string.login_tv_emailorphone, R.id.phone_label);
    }

    /**
     * Sets the label's text to the string txtid prefixed by a star coloured
     * mmbr_default_star_color.
     */
    private void addStar(int txtid, int resid) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString tmp = new SpannableString("*");
        // The span covers only index 0 to 1, so only the star is coloured, and EXCLUSIVE_EXCLUSIVE
        // keeps the colour from spreading to appended text.
        tmp.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.mmbr_default_star_color)),
                0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(tmp);
        builder.append(getString(txtid));
        TextView tv=(TextView) findViewById(resid);
        tv.setText(builder);
    }

    private void initTitleBar() {
        mTitleBar.setBackTitle("");
        mTitleBar.setBackListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(FC_2116_Registration.this);
            }
        });
        mTitleBar.setTitle(this.getString(R.string.mmbr_register));
        mTitleBar.setRightBtnVisiable(View.INVISIBLE);
    }

    /**
     * Routes the three clickable views wired in initViews; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.acvt_mmbr_fc2116_regis) {
            doRegister();

        } else if (vid == R.id.acvt_mmbr_fc2116_getVcode) {
            doGetVcode();

        } else if (vid == R.id.acvt_mmbr_fc2116_to_login_label) {
            NaviEngine.doJumpToLogin(this, REQUEST_CODE_LOGIN);
        }
    }

    /**
     * Does nothing but show a toast when the trimmed phone fails isPhoneNum, so the view stays
     * enabled for a retry.
     */
    private void doGetVcode() {
        String phone = this.mPhoneView.getEditableText().toString().trim();
        if (!UtilsUserAccountMatcher.isPhoneNum(phone)) {
            WinToast.show(FC_2116_Registration.this, R.string.member_active_novalid_phone);
        } else {
            // Disabled before the request so repeated taps cannot send several SMS requests;
            // onEndGetVcode or the delayed message re-enables it.
            this.mGetVcodeBiew.setEnabled(false);
            showPrgDialog(R.string.forget_pwd_wait_verifycode);
            WinProtocolBase protocol = null;
            // These six project flags select WinProtocol113; every other project uses
            // WinProtocol110, and both take the same phone.
            if (Project.isDihonet() || Project.isStudentunion()
                    || Project.isLoreadBA() || Project.isAiyingshi()
                    || Project.isNestleBaby() || Project.isMaybellineba()) {
                protocol = new WinProtocol113(this, phone);
            } else {
                protocol = new WinProtocol110(this, phone);
            }
            this.mUserMgr.acquireCounterActivateSMSCode(protocol, mGetVcodeListener);
        }
    }

    /**
     * Checks name, then phone, then code, stopping at the first failure with its own toast, so
     * only one message shows at a time.
     */
    private void doRegister() {
        String name = this.mUnameView.getEditableText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            WinToast.show(FC_2116_Registration.this, R.string.member_hint_name);
        } else {
            String phone = this.mPhoneView.getEditableText().toString().trim();
            if(!UtilsUserAccountMatcher.isPhoneNum(phone)) {
                WinToast.show(FC_2116_Registration.this, R.string.member_active_novalid_phone);
            } else {
                // Unlike name and phone, the code is not trimmed, so a code made only of spaces
                // passes the empty check.
                String vcode = this.mVcodeView.getEditableText().toString();
                if (TextUtils.isEmpty(vcode)) {
                    WinToast.show(FC_2116_Registration.this, R.string.activate_tv_input_vcode_hint);
                } else {
                    showPrgDialog(R.string.active_pd_message);
                    String pwd;

                    // The password value is derived from the trimmed name: sha1String for the
                    // Aiyingshi project, hashString for all others.
                    if (Project.isAiyingshi()) {
                        pwd = WinProtocolBase.sha1String(name);
                    } else {
                        pwd = WinProtocolBase.hashString(name);
                    }

                    // The null arguments are passed through unchanged; the reply arrives in
                    // mActiveListener.
                    this.mUserMgr.activeBy122(phone, vcode, null, pwd, name, null, mActiveListener);
                }
            }
        }
    }

    /**
     * Called on the main thread after the handler has hidden the dialog; on success it reopens the
     * dialog with the login message before logging in.
     */
    private void onEndRegister(int errorCode, String msg) {
        if (errorCode == 0) {
            showPrgDialog(R.string.login_pd_message);
            String phone = this.mPhoneView.getEditableText().toString().trim();
            // The password is derived again from the name field, not from the value computed in
            // doRegister.
            String pwd = this.mUnameView.getEditableText().toString().trim();
            if (Project.isAiyingshi()) {
                // A value already 40 characters long is sent unchanged, anything else is run
                // through sha1String; for example a 5-character name is hashed, while a
                // 40-character one is not. The other branch applies the same rule with 32 and
                // hashString.
                if (pwd.length() != 40) {
                    pwd = WinProtocolBase.sha1String(pwd);
                }
            } else {
                if (pwd.length() != 32) {
                    pwd = WinProtocolBase.hashString(pwd);
                }
            }
            this.mUserMgr.login102(phone, pwd, mLoginListener);
        } else {
            WinToast.show(FC_2116_Registration.this, msg);
        }
    }

    private void onEndGetVcode(int errorCode, String msg) {
        if (errorCode == 0) {
            // On success the view stays disabled and a delayed ACTION_ENABLE_GET_VERIFY_CODE
            // message re-enables it after 30,000 ms.
            WinToast.show(FC_2116_Registration.this, R.string.active_get_smscode_success);
            //30秒后才可以再次获取验证码
            mHandler.sendEmptyMessageDelayed(ACTION_ENABLE_GET_VERIFY_CODE, 30*1000);
        } else {
            // On failure the view is re-enabled at once so the user can retry immediately.
            this.mGetVcodeBiew.setEnabled(true);
            WinToast.show(FC_2116_Registration.this, R.string.active_get_smscode_failed);
        }
    }

    private void onEndLogin(int errorCode, String msg) {
        if (errorCode == 0) {
            WinToast.show(FC_2116_Registration.this, R.string.login_success_msg);
            setResult(Activity.RESULT_OK);
            NaviEngine.doJumpBack(FC_2116_Registration.this);
        } else if (errorCode == 102100) {
            WinToast.show(FC_2116_Registration.this,
                    ErrorInfoConstants.getErrMsg(errorCode));
        } else {
            WinToast.show(FC_2116_Registration.this, msg);
        }
    }

    /**
     * Runs on the thread that created it in onCreate; every message first dismisses the progress
     * dialog, including the delayed re-enable message.
     */
    @SuppressLint("HandlerLeak")
    private class RegisterHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            hidePrgDialog();
            switch(msg.what) {
                case ACTION_REGISTER:
                    // arg1 holds the reply's error code and obj holds the requestId string, which
                    // becomes the msg argument.
                    FC_2116_Registration.this.onEndRegister(msg.arg1, (String) msg.obj);
                    break;
                case ACTION_GET_VCODE:
                    FC_2116_Registration.this.onEndGetVcode(msg.arg1, (String) msg.obj);
                    break;
                case ACTION_ENABLE_GET_VERIFY_CODE:
                    FC_2116_Registration.this.mGetVcodeBiew.setEnabled(true);
                    break;
                case ACTION_END_LOGIN:
                    FC_2116_Registration.this.onEndLogin(msg.arg1, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Reply listener for activeBy122; it only posts, leaving the UI work to the handler.
     */
    private IRequestListener mActiveListener = new IRequestListener() {
        @Override
        public void onUserRequestResult(Response result, String requestId, Object passthroughObj) {
            // obtainMessage reuses a pooled Message carrying what, arg1, arg2 and obj in one call.
            Message msg = mHandler.obtainMessage(ACTION_REGISTER, result.mError, 0, requestId);
            mHandler.sendMessage(msg);
        }
    };

    private IRequestListener mGetVcodeListener = new IRequestListener() {
        @Override
        public void onUserRequestResult(Response result, String requestId, Object passthroughObj) {
            Message msg = mHandler.obtainMessage(ACTION_GET_VCODE, result.mError, 0, requestId);
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Reply listener for login102; unlike the other two, it posts its message from inside a
     * ForeTask.
     */
    private IRequestListener mLoginListener = new IRequestListener() {
        @Override
        public void onUserRequestResult(Response result, String  requestId, Object passthroughObj) {
            // result and requestId are read inside onFore, which works because the parameters are
            // effectively final.
            new ForeTask() {
                @Override
                public void onFore() {
                    Message msg = mHandler.obtainMessage(ACTION_END_LOGIN, result.mError, 0, requestId);
                    mHandler.sendMessage(msg);
                }
            }.start();
        }
    };

    /**
     * The dialog is created once and reused; it cannot be cancelled by back or an outside touch,
     * so only hidePrgDialog closes it.
     */
    private void showPrgDialog(int msg) {
        if (this.mPrgDialog == null) {
            this.mPrgDialog = new WinCrmProgressDialog(FC_2116_Registration.this);
            this.mPrgDialog.setCancelable(false);
            this.mPrgDialog.setCanceledOnTouchOutside(false);
        }
        // The message is updated even when the dialog is already showing, which is how
        // onEndRegister switches the text to the login message.
        this.mPrgDialog.setMessage(msg);
        if (!this.mPrgDialog.isShowing()) {
            this.mPrgDialog.show();
        }
    }

    /**
     * Safe to call before any dialog exists or when it is already hidden.
     */
    private void hidePrgDialog() {
        if(this.mPrgDialog != null && this.mPrgDialog.isShowing()) {
            this.mPrgDialog.dismiss();
        }
    }

    /**
     * When the login screen opened by the login label returns RESULT_OK, that result is passed on
     * and this screen closes too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_LOGIN) {
                setResult(Activity.RESULT_OK);
                NaviEngine.doJumpBack(this);
            }
        }
    }

}
