/*
 * Runs the member activation screen, where the user enters a phone number, an SMS verification
 * code and a password twice. One text watcher re-checks every field after each edit and turns the
 * get-code and activate buttons on or off. Requesting a code passes a protocol object to
 * WinUserManager, and activating sends the hashed password through activeBy122. Both request
 * listeners post their result to one Handler, keyed by an action code, and it calls the matching
 * onEnd method, which dismisses the shared progress dialog and shows the outcome. The activity
 * result stays RESULT_CANCELED unless the user confirms the success dialog.
 */
package net.zenvotro.wincrm.frame.membermgr.sign;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.zenvotro.component.Project;
import net.zenvotro.component.WinCRMConstant;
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
import net.zenvotro.winbase.utils.UtilsConfigProperties;
import net.zenvotro.winbase.utils.UtilsInputMethod;
import net.zenvotro.winbase.utils.UtilsUserAccountMatcher;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

/**
 * 激活会员
 */
public class FC_2121_ActivateUser extends WinStatBaseActivity {
    private static final String TAG = FC_2121_ActivateUser.class.getSimpleName();

    /**
     * Intent extra key for the entry route, read in onCreate and compared with the FLAG_ values.
     */
    public static final String EXTRA_FLAG = "flag";

    /**
     * Intent extra key for a phone number that, when present, is pre-filled into the phone field.
     */
    public static final String EXTRA_PHONENUMBER = "phonenumber";

    /**
     * With either flag value the get-code button is hidden; a missing extra reads as -1 and leaves
     * it visible.
     */
    public static final int FLAG_FROM_SMS = 0; // 激活入口为本短信识别

    public static final int FLAG_FROM_NETWORK = 1; // 激活入口为网络识别

    /**
     * Message.what codes that ActivateHanlder uses to route each listener result to its onEnd
     * method.
     */
    private static final int ACTION_GET_VCODE = 1;

    private static final int ACTION_ACTIVATE = 2;

    /**
     * Both listeners are created once in onCreate and reused for every request.
     */
    private ObtainSMSCodeListener mObtainSMSCodeListener;

    private AcitvateCounterUserListener mAcitvateCounterUserListener;

    private Activity mContext;

    private Handler mActivateHandler;

    private EditText mEdtPhoneNumber;

    private EditText mEdtVerifyCode;

    private EditText mEditPwd;

    private EditText mEditPwdagain;

    private TextView mTvPhoneNumber;

    private TextView mTvcode;

    private TextView mTvPwd;

    private TextView mTvPwdagain;

    private Button mBtnRequestVerifyCode;

    private Button mBtnRequestActivate;

    private WinUserManager mUserMgr;

    private ImageView backimage2;

    /**
     * Shared by both requests; whichever onEnd method runs dismisses the dialog that is currently
     * showing.
     */
    private ProgressDialog mProgressDialog;

    private String mFcCode;

    private String mPFcCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wincrm_acvt_mmbr_fc_2121_user_layout);
        mContext = this;
        mUserMgr = WinUserManager.getUserManager(this);
        mActivateHandler = new ActivateHanlder();
        mFcCode = "FC_2121";
        Intent intent = getIntent();
        if (null != intent) {
            // Parent page code, passed to setPageInfo together with mFcCode.
            mPFcCode = intent.getStringExtra("pfc");
        }
        setPageInfo(mFcCode, null, mPFcCode);
        setPageDesp(getString(R.string.activate_tv_member_active));
        initTitleBar();
        backimage2 = (ImageView)findViewById(R.id.backimg2);
        // Only the value "0" hides the back image; an empty or any other value leaves it visible.
        String active_offline_member_flag = UtilsConfigProperties.getActiveOfflineMember();
        if (!TextUtils.isEmpty(active_offline_member_flag)) {
            if (active_offline_member_flag.equals("0")) {
                backimage2.setVisibility(View.GONE);
            }
        }
        mEdtPhoneNumber = (EditText)findViewById(R.id.activate_tv_reg_phone);
        mTvPhoneNumber = (TextView)findViewById(R.id.activate_tv_reg_phone_valid);
        // The same watcher instance is attached to all four input fields, so an edit in any one of
        // them re-validates the whole form.
        mEdtPhoneNumber.addTextChangedListener(activateTextWatcher);
        mEdtVerifyCode = (EditText)findViewById(R.id.activate_edv_vcode);
        mEdtVerifyCode.addTextChangedListener(activateTextWatcher);
        mTvcode = (TextView)findViewById(R.id.activate_tv_get_vcode);
        mBtnRequestVerifyCode = (Button)findViewById(R.id.activate_btn_get_vcode);
        mBtnRequestVerifyCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                WinStatUtils.AddClickEvent(mContext, "FC-2121-GetVerifyCode", WinCRMConstant
                        .getFCDescription("FC-2121-GetVerifyCode"));
                onBeginRequestVerifyCode();
            }
        });
        mBtnRequestVerifyCode.setEnabled(false); // 必须输入手机号码才可获取密码;
        mBtnRequestActivate = (Button)findViewById(R.id.activate_btn_active);
        mBtnRequestActivate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Activation goes ahead only while the get-code button is enabled, meaning the
                // phone number passed the watcher's last check; this holds even when that button
                // is hidden.
                if (mBtnRequestVerifyCode.isEnabled()) {
                    UtilsInputMethod.hideInputMethod(mContext);
                    WinStatUtils.AddClickEvent(mContext, "FC-2121-Active", WinCRMConstant
                            .getFCDescription("FC-2121-Active"));
                    onBeginActivate();
                }
            }
        });
        mEditPwd = (EditText)findViewById(R.id.activate_edv_pwd);
        mTvPwd = (TextView)findViewById(R.id.activate_edv_pwd_valid);
        mEditPwd.addTextChangedListener(activateTextWatcher);
        mEditPwdagain = (EditText)findViewById(R.id.activate_edv_pwd_again);
        mTvPwdagain = (TextView)findViewById(R.id.activate_edv_pwd_again_valid);
        mEditPwdagain.addTextChangedListener(activateTextWatcher);
        // Stays disabled until the watcher finds every field valid.
        mBtnRequestActivate.setEnabled(false);
        mObtainSMSCodeListener = new ObtainSMSCodeListener();
        mAcitvateCounterUserListener = new AcitvateCounterUserListener();
        int flag = FLAG_FROM_SMS;
        if (!(null == intent)) {
            flag = intent.getIntExtra(FC_2121_ActivateUser.EXTRA_FLAG, -1); // 获取从什么途径进入
        }
        String phoneNum = null;
        if (!(null == intent)) {
            phoneNum = intent.getStringExtra(FC_2121_ActivateUser.EXTRA_PHONENUMBER); // 获取手机号码
        }
        // Hiding the button only changes its visibility; its enabled state is still set by the
        // watcher and still gates the activate click.
        if (flag == FLAG_FROM_SMS || flag == FLAG_FROM_NETWORK) { // 从短信和网络激活过来的
            mBtnRequestVerifyCode.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(phoneNum)) {
            // setText fires the watcher, so a valid pre-filled number enables the get-code button
            // straight away.
            mEdtPhoneNumber.setText(phoneNum.trim());
        }
        // Default result; only the OK action of the success dialog replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
    }

    private void initTitleBar() {
        TitleBarView titleBar = (TitleBarView)findViewById(R.id.title_bar);
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(mContext);
            }
        });
        titleBar.setBackBtnVisiable(View.VISIBLE);
        titleBar.setTitle(getString(R.string.activate_tv_member_active));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void onBeginActivate() {
        // The dialog is indeterminate and not cancelable, so it blocks the screen until
        // onEndActivate dismisses it.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.active_pls_wait_active), true,
                false);
        String phone = mEdtPhoneNumber.getEditableText().toString().trim();
        String vcode = mEdtVerifyCode.getEditableText().toString().trim();
        // The password is sent only as a hash: sha1String when the Project check is true,
        // otherwise hashString.
        String pwd = mEditPwd.getEditableText().toString();
        if(Project.isAiyingshi()){
            pwd =  WinProtocolBase.sha1String(pwd);
        }else{
            pwd =  WinProtocolBase.hashString(pwd);
        }
        // The null arguments are left unset for this activation call; the result comes back
        // through mAcitvateCounterUserListener and the Handler.
        mUserMgr.activeBy122(phone, vcode, null, pwd, null, null, mAcitvateCounterUserListener);
    }

    private void onEndActivate(int errCode, String msg) {
        try {
            // This check skips the dismiss call when no dialog was created or it is already gone.
            if (null != mProgressDialog && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // An error code of 0 means success; any other code shows the server's message text
            // unchanged in a plain dialog.
            switch (errCode) {
                case 0:
                    // 成功激活
                    WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                    wdp.msgTxt = getString(R.string.active_success);
                    // RESULT_OK is set just before jumping back, so the calling screen sees
                    // success only after the user confirms the dialog.
                    wdp.onOK = new Runnable() {
                        @Override
                        public void run() {
                            mContext.setResult(RESULT_OK);
                            NaviEngine.doJumpBack(mContext);
                        }
                    };
                    WinDialogHelper.showMessageDialog(FC_2121_ActivateUser.this, wdp);
                    break;
                default:
                    wdp = new WinDialogHelper.WinMessageDialogParam();
                    wdp.msgTxt = msg;
                    WinDialogHelper.showMessageDialog(FC_2121_ActivateUser.this, wdp);
            }

        } catch (Exception e) {
            // Any exception from dismissing or showing dialogs is logged here instead of being
            // thrown out of the Handler.
            WinLog.e(e);
        }
    }

    private void onBeginRequestVerifyCode() {
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.active_pls_wait_get_smscode),
                true, false);
        
        WinProtocolBase protocol = null;
        
        // The listed project checks select WinProtocol113 and every other build uses
        // WinProtocol110; both take the trimmed phone number.
        if(Project.isDihonet() || Project.isStudentunion() || Project.isLoreadBA() ||
                Project.isAiyingshi() || Project.isNestleBaby() || Project.isMaybellineba()){
            protocol = new WinProtocol113(FC_2121_ActivateUser.this, mEdtPhoneNumber.getText().toString().trim());
        }else{
            protocol = new WinProtocol110(this, mEdtPhoneNumber.getText().toString().trim());
        }
        mUserMgr.acquireCounterActivateSMSCode(protocol, mObtainSMSCodeListener);
    }

    private void onEndRequestVerifyCode(int errCode, String msg) {
        try {
            if (null != mProgressDialog && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            String toast = null;
            // Only code 0 counts as success; any failure gets the same generic toast, and the
            // server message is ignored.
            switch (errCode) {
                case 0:
                    toast = getString(R.string.active_get_smscode_success);
                    break;
                default:
                    toast = getString(R.string.active_get_smscode_failed);
                    break;
            }
            if (toast != null) {
                WinToast.show(this, toast);
            }
        } catch (Exception e) {
            WinLog.e(e);
        }
    }

    /**
     * A single watcher instance, attached to all four fields in onCreate.
     */
    protected ActivateTextWatcher activateTextWatcher = new ActivateTextWatcher();

    private class ActivateTextWatcher implements TextWatcher {
        /**
         * 反馈变化前的字符串
         */
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * 反馈变化后的字符串
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            boolean isConsistencyTip = true;
            // 手机号码
            String counterphone = mEdtPhoneNumber.getText().toString().trim();
            if ("".equals(counterphone)) {
                mTvPhoneNumber.setText("");
                mBtnRequestVerifyCode.setEnabled(false); // 必须输入手机号码才可获取密码;
                mBtnRequestActivate.setEnabled(false);
            } else if (!UtilsUserAccountMatcher.isPhoneNum(counterphone)) {
                mTvPhoneNumber.setText(getString(R.string.active_not_valid_phone_number));
                mBtnRequestVerifyCode.setEnabled(false); // 必须输入手机号码才可获取密码;
                mBtnRequestActivate.setEnabled(false);
            } else {
                mTvPhoneNumber.setText("");
                mBtnRequestVerifyCode.setEnabled(true);
            }
            // 验证码
            String vcode = mEdtVerifyCode.getText().toString().trim();
            String pwd = mEditPwd.getText().toString().trim();
            String pwdagain = mEditPwdagain.getText().toString().trim();
            // Starting value for activate; the code and password checks below can only lower it to
            // false.
            mBtnRequestActivate.setEnabled(mBtnRequestVerifyCode.isEnabled());
            if ("".equals(vcode)) {
                mTvcode.setText("");
                mBtnRequestActivate.setEnabled(false);
            } else if (!UtilsUserAccountMatcher.isVerifyCode(vcode)) {
                mTvcode.setText(getString(R.string.active_pls_input_password));
                mBtnRequestActivate.setEnabled(false);
            } else {
                mTvcode.setText("");
                if ("".equals(pwd)) {
                    mTvPwd.setText("");
                    mBtnRequestActivate.setEnabled(false);
                } else if (!UtilsUserAccountMatcher.isPassword(pwd)) {
                    // A format error in either password clears isConsistencyTip, so the mismatch
                    // hint does not replace the format hint.
                    isConsistencyTip = false;
                    mTvPwd.setText(getString(R.string.active_not_valid_password));
                    mBtnRequestActivate.setEnabled(false);
                } else {
                    mTvPwd.setText("");
                }
                if ("".equals(pwdagain)) {
                    mTvPwdagain.setText("");
                    mBtnRequestActivate.setEnabled(false);
                } else if (!UtilsUserAccountMatcher.isPassword(pwdagain)) {
                    isConsistencyTip = false;
                    mTvPwdagain.setText(getString(R.string.active_not_valid_password));
                    mBtnRequestActivate.setEnabled(false);
                } else {
                    mTvPwdagain.setText("");
                }
                // 密码一致性判断
                if (isConsistencyTip && !"".equals(pwd) && !"".equals(pwdagain)) {
                    if (!pwd.equals(pwdagain)) {
                        mBtnRequestActivate.setEnabled(false);
                        // The mismatch hint appears only under the field that has focus, leaving
                        // the other label blank.
                        if (mEditPwd.isFocused())
                            mTvPwd.setText(getString(R.string.active_password_not_consistent));
                        if (mEditPwdagain.isFocused())
                            mTvPwdagain.setText(getString(R.string.active_password_not_consistent));
                    }
                }
            }
        }
    }

    /**
     * Packs the activation result into a message: response.mError goes in arg1 and the message
     * text in obj.
     */
    private class AcitvateCounterUserListener implements IRequestListener {
        @Override
        public void onUserRequestResult(Response response, String message, Object data) {
            // Posting through the Handler makes onEndActivate run on the thread that created it in
            // onCreate, the UI thread, whichever thread calls this listener.
            Message msg = mActivateHandler.obtainMessage(ACTION_ACTIVATE, response.mError, 0, message);
            mActivateHandler.sendMessage(msg);
        }
    }

    private class ObtainSMSCodeListener implements IRequestListener {
        @Override
        public void onUserRequestResult(Response response, String message, Object data) {
            // Same packing as the activation listener, tagged ACTION_GET_VCODE so the Handler
            // routes it to onEndRequestVerifyCode.
            Message msg = mActivateHandler.obtainMessage(ACTION_GET_VCODE, response.mError, 0, message);
            mActivateHandler.sendMessage(msg);
        }
    }

    /**
     * Created with no arguments in onCreate, so it runs on the UI thread's looper; any what value
     * other than the two action codes is ignored.
     */
    private class ActivateHanlder extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_GET_VCODE:
                    onEndRequestVerifyCode(msg.arg1, (String)msg.obj);
                    break;
                case ACTION_ACTIVATE:
                    onEndActivate(msg.arg1, (String)msg.obj);
                    break;
            }
        }
    }

}
