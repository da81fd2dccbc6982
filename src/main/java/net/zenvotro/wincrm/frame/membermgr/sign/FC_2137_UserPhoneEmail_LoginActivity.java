/*
 * Lets the user enter a company, user name and email to register, or skip, and keeps a boolean
 * preference so later launches go straight to the main tab. onCreate starts an anonymous login.
 * judgeIfAutoToMain then opens the main screen if the CRM_IF_ACITIVATE preference is true, unless
 * NaviHelper reports login type 4. The register button shows a toast when offline. If any field is
 * empty or the email fails iSEmail, it sets the flag and goes to main; otherwise it calls register
 * and shows a progress dialog. mRegListener hides the dialog and, on success or whenever
 * Project.isC4, sets the flag and opens main; otherwise it shows an error toast.
 */
package net.zenvotro.wincrm.frame.membermgr.sign;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import net.zenvotro.component.Project;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.resmgr.object.ResourceObjBase;
import net.zenvotro.component.usermgr.IRequestListener;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.anonymous.Anonymous;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.UtilsNetwork;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.utils.UtilsUserAccountMatcher;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

public class FC_2137_UserPhoneEmail_LoginActivity extends WinStatBaseActivity{
    /**
     * TAG also serves as the page code in setPageInfo and as the tag of the click statistic.
     */
    private final static String TAG = FC_2137_UserPhoneEmail_LoginActivity.class.getSimpleName();

    private EditText company_edit;
    private EditText user_edit;
    private EditText email_edit;
    
    /**
     * 取消激活标志 KEY
     */
    public static final String CRM_IF_ACITIVATE = "crm_if_login";
    
    private WinUserManager mUserMgr;

    private Context mContext;
    /**
     * Each showProgressDialog call makes a new dialog and stores it here, so hideProgressDialog
     * dismisses only the most recent one.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wincrm_acvt_mmbr_fc_2137_userphoneemail_login);
        setPageInfo(TAG, null, null, getString(R.string.FC_2137_LOGIN));
        company_edit = (EditText) findViewById(R.id.company_edit);
        user_edit = (EditText) findViewById(R.id.user_edit);
        email_edit = (EditText) findViewById(R.id.email_edit);
        mUserMgr = WinUserManager.getUserManager(this);
        mContext = this;
        
        setViewClickListener();
        
        // anonymous login
        Anonymous anonymous = new Anonymous(this, null);
        // The anonymous login is started before judgeIfAutoToMain, so it runs even when the page
        // leaves for the main screen at once.
        anonymous.anonymousLogin();
        judgeIfAutoToMain();
    }
    /**
     * 设置点击事件
     */
    private void setViewClickListener() {
        ((Button) findViewById(R.id.register)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                WinStatUtils.AddClickEvent(FC_2137_UserPhoneEmail_LoginActivity.this,
                        TAG, getString(R.string.FC_2137_login_action));

                String company = company_edit.getText().toString();
                String username = user_edit.getText().toString();
                String email = email_edit.getText().toString();
                
                // The network check comes first: when offline, only a toast is shown, and the flag
                // and form are left as they are.
                if (!UtilsNetwork.isNetworkConnected(FC_2137_UserPhoneEmail_LoginActivity.this)) {
                    WinToast.show(mContext, mContext.getString(R.string.chat_net_error));
                }else if (TextUtils.isEmpty(company) || TextUtils.isEmpty(username) || TextUtils.isEmpty(email) || !UtilsUserAccountMatcher.iSEmail(email)) {
                    // An incomplete form or a bad email counts as declining to register: the flag
                    // is stored so the next launch skips this page.
                    dontShowAgain();
                    toMainActivity();
                }else {
                    // The password is an empty string, hashed with sha1String under
                    // Project.isAiyingshi and with hashString otherwise; register receives the
                    // email, this hashed value, the user name and company, with the other
                    // arguments as empty strings.
                    String pwd = "";
                    if (null != pwd) {
                        if (Project.isAiyingshi()) {
                            pwd = WinProtocolBase.sha1String(pwd);
                        } else {
                            pwd = WinProtocolBase.hashString(pwd); 
                        }
                    }
                    
                    mUserMgr.register("",email, pwd, "", "",
                            username, company, mRegListener);
                    
                    // ProgressDialog.show is called with cancelable true, so the user can dismiss
                    // the wait dialog while the request is still running.
                    showProgressDialog();
                }
            }
        });
        
        ((Button) findViewById(R.id.skip)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Skip opens the main screen without setting the flag, so this page shows again on
                // the next launch unless the flag was set earlier.
                toMainActivity();
            }
        });
    }
    
    /**
     * judgeIfAutoToMain
     */
    private void judgeIfAutoToMain() {
        NaviHelper navi = NaviHelper.getInstance(this);
        // For login type 4 the method returns early, so the page stays even when the flag is
        // already true.
        if (navi.getLoginType() == 4) {
            return ;
        }
        boolean bl = UtilsSharedPreference.getBooleanValue(FC_2137_UserPhoneEmail_LoginActivity.this, CRM_IF_ACITIVATE, false);
        if (bl) {
            toMainActivity();
        }
    }
    
    private void dontShowAgain() {
        UtilsSharedPreference.setBooleanValue(FC_2137_UserPhoneEmail_LoginActivity.this, CRM_IF_ACITIVATE, true);
    }
    
    private void showProgressDialog() {
        mProgressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.is_checking_wait_please), true, true);
    }
    
    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }
    
    private void toMainActivity() {
        WinLog.t();

        Intent goHomeIntent = ResourceObjBase.getMainTabIntent(FC_2137_UserPhoneEmail_LoginActivity.this);
        // Builds the main-tab intent from ResourceObjBase and hands it to
        // NaviEngine.doJumpForwardFinish.
        NaviEngine.doJumpForwardFinish(FC_2137_UserPhoneEmail_LoginActivity.this, goHomeIntent);
    }
    
    /**
     * 注册监听
     */
    private IRequestListener mRegListener = new IRequestListener() {

        @Override
        public void onUserRequestResult(Response response, String errMsg,
                Object result) {
            hideProgressDialog();
            // Under Project.isC4 any reply, even an error, is treated as success: the flag is set
            // and the main screen opens.
            if (response.mError == 0 || Project.isC4()) {
                dontShowAgain();
                toMainActivity();
            } else {
                // The server's errMsg wins when it is non-empty; otherwise the text comes from
                // getDescByErrorId. If both are empty, no toast is shown.
                String showMsg = ErrorInfoConstants.getDescByErrorId(mContext, response.mError);
                if(!TextUtils.isEmpty(errMsg)) {
                    showMsg = errMsg;
                }
                
                if (!TextUtils.isEmpty(showMsg)) {
                    WinToast.show(mContext, showMsg);
                }
            }
        }
    };
    
}
