/*
 * A password-change screen for the signed-in user. The modify button runs onBeginModify, which
 * checks the three input fields. Depending on the project it either sends a WinProtocol149
 * pre-check first or goes straight to modifyPwd. modifyPwd submits through the box proxy or
 * through WinUserManager, and both paths deliver the outcome as an ACTION_MODIFY message to
 * mModifyPwdHandler. From there onEndModify shows the result, logs out and clears stored login
 * settings, and onModifySuccess picks the project-specific screen to jump to. The weakPwd extra
 * makes back navigation offer a return to login instead of a plain jump back.
 */
package net.zenvotro.wincrm.frame.membermgr.sign;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import net.zenvotro.component.Project;
import net.zenvotro.component.WinCRMConstant;
import net.zenvotro.component.common.MainTabActivity;
import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.p1xx.WinProtocol149;
import net.zenvotro.component.usermgr.IRequestListener;
import net.zenvotro.component.usermgr.UserBoxManager;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.box.protocol.BoxProtocolBase;
import net.zenvotro.winbase.config.WinBaseAppConfig;
import net.zenvotro.winbase.libadapter.winconfig.WinLibInitHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.sql.SerialMap;
import net.zenvotro.winbase.stat.WinStatBaseActivityManager;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.UtilsInputMethod;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.winbase.utils.UtilsUserAccountMatcher;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.main.StartFragmentActivity;

import org.json.JSONObject;

public class FC_2160_ModifyPassword extends ResourceDownloaderBaseActivity {

    private static final String TAG = FC_2160_ModifyPassword.class.getSimpleName();

    /**
     * Shared-preference keys that onModifySuccess resets for some projects, so the saved account,
     * password and remember flag no longer hold the old credentials.
     */
    public static final String ACCOUNT = "account";
    public static final String PWD = "password";
    public static final String REMMBER_PWD_TAG = "remmber_pwd_tag";

    /**
     * start activity request code
     */
    public final static int START_ACTIVITY_DIALOG_REQ_CODE = 1;

    /**
     * Message.what value for a finished modify request; ModifyPwdHanlder routes only this value,
     * and any other value is dropped.
     */
    private static final int ACTION_MODIFY = 1;

    /**
     * Request code for the login screen started from onResume; onActivityResult leaves this screen
     * when that login does not return RESULT_OK.
     */
    private static final int RESULT_LOGIN = 2;

    /**
     * Created in onCreate without an explicit Looper, so it binds to the main thread and
     * onEndModify always runs where views and dialogs may be touched.
     */
    @SuppressLint("HandlerLeak")
    private class ModifyPwdHanlder extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_MODIFY:
                    // arg1 carries the error code, where 0 means success; obj carries the message
                    // text from whichever path sent it.
                    onEndModify(msg.arg1, (String)msg.obj);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Bridges the user manager callback to the handler, so the result reaches onEndModify through
     * the same message route as the box-proxy path in modifyPwd.
     */
    private class ResetPwdPersonalInfoListener implements IRequestListener {

        @Override
        public void onUserRequestResult(Response response, String msg, Object result) {
            // The response error code becomes arg1 and the text becomes obj, so onEndModify
            // receives the same shape from every source.
            Message message = mModifyPwdHandler.obtainMessage(ACTION_MODIFY, response.mError, 0,
                    msg);
            mModifyPwdHandler.sendMessage(message);
        }
    }

    /**
     * Always this activity; it is kept typed as the base activity so that anonymous listeners and
     * callbacks can pass it to dialog and navigation helpers.
     */
    private ResourceDownloaderBaseActivity mContext;

    private Button mBtnRequestModify;
    private EditText mEdtOldPwd;
    private EditText mEdtPwd1;
    private EditText mEdtPwd2;
    /**
     * Filled with the raw field text in onBeginModify and read later by the protocol 149 callbacks
     * when they call modifyPwd, so they must be set before any request is sent.
     */
    public String oldPwd = null;
    public String newPwd = null;

    /**
     * mFcCode is fixed to "FC_2160" in onCreate and passed as the "pfc" extra to login; mPFcCode
     * is the caller's code read from the intent.
     */
    private String mFcCode;
    private String mPFcCode;

    private Handler mModifyPwdHandler;

    protected ResetPwdPersonalInfoListener mResetPwdPersonalInfoListener;

    /**
     * Defaults to true when the intent has no "isFrom393" extra. When it is false, or weakPwd is
     * set, onCreate and initView set up the page info and title bar.
     */
    private boolean isFrom393 = true;

    /**
     * True when the caller opened this screen with the "weakPwd" extra. Back navigation then asks
     * whether to return to login, and failed attempts also lead to login.
     */
    private boolean weakPwd = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Chooses the layout by project flag; every branch must still provide the view ids that
        // initView looks up.
        if (Project.isGskedp() || (Project.isLoreal())) {
            setContentView(R.layout.wincrm_acvt_mmbr_modify_pwd_layout2);
        }
        else if (Project.isEjoy365s()) {
            setContentView(R.layout.wincrm_acvt_mmbr_modify_pwd_layout3);
        }
        else if (Project.isNestleBaby()) {
            setContentView(R.layout.wincrm_acvt_mmbr_modify_pwd_layout3);
        }
        else if (Project.isColarfds()) {
            setContentView(R.layout.wincrm_acvt_mmbr_modify_pwd_layout3);

        }
        else if (Project.isWinretaildealer() || Project.isWinretailsaler()) {
            setContentView(R.layout.wincrm_acvt_mmbr_modify_pwd_layout_winretail);
        }
        else {
            // Hook for subclasses that need a different layout for the default case.
            setContentView(getLayout());
        }

        mContext = this;

        // mUserMgr is inherited; onBeginModify reads the current user from it and onResume reads
        // the login state.
        mUserMgr = WinUserManager.getUserManager(this);
        mModifyPwdHandler = new ModifyPwdHanlder();

        mResetPwdPersonalInfoListener = new ResetPwdPersonalInfoListener();

        mFcCode = "FC_2160";
        // The extras must be read before initView, because both the title bar setup and the page
        // info depend on isFrom393 and weakPwd.
        Intent intent = getIntent();
        if (intent != null) {
            this.weakPwd = intent.getBooleanExtra("weakPwd", false);
            mPFcCode = intent.getStringExtra("pfc");
            this.isFrom393 = intent.getBooleanExtra("isFrom393", true);
        }
		// Turns off resource loading and records page info for the standalone or weak-password
		// entry.
		if (!isFrom393 || weakPwd) {
            this.mNeedLoadResource = false;
	        setPageInfo(mFcCode, null, mPFcCode);
	        setPageDesp(getString(R.string.modify_title_label));
		}
        initView();
		if (!isFrom393 || weakPwd) {
			// Runs after initView with a different page code and the modify-password title, so the
			// page info ends up set twice in this case.
			setPageInfo("FC_CHANGE_PASSWORD", null, null, getString(R.string.modify_password));
		}
    }

    protected int getLayout() {
        return R.layout.wincrm_acvt_mmbr_modify_pwd_layout;
    }

    @Override
    public void updateCurrentView() {
    }

    public void initView() {
        // Every layout must contain title_bar, because onResume calls setBackBtnVisiable on it
        // unconditionally.
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		if (!isFrom393 || weakPwd) {
	        mTitleBarView.setTitle(getString(R.string.modify_password));
	        mTitleBarView.setBackListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                // In weak-password mode, confirming the dialog calls onModifySuccess(), which
	                // logs out and navigates to the project's login. Cancelling leaves the user on
	                // this screen.
	                if (weakPwd) {
	                    WinDialogHelper.WinConfirmDialogParam wdp = new WinDialogHelper.WinConfirmDialogParam();
	                    wdp.msgTxt = getString(R.string.change_back_to_login);
	                    wdp.cancelBtnTxt = getString(R.string.no_to_login);
	                    wdp.okBtnTxt = getString(R.string.yes_to_login);
	                    wdp.onOK = new Runnable() {
	                        @Override
	                        public void run() {
	                            onModifySuccess();
	                        }
	                    };
	
	                    WinDialogHelper.showConfirmDialog(mContext, wdp);
	                }
	                else {
	                    NaviEngine.doJumpBack(mContext);
	                }
	            }
	        });
		}

        mEdtOldPwd = (EditText)findViewById(R.id.modify_pwd_edv_old_pwd);
        mEdtPwd1 = (EditText)findViewById(R.id.modify_pwd_edv_pwd1);
        mEdtPwd2 = (EditText)findViewById(R.id.modify_pwd_edv_pwd2);
        mBtnRequestModify = (Button)findViewById(R.id.modify_pwd_btv_modify);
        mBtnRequestModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first so that any validation toast from onBeginModify is not
                // covered.
                UtilsInputMethod.hideInputMethod(mContext);

                WinStatUtils.AddClickEvent(mContext, "FC-2160-ResetPwd",
                        WinCRMConstant.getFCDescription("FC-2160-ResetPwd"));
                onBeginModify();
            }
        });
    }

    /**
     * Runs its checks in a fixed order, and the first failing check shows a toast and returns. For
     * example, old "abc" with an empty new field stops at the new-password toast, before the
     * confirm field is read.
     */
    private void onBeginModify() {
        if (mUserMgr.getUserInfo() == null) {
            // With no user info, only the login jump happens and no field is checked.
            NaviEngine.doJumpToLogin(mContext, -1);
        }
        else {
            // check old password
            oldPwd = mEdtOldPwd.getText().toString();
            if (TextUtils.isEmpty(oldPwd)) {
                WinToast.show(FC_2160_ModifyPassword.this, R.string.modify_pwd_et_old);
                return;
            }

            // check new password
            newPwd = mEdtPwd1.getText().toString();
            if (TextUtils.isEmpty(newPwd)) {
                WinToast.show(FC_2160_ModifyPassword.this, R.string.modify_pwd_et_new);
                return;
            }

            // An extra rule for one project, applied before the generic isPassword check, so those
            // users can see either of the two messages.
            if (Project.isGskedp()) {
                if (!UtilsUserAccountMatcher.is_7_20CharAdNum(newPwd)) {
                    WinToast.show(FC_2160_ModifyPassword.this, R.string.modify_pwd_input_check_numadchar);
                    return;
                }
            }

            if (!UtilsUserAccountMatcher.isPassword(newPwd)) {
                WinToast.show(FC_2160_ModifyPassword.this, R.string.modify_pwd_input_check);
                return;
            }

            // 新密码，旧面不支持中文
            if (Project.isWinretaildealer() || Project.isWinretailsaler()) {
                if (UtilsUserAccountMatcher.isContainChinese(newPwd)
                        || UtilsUserAccountMatcher.isContainChinese(oldPwd)) {
                    WinToast.show(FC_2160_ModifyPassword.this,
                            R.string.modify_pwd_not_contain_chinese);
                    return;
                }
            }

            // 确认密码
            String againPwd = mEdtPwd2.getText().toString();
            if (TextUtils.isEmpty(againPwd)) {
                WinToast.show(FC_2160_ModifyPassword.this, R.string.modify_pwd_et_oknew);
                return;
            }
            else if (!newPwd.equals(againPwd)) {
                WinToast.show(FC_2160_ModifyPassword.this, R.string.modify_pwd_same_check);
                mEdtPwd2.setText("");
                return;
            }

            // A two-step flow. WinProtocol149 is sent with the trimmed old and new text, and only
            // error 0 moves on to modifyPwd.
            if (Project.isLoreadBA() || Project.isLoreal()) {
                WinProtocol149 w149 = new WinProtocol149(this, mEdtOldPwd.getText().toString()
                        .trim(), mEdtPwd1.getText().toString().trim());
                w149.setCallback(new WinProtocolBase.onResultCallback() {
                    @Override
                    public void onProtocolResult(int type, Response response, String message) {
                        switch (response.mError) {
                            // The progress dialog is shown here, so onEndModify's
                            // hideProgressDialog has something to close.
                            case 0:
                                showProgressDialog(mContext,
                                        getString(R.string.modify_pwd_modify_waiting));
                                modifyPwd(oldPwd, newPwd, mResetPwdPersonalInfoListener);
                                break;

                            // The listed codes show their mapped message in a dialog, posted to
                            // the UI handler. Any other non-zero code falls to default and shows
                            // nothing.
                            case 149005:
                                UtilsThread.getUIHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                                        wdp.msgTxt = ErrorInfoConstants.getErrMsg(response.mError);
                                        WinDialogHelper.showMessageDialog(mContext, wdp);
                                    }
                                });
                                break;

                            case 149101:
                                UtilsThread.getUIHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                                        wdp.msgTxt = ErrorInfoConstants.getErrMsg(response.mError);
                                        WinDialogHelper.showMessageDialog(mContext, wdp);
                                    }
                                });
                                break;

                            case 149102:
                                UtilsThread.getUIHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                                        wdp.msgTxt = ErrorInfoConstants.getErrMsg(response.mError);
                                        WinDialogHelper.showMessageDialog(mContext, wdp);
                                    }
                                });
                                break;

                            case 149103:
                                UtilsThread.getUIHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                                        wdp.msgTxt = ErrorInfoConstants.getErrMsg(response.mError);
                                        WinDialogHelper.showMessageDialog(mContext, wdp);
                                    }
                                });
                                break;

                            case 149104:
                                UtilsThread.getUIHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                                        wdp.msgTxt = ErrorInfoConstants.getErrMsg(response.mError);
                                        WinDialogHelper.showMessageDialog(mContext, wdp);
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                    }
                });
                w149.sendRequest(true);
            }
            else if (Project.isWinretailsaler() || Project.isWinretaildealer()) {
                // Retail projects send the user's mobile number with the new password, instead of
                // the old password, in the pre-check.
                WinProtocol149 w149 = new WinProtocol149(mContext, mUserMgr.getUserInfo()
                        .getMobileNum(), mEdtPwd1.getText().toString().trim());

                w149.setCallback(new WinProtocolBase.onResultCallback() {
                    @Override
                    public void onProtocolResult(int type, Response response, String message) {
                        // Both outcomes are posted to the UI handler, so the progress dialog and
                        // the error dialog are shown on the main thread.
                        if (response.mError == 0) {
                            UtilsThread.getUIHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    showProgressDialog(mContext,
                                            getString(R.string.modify_pwd_modify_waiting));
                                    modifyPwd(oldPwd, newPwd, mResetPwdPersonalInfoListener);
                                }
                            });
                        }
                        else {
                            UtilsThread.getUIHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                                    wdp.msgTxt = ErrorInfoConstants.getErrMsg(response.mError);
                                    WinDialogHelper.showMessageDialog(mContext, wdp);
                                }
                            });
                        }
                    }
                });
                w149.sendRequest(true);
            }
            else {
                // All other projects skip the pre-check and submit the change directly.
                showProgressDialog(mContext, getString(R.string.modify_pwd_modify_waiting));
                modifyPwd(oldPwd, newPwd, mResetPwdPersonalInfoListener);
            }
        }
    }

    /**
     * Chooses the transport by WinBaseAppConfig.isBoxPrxoy(). In either case the result comes back
     * to onEndModify as an ACTION_MODIFY message.
     */
    protected void modifyPwd(String oldPwd, String newPwd,
            IRequestListener listener) {
        if (WinBaseAppConfig.isBoxPrxoy()) {
            WinUserInfo userinfo = WinUserManager.getUserManager(this).getUserInfo();
            // The box request is sent only when user info exists, because its id identifies the
            // account.
            if (null != userinfo) {
                UserBoxManager.getUserBoxManager(this).modifyPwd11107(userinfo.getId(), oldPwd,
                        newPwd, new BoxProtocolBase.IResultListener() {
                            @Override
                            public void onResult(int type, int error, String result) {
                                try {
                                    // Reads errorCode and msg from the "info" object, and
                                    // errorCode defaults to -1 when absent. For example,
                                    // {"info":{"errorCode":0,"msg":"ok"}} gives arg1 0, which is
                                    // success. A missing "info" or unparsable text lands in the
                                    // catch block as -1 with the modify_fail text.
                                    JSONObject jobj = new JSONObject(result);
                                    int serError = jobj.getJSONObject("info").optInt("errorCode",
                                            -1);
                                    String msg = jobj.getJSONObject("info").optString("msg");

                                    Message message = mModifyPwdHandler.obtainMessage(
                                            ACTION_MODIFY, serError, 0, msg);
                                    mModifyPwdHandler.sendMessage(message);
                                } catch (Exception e) {
                                    WinLog.e(e);
                                    Message message = mModifyPwdHandler.obtainMessage(
                                            ACTION_MODIFY, -1, 0,
                                                    getString(R.string.modify_pwd_modify_fail));
                                    mModifyPwdHandler.sendMessage(message);
                                }
                            }
                        });
            }
        }
        else {
            String oldp = null;
            String newp = null;
            // Encodes the passwords per project: sha1String for one, plain text for two,
            // hashString for the rest. Both passwords always get the same encoding.
            if (Project.isAiyingshi()) {
                oldp = WinProtocolBase.sha1String(oldPwd);
                newp = WinProtocolBase.sha1String(newPwd);
            }
            else if (Project.isRfdsMedical() || (Project.isColarfds())) {
                oldp = oldPwd;
                newp = newPwd;
            }
            else {
                oldp = WinProtocolBase.hashString(oldPwd);
                newp = WinProtocolBase.hashString(newPwd);
            }

            mUserMgr.modifyPassword(oldp, newp, mResetPwdPersonalInfoListener);
        }
    }

    /**
     * The default entry point logs out before navigating. It is used by the weak-password back
     * dialog and by the weak-password failure path.
     */
    protected void onModifySuccess() {
        onModifySuccess(true);
    }

    /**
     * onEndModify passes false because it has already logged out and broadcast MSG_LOGOUT, so this
     * avoids repeating both.
     */
    protected void onModifySuccess(boolean isNeedLogout) {
        if (isNeedLogout) {
            WinUserManager.getUserManager(this).logout(this);
            // A local broadcast only, so only receivers in this app registered for "MSG_LOGOUT"
            // get it.
            Intent intent = new Intent("MSG_LOGOUT");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        if (Project.isNestleBaby()) {
            Intent i = new Intent(mContext, FC_2139_Login_FragmentActivity.class);
            // exitAPP runs before the login jump, so the new login screen is started from this
            // context after the tracked activities are told to exit.
            WinStatBaseActivityManager.exitAPP();
            NaviEngine.doJumpForward(mContext, i);
        }
        else if (Project.isEjoy365s()) {
            // Opens the main tab first and then login on top of it, so after login the main tab is
            // underneath.
            Intent main = new Intent(this, MainTabActivity.getMainTabActivity().getClass());
            NaviEngine.doJumpForward(this, main);

            Intent i = new Intent(this, FC_2139_Login_FragmentActivity.class);
            NaviEngine.doJumpForward(this, i);
        }
        else if (Project.isAiyingshi()) {
            NaviEngine.doJumpToLogin(mContext, -1);
        }
        else if (Project.isWinretailsaler() || Project.isWinretaildealer()) {
            // Clears tracked activities, then restarts from StartFragmentActivity with CLEAR_TOP
            // and finishes this screen.
            WinStatBaseActivityManager.exitAPP();

            final Intent i = new Intent(mContext, StartFragmentActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NaviEngine.doJumpForwardFinish(mContext, i);
        }
        else if (Project.isRfdsPatient() || Project.isRfdsMedical()) {

            // Resets the remember flag and blanks the stored account and password before showing
            // the login activity.
            WinBaseShared.setShared(this, REMMBER_PWD_TAG, false);
            WinBaseShared.setShared(this, ACCOUNT, "");
            WinBaseShared.setShared(this, PWD, "");

            Intent i = new Intent(this, FC_File_Distribute_LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NaviEngine.doJumpForwardFinish(this, i);
        }
        else if (Project.isColarfds()) {

            // The current account is read before ACCOUNT is blanked, because it is the key of its
            // own entry in the "winbase_shared_account" store. Reading it afterwards would give ""
            // and leave that entry in place.
            String curAccount = WinBaseShared.getShared(this, ACCOUNT);
            WinBaseShared.setShared(this, curAccount, "", "winbase_shared_account");
            WinBaseShared.setShared(this, ACCOUNT, "");
            WinBaseShared.setShared(this, PWD, "");

            Intent i = WinLibInitHelper.getLoginIntent(this, null);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NaviEngine.doJumpForwardFinish(this, i);

        }
        else if (Project.isRfdszytiga()) {
            WinBaseShared.setShared(this, REMMBER_PWD_TAG, false);
            WinBaseShared.setShared(this, ACCOUNT, "");
            WinBaseShared.setShared(this, PWD, "");

            Intent i = WinLibInitHelper.getLoginIntent(this, null);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NaviEngine.doJumpForwardFinish(this, i);
        }
        else if (Project.isGskedp()) {

            Intent i = null;
            try {
                // The login class is loaded by name at run time. If it is absent, the exception is
                // only logged and no navigation happens.
                i = new Intent(this, Class
                        .forName("com.gsk.gskedp.net.zenvotro.wincrm.frame.membermgr.sign.FC_2138_GskLoginActivity"));
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NaviEngine.doJumpForwardFinish(this, i);
            } catch (ClassNotFoundException e) {
                WinLog.e(e);
            }
        }
        else {
            // Default projects return by jumping back from the main tab activity rather than from
            // this screen.
            NaviEngine.doJumpBack(MainTabActivity.getMainTabActivity());
        }
    }

    /**
     * Runs on the main thread through the handler. On success it shows the dialog, then
     * immediately logs out, broadcasts MSG_LOGOUT and removes pwd, reg_pwd and auto_login from the
     * "login"/"settings" map. Navigation waits until OK is pressed.
     */
    private void onEndModify(int errCode, String msg) {
        try {
            // The dialog is hidden first, so it also closes on the failure path.
            hideProgressDialog();

            if (errCode == 0) {
                String s = null;
                if (Project.isDihonet()) {
                    s = getString(R.string.modify_pwd_modify_success2);
                }
                else {
                    s = getString(R.string.modify_pwd_modify_success);
                }

                final WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                wdp.msgTxt = s;
                // Passes false, because the logout and broadcast just below have already happened
                // by the time OK is pressed.
                wdp.onOK = new Runnable() {
                    @Override
                    public void run() {
                        onModifySuccess(false);
                    }
                };
                WinDialogHelper.showMessageDialog(mContext, wdp);
                WinUserManager.getUserManager(this).logout(this);

                Intent intent = new Intent("MSG_LOGOUT");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                SerialMap map = new SerialMap(this, "login", "settings");
                map.remove("pwd");
                map.remove("reg_pwd");
                map.remove("auto_login");
                // Closed right after the removals, since the map is opened per use.
                map.close();

            }
            else {
                // The error text comes from ErrorInfoConstants by code, so the msg argument is not
                // shown to the user.
                String s = "" + ErrorInfoConstants.getErrMsg(errCode);
                final WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                wdp.msgTxt = s;
                wdp.onOK = new Runnable() {
                    @Override
                    public void run() {
                    	// In weak-password mode a failure still leads to logout and login.
                    	// Otherwise all three fields are cleared for a fresh attempt.
                    	if (weakPwd) {
                    		onModifySuccess();
                    	} else {
                        mEdtOldPwd.setText("");
                        mEdtPwd1.setText("");
                        mEdtPwd2.setText("");
                    	}
                    }
                };
                WinDialogHelper.showMessageDialog(mContext, wdp);
            }

        } catch (Exception e) {
            WinLog.e(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Forces the back button visible on every resume, regardless of the chosen layout.
        mTitleBarView.setBackBtnVisiable(View.VISIBLE);

        // Projects not in this list require a login. When no one is logged in, login is started
        // for a result, with this screen's code as "pfc".
        if (!mUserMgr.isLogin() && !Project.isEjoy365s() && !Project.isNestleBaby()
                && !Project.isRfdsMedical() && !Project.isRfdsPatient() && !Project.isColarfds()
                && !Project.isWinretaildealer() && !Project.isWinretailsaler()
                && !Project.isDihonet()) {
            Intent intent = new Intent(this, FC_2132_Login.class);
            intent.putExtra("pfc", mFcCode);
            NaviEngine.doJumpForwardWithResult(this, intent, RESULT_LOGIN, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a non-OK result from the login request leaves the screen; a successful login keeps
        // the user here to change the password.
        if (requestCode == RESULT_LOGIN && resultCode != RESULT_OK) {
            NaviEngine.doJumpBack(mContext);
        }
    }

    @Override
    protected void onResourceDownloadSuccess() {
        hideProgressDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (weakPwd) {
                WinDialogHelper.WinConfirmDialogParam wdp = new WinDialogHelper.WinConfirmDialogParam();
                wdp.msgTxt = getString(R.string.change_back_to_login);
                wdp.cancelBtnTxt = getString(R.string.no_to_login);
                wdp.okBtnTxt = getString(R.string.yes_to_login);
                wdp.onOK = new Runnable() {
                    @Override
                    public void run() {
                        onModifySuccess();
                    }
                };

                WinDialogHelper.showConfirmDialog(mContext, wdp);
            }
            else {
                NaviEngine.doJumpBack(mContext);
            }
        }
        return false;
    }
}
