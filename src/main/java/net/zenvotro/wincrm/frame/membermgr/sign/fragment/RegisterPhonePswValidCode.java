/*
 * Registration screen that collects a phone number, a password typed twice, an SMS code, an
 * optional award code and an agreement checkbox. Tapping the get-code button checks the phone
 * number, starts a 30-second countdown and requests an SMS code through WinUserManager. Each
 * countdown tick runs on a Timer thread and passes the current count to mHandler, which updates
 * the button's label. Tapping register hides the keyboard and runs tryRegist, which validates the
 * fields in a fixed order, shows a blocking progress dialog, hashes the password and calls
 * register. The register callback closes the dialog and then either navigates away or reports the
 * error, and the Project flags choose the protocol, the hash and how errors are shown. mContext is
 * set in onCreate before any of this runs.
 */
package net.zenvotro.wincrm.frame.membermgr.sign.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import net.zenvotro.component.Project;
import net.zenvotro.component.WinCRMConstant;
import net.zenvotro.component.libadapter.wincordova.WinCordovaHelper;
import net.zenvotro.component.libadapter.wintimeline.WinTimeLineHelper;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.p1xx.WinProtocol110;
import net.zenvotro.component.protocol.p1xx.WinProtocol113;
import net.zenvotro.component.usermgr.IRequestListener;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.UtilsInputMethod;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.winbase.utils.UtilsUserAccountMatcher;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.WinCRMApp;

public class RegisterPhonePswValidCode extends Fragment {


    /**
     * The what code that marks countdown messages, from the TimerTask to mHandler.
     */
    protected static final int GET_VALID_CODE = 100;

    private String TAG = RegisterPhonePswValidCode.class.getSimpleName();


    private EditText mConfirmPassword;
    private Button mGatValidCode;
    private EditText mEtAwardNum;
    private CheckBox mAgreeRegist;
    private EditText mEtPhoneNum;
    private EditText mValidCode;
    private EditText mRegisterPassword;
    private TextView mAgreeTv;
    private Button mBtnRegister;

    private Activity mContext;
    private ProgressDialog mRegProgressDialog;

    private Timer timer;
    /**
     * Seconds left in the countdown. The click handler sets it to 30, and the timer thread sends
     * it and then decrements it.
     */
    private int count;
    private TimerTask timerTask;
    /**
     * A single watcher instance is shared by all four required fields. It is attached only in the
     * isEjoy365s branch of onCreateView.
     */
    private RegisterTextWatcher textWatcher = new RegisterTextWatcher();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caches the host activity. Click listeners and request callbacks use it as their Context,
        // and the register callback uses it for navigation.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        View v = inflater.inflate(R.layout.wincrm_acvt_mmbr_fc_2132_registerwithvalidcodefragment, container, false);
        mBtnRegister = (Button) v.findViewById(R.id.registerbtn);
        mBtnRegister
        .setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Logs a click statistic under the event id, with its description from
                // WinCRMConstant, before any validation runs.
                WinStatUtils.AddClickEvent(mContext,
                        "FC-2139-Registe",
                        WinCRMConstant.getFCDescription("FC-2139-Registe"));

                // The keyboard is hidden before validation, so it is down whichever check fails or
                // when the progress dialog appears.
                UtilsInputMethod.hideInputMethod(mContext);
                tryRegist();

            }
        });

        mEtPhoneNum 		 = (EditText)v.findViewById(R.id.phonenum);
        mRegisterPassword    = (EditText)v.findViewById(R.id.pwd);
        mConfirmPassword     = (EditText)v.findViewById(R.id.confirm_pwd);
        mValidCode           = (EditText)v.findViewById(R.id.validcode);

        // In this flavor the register button starts disabled. RegisterTextWatcher enables it once
        // every required field has text, while in other flavors it stays enabled and tryRegist
        // alone rejects bad input.
        if (Project.isEjoy365s()) {
            mBtnRegister.setBackgroundResource(R.drawable.wincrm_selector_bg_register_btn);
            mBtnRegister.setEnabled(false);
            mEtPhoneNum.addTextChangedListener(textWatcher);
            mRegisterPassword.addTextChangedListener(textWatcher);
            mConfirmPassword.addTextChangedListener(textWatcher);
            mValidCode.addTextChangedListener(textWatcher);
        }

        mGatValidCode        = (Button)v.findViewById(R.id.getvalidcode);
        mEtAwardNum        	 = (EditText)v.findViewById(R.id.awardcode);
        mAgreeTv   		     = (TextView)v.findViewById(R.id.user_regiseter_agree_url);

        // Wraps the agreement label in an HTML u tag so it renders underlined like a link.
        mAgreeTv.setText(Html.fromHtml("<u>" + getString(R.string.register_userinfos_agreement) + "</u>"));
        mAgreeTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = mContext.getString(R.string.register_userinfos_agreement_url);
                // This flavor replaces the default agreement URL with its own protocol page. The
                // title stays the agreement string either way.
                if (Project.isEjoy365s()) {
                    url = mContext.getString(R.string.ejoy365_register_protocal);
                }
                WinCordovaHelper.startWebContentActivity(mContext, url, getString(R.string.register_userinfos_agreement));
            }
        });

        mAgreeRegist 		 = (CheckBox) v.findViewById(R.id.agree_regist_protocol);
        // The agreement box is ticked by default, so tryRegist only blocks when the user unticks
        // it.
        mAgreeRegist.setChecked(true);

        mGatValidCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The countdown restarts at 30 on each tap, even if the phone number turns out to
                // be invalid.
                count = 30;
                String phone = mEtPhoneNum.getText().toString().trim();
                if (UtilsUserAccountMatcher.isPhoneNum(phone)){
                    // The task fires at once and then every 1000 ms. Each tick sends count and
                    // then decrements it, so the button shows (30), (29) and so on down to (1). On
                    // the 31st tick, about 30 seconds after the tap, the count is 0, and mHandler
                    // cancels the timer and restores the label.
                    timer = new Timer();
                    timerTask = new TimerTask() {
                        public void run() {
                            Message msg= Message.obtain();
                            msg.obj = count;
                            msg.what = GET_VALID_CODE;
                            mHandler.sendMessage(msg);
                            count --;
                        }
                    };
                    timer.schedule(timerTask, 0, 1000);
                    WinProtocolBase protocol = null;
                    // The listed flavors request the code with WinProtocol113 and all others use
                    // WinProtocol110. Both are built from the same trimmed phone number.
                    if (Project.isDihonet() || Project.isStudentunion()
                            || Project.isLoreadBA()
                            || Project.isAiyingshi()
                            || Project.isNestleBaby()
                            || Project.isMaybellineba()) {
                        protocol = new WinProtocol113(mContext, mEtPhoneNum.getText().toString().trim());
                    } else {
                        protocol = new WinProtocol110(mContext, mEtPhoneNum.getText().toString().trim());
                    }
                    WinUserManager.getUserManager(mContext).acquireCounterActivateSMSCode(protocol, new IRequestListener() {

                        @Override
                        public void onUserRequestResult(Response rsp, String errMsg, Object extra) {
                            // mError 0 means the SMS code was sent. Either way the user gets a
                            // message dialog, and the countdown keeps running even on failure.
                            if (rsp.mError == 0) {
                                WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                                wdp.msgTxt = getString(R.string.register_mobile_getvcode_sucess);
                                WinDialogHelper.showMessageDialog(mContext, wdp);
                            } else {
                                WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                                wdp.msgTxt = getString(R.string.register_mobile_getvcode_fail);
                                WinDialogHelper.showMessageDialog(mContext, wdp);
                            }
                        }
                    });
                } else {
                    WinToast.show(mContext, R.string.register_mobile_num_err);
                }
            }});

        if (Project.isEjoy365s()) {
            v.findViewById(R.id.tv_register_tip).setVisibility(View.VISIBLE);
        }

        return v;
    }

    /**
     * The Handler binds to the looper of the thread that constructs the fragment. The timer thread
     * therefore never touches views directly and only posts messages here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case GET_VALID_CODE:
                int mCount =(Integer)msg.obj;
                // While the count is above zero, the button shows the regain text with the seconds
                // left and cannot be clicked. At zero it stops the timer and becomes clickable
                // again.
                if (mCount > 0){
                    mGatValidCode.setText(mContext.getString(R.string.register_mobile_vcode_regain) + "(" +mCount +")");
                    mGatValidCode.setClickable(false);
                } else {
                    timer.cancel();
                    mGatValidCode.setText(mContext.getString(R.string.user_get_checkcode));
                    mGatValidCode.setClickable(true);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Each check shows a toast and returns at the first failure, in this order: phone format,
     * empty password, password rule, matching confirmation, non-empty SMS code, agreement ticked.
     * The award code is optional, so an empty poicode is sent as "".
     */
    private void tryRegist() {

        String phone = mEtPhoneNum.getText().toString().trim();

        if ( !UtilsUserAccountMatcher.isPhoneNum(phone) ) {
            WinToast.show(mContext, mContext.getString(R.string.register_mobile_num_err));
            return;
        }

        String pwd = mRegisterPassword.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            WinToast.show(mContext, mContext.getString(R.string.register_pwd_null));
            return;
        }

        // The password rule is applied to the trimmed plain text, before hashing replaces pwd
        // further down.
        if ( !UtilsUserAccountMatcher.isPassword(pwd) ) {
            WinToast.show(mContext, mContext.getString(R.string.register_pwd_least_len));
            return;
        }

        String confirmPwd = mConfirmPassword.getText().toString().trim();
        // Both passwords are trimmed before the comparison, so "abc " and "abc" count as equal.
        if ( !pwd.equals(confirmPwd) ) {
            WinToast.show(mContext, mContext.getString(R.string.register_pwd_not_cosistent));
            return;
        }

        String smscode = mValidCode.getText().toString().trim();
        if (TextUtils.isEmpty(smscode)) {
            WinToast.show(mContext, mContext.getString(R.string.smscode_err));
            return;
        }

        String poicode = mEtAwardNum.getText().toString().trim();

        if (!mAgreeRegist.isChecked()) {
            WinToast.show(mContext, mContext.getString(R.string.agree_protocol));
            return;
        }

        // The dialog is indeterminate and cannot be cancelled, so input is blocked until the
        // register callback cancels it.
        mRegProgressDialog = ProgressDialog.show(
                mContext,
                this.getResources().getText(R.string.login_pd_title),
                this.getResources().getText(R.string.reg_pd_message),
                true, false);

        if (pwd != null) {
            // Only the Aiyingshi flavor sends the password hashed with SHA-1. All others use
            // WinProtocolBase.hashString, so the server side must expect the same function.
            if (Project.isAiyingshi()) {
                pwd = WinProtocolBase.sha1String(pwd);
            } else {
                pwd = WinProtocolBase.hashString(pwd);
            }
        }

        // The second argument and the three empty strings fill register parameters this screen
        // does not collect. The SMS code and award code are passed as trimmed.
        WinUserManager.getUserManager(mContext).register(phone, null, pwd, smscode, "", "", "", poicode, new IRequestListener() {
            @Override
            public void onUserRequestResult(Response rsp, String errMsg, Object extra) {

                // Any exception thrown while handling the response is logged instead of
                // propagating from the callback. This includes an exception from getString or
                // getActivity after the fragment has detached.
                try {
                    if (mRegProgressDialog!=null && mRegProgressDialog.isShowing()) {
                        mRegProgressDialog.cancel();
                    }
                    switch (rsp.mError) {
                    case 0:
                        // Reports success to whoever started this activity. If the launching
                        // intent carried the "login finished" extra as true, a local broadcast of
                        // that action also tells listeners in the app.
                        mContext.setResult(Activity.RESULT_OK);
                        if (mContext.getIntent().getBooleanExtra("login finished", false)) {
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("login finished"));
                        }
                        getActivity().setResult(Activity.RESULT_OK);
                        // After success, navigation depends on the flavor. NestleBaby jumps
                        // forward to the role-choice activity, if there is one, and finishes this
                        // screen. Ejoy365s opens the user's web URL or shows a dialog whose OK
                        // button goes back. Every other flavor simply goes back.
                        if (Project.isNestleBaby()) {
                            Class<?> clz = WinTimeLineHelper.getChoiceRoleActivity(mContext);

                            if (clz != null) {
                                Intent intent = new Intent();
                                Intent intent1 = new Intent(mContext, clz);

                                NaviEngine.doJumpForwardFinish(mContext, intent1);
                            }
                        } else if (Project.isEjoy365s()) {
                            // 注册成功后引导用户页面
                            WinUserManager userMgr = WinUserManager.getUserManager(WinCRMApp.getApplication());
                            // The user record is read from the application-wide manager after
                            // register has succeeded. getWeburl decides between the web page and
                            // the fallback dialog.
                            WinUserInfo user = userMgr.getUserInfo();
                            String url = user.getWeburl();
                            if(!TextUtils.isEmpty(url)){
                                WinCordovaHelper.startWebContentActivity(mContext, url, getString(R.string.ejoy365_register_success));
                                NaviEngine.doJumpBack(mContext);
                            }
                            else{
                                // The fallback dialog has only a title and one positive button.
                                // Nothing leaves the screen until that button is pressed.
                                new AlertDialog.Builder(mContext)
                                        .setTitle("提示")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                NaviEngine.doJumpBack(mContext);
                                            }
                                        })
                                        .show();
                            }
                        }
                        else {
                            NaviEngine.doJumpBack(mContext);
                        }
                        break;
                    // For each listed error code, the text comes from ErrorInfoConstants by code.
                    // The default branch shows the errMsg passed to the callback instead. In the
                    // Ejoy365s flavor both kinds go to a system dialog, and elsewhere to a toast.
                    case 10303:
                        if (Project.isEjoy365s()) {
                            showregisterFailedDig(ErrorInfoConstants.getErrMsg(rsp.mError));
                        } else {
                            WinToast.show(mContext, ErrorInfoConstants.getErrMsg(rsp.mError));
                        }
                        break;
                    case 103234:
                    case 103235:
                        if (Project.isEjoy365s()) {
                            showregisterFailedDig(ErrorInfoConstants.getErrMsg(rsp.mError));
                        } else {
                            WinToast.show(mContext, ErrorInfoConstants.getErrMsg(rsp.mError));
                        }
                        break;
                    case 103213:
                        if (Project.isEjoy365s()) {
                            showregisterFailedDig(ErrorInfoConstants.getErrMsg(rsp.mError));
                        } else {
                            WinToast.show(mContext, ErrorInfoConstants.getErrMsg(rsp.mError));
                        }
                        break;
                    default:
                        if (Project.isEjoy365s()) {
                            showregisterFailedDig(errMsg);
                        } else {
                            WinToast.show(mContext, errMsg);
                        }
                        break;
                    }
                } catch (Exception e) {
                    WinLog.e(e);
                }
            }

        });
    }

    /**
     * Builds the failure dialog on the main thread, so it can be called from a request callback on
     * any thread. The view is inflated with the application context and shown through
     * showSystemDialog with that same context.
     */
    private void showregisterFailedDig(final String content) {
        UtilsThread.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                View mView = LayoutInflater.from(WinCRMApp.getApplication()).inflate(R.layout.wincrm_dlg_ejoy365s_system_layout, null);
                Button button=(Button) mView.findViewById(R.id.bt_commit);
                // An empty content leaves the layout's own tv_msg text in place. The title is
                // always set to the register-failed string.
                if (!TextUtils.isEmpty(content)) {
                    TextView tv_msg = (TextView) mView.findViewById(R.id.tv_msg);
                    tv_msg.setText(content);
                }
                TextView tv_title = (TextView) mView.findViewById(R.id.tv_title);
                tv_title.setText(mContext.getString(R.string.register_failed_msg));
                WinDialogHelper.showSystemDialog(WinCRMApp.getApplication(), mView, button);

            }
        });
    }

    /**
     * Recomputes the register button's state after any edit to any watched field, reading all four
     * fields rather than the changed Editable.
     */
    private class RegisterTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // The values are not trimmed, so a field holding only spaces counts as filled.
            // tryRegist still trims and checks each field when pressed.
            String phoneNum = mEtPhoneNum.getText().toString();
            String password = mRegisterPassword.getText().toString();
            String password2 = mConfirmPassword.getText().toString();
            String validcaode = mValidCode.getText().toString();
            // The button is enabled first and disabled again if any field is empty, so it ends up
            // enabled only when all four have text.
            mBtnRegister.setEnabled(true);
            if (TextUtils.isEmpty(phoneNum)) {
                mBtnRegister.setEnabled(false);
            } else if (TextUtils.isEmpty(password)) {
                mBtnRegister.setEnabled(false);
            } else if (TextUtils.isEmpty(password2)) {
                mBtnRegister.setEnabled(false);
            } else if (TextUtils.isEmpty(validcaode)){
                mBtnRegister.setEnabled(false);
            }
        }

        /**
         * Only afterTextChanged carries logic. The other two callbacks are left empty as the
         * interface requires.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

    }

}
