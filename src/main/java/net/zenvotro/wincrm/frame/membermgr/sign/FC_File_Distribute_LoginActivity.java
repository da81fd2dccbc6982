/*
 * Runs the login screen: it checks the typed account and password, calls the user manager's
 * enterprise login, and turns the result into a toast, a message dialog or a jump to the main tab
 * screen through a Handler. Saved account and password values fill in the fields on start and are
 * saved again after a successful login. When Project.isRfdsPatient() is true, the form is hidden
 * and, after a short delay, the screen either logs in automatically if a box is connected or
 * fetches nearby stores by location so the user can pick one. If the store fetch fails, a dialog
 * that can't be dismissed offers to quit or to resend the same request.
 */
package net.zenvotro.wincrm.frame.membermgr.sign;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.List;

import net.zenvotro.component.Project;
import net.zenvotro.component.common.BaseWinstatActivity;
import net.zenvotro.component.libadapter.baidulocation.BaiduMapHelper;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.datamodle.M385PoiItem;
import net.zenvotro.component.protocol.datamodle.M385PoiRequest;
import net.zenvotro.component.protocol.p3xx.WinProtocol385;
import net.zenvotro.component.resmgr.object.ResourceObjBase;
import net.zenvotro.component.usermgr.IRequestListener;
import net.zenvotro.component.usermgr.UserMgrUtils;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.box.BoxManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.utils.UtilsNetwork;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.WinCRMApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 * 
 */
public class FC_File_Distribute_LoginActivity extends BaseWinstatActivity implements View.OnClickListener{

    private final static String TAG = FC_File_Distribute_LoginActivity.class.getName();

    /**
     * Key of the remember-password flag in WinBaseShared; it is written on each checkbox click and
     * read in init to decide whether to fill in the fields.
     */
    public static final String REMMBER_PWD_TAG = "remmber_pwd_tag";

    /**
     * ACCOUNT and PWD are the keys saveInfos writes the typed values under, and init reads them
     * back.
     */
    public static final String ACCOUNT = "account";

    public static final String PWD = "password";

    // 登陆状态
    private static final int LOGIN_FAIL = 0;

    /**
     * Values for Message.what, sent by NomalLisener and handled by UpdateHandler; NO_SELECT_ROLE,
     * USER_EXPIRED and APP_EXPIRED share one branch.
     */
    private static final int NO_SELECT_ROLE = 1;

    private static final int NO_NETWORK = 2;

    private static final int WELCOME_USER = 3;

    private static final int CHECK_USER_ERROR = 4;

    private static final int USER_EXPIRED = 6;

    private static final int APP_EXPIRED = 7;

    /**
     * Gets login calls of two kinds: mode 0 with typed credentials, and mode 1 with null
     * credentials for the patient auto-login.
     */
    private WinUserManager mUserMgr;

    /**
     * One listener handles both typed logins and the box auto-login; the store-dialog login passes
     * null instead.
     */
    private NomalLisener mUserMgrLisener;

    /**
     * Created in init, so it is built during onCreate on the UI thread.
     */
    private UpdateHandler mUpdateHandler;

    private EditText mAcctEt;

    private EditText mPwdEt;

    private TitleBarView mTitleBar;

    private Button mLoginBt;

    private RelativeLayout mRootV;

    private CheckBox mRemmberCb;

    /**
     * Store records from the last successful request; index i matches mPois[i], so the dialog's
     * "which" finds the poiId.
     */
    private List<M385PoiItem> mPoiList;

    /**
     * mSelectDlg and mExitDlg are each built the first time they are needed and reused afterwards;
     * later builders are dropped.
     */
    private AlertDialog mSelectDlg;

    private AlertDialog mExitDlg;

    private String []mPois;

    /**
     * Kept as a field so the retry button in exitApp resends this same request with its callback;
     * it is only assigned in the path without a box.
     */
    private WinProtocol385 mWpl385;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up every view in it.
        this.setContentView(R.layout.wincrm_acvt_mmbr_fledistribute_login);

        init();
    }

    /**
     * 销毁activity,移除UI线程上的回调
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null clears every pending runnable and message on the shared UI handler, so the
        // delayed store lookup or a queued dialog doesn't run after destroy; mUpdateHandler is a
        // separate handler and is not cleared.
        UtilsThread.getUIHandler().removeCallbacksAndMessages(null);
    }

    /**
     * 初始化点获取门店
     */
    private void initSelectPoi() {
        showProgressDialog();
        // After 600 ms with a progress dialog showing, the box connection decides between the
        // store lookup and an automatic login.
        UtilsThread.getUIHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                hideProgressDialog();
                // 连接了盒子了，就不需要获取门店了
                if (!BoxManager.getInstance(FC_File_Distribute_LoginActivity.this).isConnectToBox()) {
                    Location location = BaiduMapHelper.getLocation(WinBase.getApplication());
                    // The request is built from the group name resource and the current latitude
                    // and longitude.
                    mWpl385 = new WinProtocol385(M385PoiRequest.createByLocation(getString(R.string.group_name), location.getLatitude(), location.getLongitude()));
                    mWpl385.setCallback(new WinProtocolBase.onResultCallback() {

                        @Override
                        public void onProtocolResult(int protocolType, Response response, String info) {
                            hideProgressDialog();
                            // Error 0 with a non-empty list leads to the picker; an empty or null
                            // list, a -1 (no network toast) or any other code (toast only if a
                            // message is mapped) all end in exitApp.
                            if (response.mError == 0) {
                                mPoiList = mWpl385.getResult().records;
                                if (mPoiList != null && mPoiList.size() > 0) {
                                    int size = mPoiList.size();
                                    mPois = new String[size];
                                    for (int i = 0;i < size;i++) {
                                        mPois[i] = mPoiList.get(i).address;
                                    }
                                    // The picker is shown 100 ms later, after the progress dialog
                                    // has been hidden.
                                    UtilsThread.getUIHandler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            showSelectDlg();
                                        }

                                    }, 100l);
                                } else {
                                    exitApp();
                                }
                            } else {
                                if (-1 == response.mError) {
                                    WinToast.show(FC_File_Distribute_LoginActivity.this, R.string.load_acvt_no_nw);
                                    exitApp();
                                } else {
                                    String msg = ErrorInfoConstants.getErrMsg(response.mError);
                                    if (!TextUtils.isEmpty(msg)) {
                                        WinToast.show(FC_File_Distribute_LoginActivity.this, msg);
                                    }
                                    exitApp();
                                }
                            }
                        }
                    });
                    // The progress dialog was hidden at the start of run, so it is shown again for
                    // the duration of the request.
                    showProgressDialog();
                    mWpl385.sendRequest(true);
                } else {
                    // 连接了盒子,需要自动登录
                    if (Project.isRfdsPatient()) {
                        // launchMain runs right after the login is issued and does not wait for
                        // the listener's result.
                        mUserMgr.loginEnterprise(null, null, mUserMgrLisener, 1);
                        launchMain();
                    }
                }
            }}, 600l);
    }

    /**
     * 初始化
     */
    private void init() {
        mAcctEt = (EditText) this.findViewById(R.id.input_name);
        mPwdEt = (EditText) this.findViewById(R.id.input_password);
        mLoginBt = (Button) this.findViewById(R.id.login);

        mRootV = (RelativeLayout) this.findViewById(R.id.root);
        mRemmberCb = (CheckBox) this.findViewById(R.id.remb_state);
        mTitleBar = (TitleBarView) this.findViewById(R.id.title_bar);
        mUserMgr = WinUserManager.getUserManager(mActivity);
        mUserMgrLisener = new NomalLisener();
        mUpdateHandler = new UpdateHandler(mActivity);

        mLoginBt.setOnClickListener(this);
        mRemmberCb.setOnClickListener(this);
        mTitleBar.setBackBtnVisiable(View.GONE);
        mTitleBar.setTitle(getString(R.string.login));

        // Account and password are filled in only when the remember flag is set; otherwise the
        // fields start empty.
        if (WinBaseShared.getBooleanShared(this, REMMBER_PWD_TAG, false)) {
            mRemmberCb.setChecked(true);
            mAcctEt.setText(WinBaseShared.getShared(this, ACCOUNT));
            mPwdEt.setText(WinBaseShared.getShared(this, PWD));
        } else {
            mRemmberCb.setChecked(false);
        }

        if (Project.isRfdsPatient()) {
            // 患者端隐藏登录页上的所有控件
            int length = mRootV.getChildCount();
            for (int i = 0; i < length; i++) {
                mRootV.getChildAt(i).setVisibility(View.GONE);
            }
            initSelectPoi();
        }
    }

    /**
     * 点击触发事件处理器
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login) {
            startLogin();
        } else if (id == R.id.remb_state) {
            // The checkbox state is saved at once on each click, not when login succeeds.
            WinBaseShared.setShared(this, REMMBER_PWD_TAG, mRemmberCb.isChecked());
        }
    }

    /**
     * 触发登陆事件
     */
    private void startLogin() {
        String account = mAcctEt.getText().toString();
        String pwd = mPwdEt.getText().toString();
        // Checks run in order: account, then password, then network, so each attempt shows at most
        // one toast. Emptiness is tested before trimming, so a value of only spaces passes and is
        // sent trimmed to empty.
        if (TextUtils.isEmpty(account)) {
            WinToast.show(mActivity, R.string.acct_not_null);
        } else if (TextUtils.isEmpty(pwd)) {
            WinToast.show(mActivity, R.string.pwd_not_null);
        } else {
            if (!UtilsNetwork.isNetworkConnected(mActivity)) {
                WinToast.show(mActivity, R.string.chat_net_error);
            } else {
                // The progress dialog is hidden in NomalLisener once the result arrives.
                showProgressDialog();
                mUserMgr.loginEnterprise(account.trim(), pwd.trim(), mUserMgrLisener, 0);
            }
        }
    }

    /**
     * 保存输入框信息
     */
    private void saveInfos(){
        String sp_account = WinBaseShared.getShared(this, ACCOUNT);
        String sp_pwd = WinBaseShared.getShared(this, PWD);
        String et_account = mAcctEt.getText().toString();
        String et_pwd = mPwdEt.getText().toString();
        // The account is always saved when it differs or nothing is stored. The password is
        // blanked when remember is unchecked, otherwise saved if changed. Example: stored "a"/"x",
        // typed "b"/"x", checked → account becomes "b", password stays "x".
        if (TextUtils.isEmpty(sp_account) || !et_account.equals(sp_account)) {
            WinBaseShared.setShared(this, ACCOUNT, et_account);
        }
        if (!mRemmberCb.isChecked()) {
            WinBaseShared.setShared(this, PWD, "");
        } else if (TextUtils.isEmpty(sp_pwd) || !et_pwd.equals(sp_pwd)) {
            WinBaseShared.setShared(this, PWD, et_pwd);
        }
    }

    /**
     * 跳转到main页面
     */
    private void launchMain() {
        WinLog.t();
        // Gets the main tab intent from the resource layer and forwards to it with NaviEngine's
        // forward-and-finish jump.
        Intent intent = ResourceObjBase.getMainTabIntent(mActivity);
        NaviEngine.doJumpForwardFinish(mActivity, intent);
    }

    /**
     * 显示门店选择器
     */
    private void showSelectDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Items are the store addresses; "which" indexes both mPois and mPoiList.
        builder.setItems(mPois, new DialogInterface.OnClickListener(){  

            @Override   
            public void onClick(DialogInterface dialog, int which) {  
                mSelectDlg.dismiss();
                // The chosen store's poiId is saved under key_org_code in application-wide shared
                // settings before the login starts.
                WinBaseShared.setShared(WinCRMApp.getApplication(), "key_org_code", mPoiList.get(which).poiId);
                if (Project.isRfdsPatient()) {
                    // With no listener, the result of this login is not handled here; the main
                    // screen opens at once.
                    mUserMgr.loginEnterprise(null, null, null, 1);
                    launchMain();
                }
            }
        });
        // Not cancelable, so the user must pick a store.
        builder.setCancelable(false);
        if (null == mSelectDlg) {
            mSelectDlg = builder.create();
        }
        if (!mSelectDlg.isShowing() && !isFinishing()) {
            mSelectDlg.show();
        }
    }

    /**
     * 获取门店失败,提出alertDialog
     */
    private void exitApp() {
        // Posted to the UI handler so that building and showing the dialog happen there.
        UtilsThread.getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(FC_File_Distribute_LoginActivity.this);
                builder.setTitle(R.string.alert_title);
                builder.setMessage(R.string.gain_poi_fail);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.exsit_app, new DialogInterface.OnClickListener(){  
                    @Override   
                    public void onClick(DialogInterface dialog, int which) {  
                        // Finishes only this activity.
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.reget, new DialogInterface.OnClickListener(){  
                    @Override   
                    public void onClick(DialogInterface dialog, int which) {  
                        showProgressDialog();
                        // Resends the kept request; its callback runs again, so success reaches
                        // the picker and failure returns here.
                        mWpl385.sendRequest(true);
                    }
                });
                if (null == mExitDlg) {
                    mExitDlg = builder.create();
                }
                if (!mExitDlg.isShowing() && !isFinishing()) {
                    mExitDlg.show();
                }
            }
        });
    }

    /**
     * 更新UI线程
     */
    private class UpdateHandler extends Handler {

        /**
         * Activity used for toasts and dialogs; init passes the outer mActivity.
         */
        private Activity mActivity;

        public UpdateHandler(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case LOGIN_FAIL: {
                    WinToast.show(mActivity, R.string.login_verify_fail);
                }
                break;
                case NO_NETWORK: {
                    WinToast.show(mActivity, mActivity.getString(R.string.chat_net_error));
                }
                break;
                case WELCOME_USER: {
                    // The content attached to WELCOME_USER is not read; the handler only opens the
                    // main screen.
                    launchMain();
                }
                break;
                case CHECK_USER_ERROR: {
                    WinToast.show(mActivity, mActivity.getString(R.string.check_user_error));
                }
                break;
                case NO_SELECT_ROLE:
                case APP_EXPIRED:
                case USER_EXPIRED: {   
                    try {
                        // msg.obj holds the server content as a JSON string; its "msg" field
                        // becomes the dialog text under the alert title. If parsing fails, the
                        // error is only logged and no dialog appears.
                        JSONObject json_obj = new JSONObject((String)msg.obj);
                        WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                        wdp.titleTxt = getString(R.string.alert_title);
                        wdp.msgTxt = json_obj.optString("msg");
                        WinDialogHelper.showMessageDialog(mActivity, wdp);
                    } catch (Exception e) {
                        WinLog.e(e);
                    }
                }
            }
        }
    }

    /**
     * 请求监听
     */
    private class NomalLisener implements IRequestListener {

        @Override
        public void onUserRequestResult(Response response, String msg, Object param) {
            // Hidden first for every result, whether it succeeded or failed.
            hideProgressDialog();
            // Code 0 is success; 10113, 10104 and 101205 map to USER_EXPIRED, APP_EXPIRED and
            // NO_SELECT_ROLE with the content attached; any other code gives the generic failure
            // toast.
            switch (response.mError) {
                case 0: {
                    String content = response.mContent;
                    try {
                        // Saves the user record together with the typed account; a JSONException
                        // is only logged, and saving the fields and moving to the main screen
                        // still go ahead.
                        UserMgrUtils.saveUser101(mActivity, content, mAcctEt.getText().toString());
                    } catch (JSONException e) {
                        WinLog.e(e);
                    }
                    saveInfos();
                    mUpdateHandler.sendMessage(mUpdateHandler.obtainMessage(WELCOME_USER, content));
                }
                break;
                case 10113: {
                    mUpdateHandler.sendMessage(mUpdateHandler.obtainMessage(USER_EXPIRED, response.mContent));
                }
                break;
                case 10104: {
                    mUpdateHandler.sendMessage(mUpdateHandler.obtainMessage(APP_EXPIRED, response.mContent));
                }
                break;
                case 101205: {
                    mUpdateHandler.sendMessage(mUpdateHandler.obtainMessage(NO_SELECT_ROLE, response.mContent));
                }
                break;
                default: {
                    mUpdateHandler.sendEmptyMessage(LOGIN_FAIL);
                }
                break;
            }
        }
    }
}
