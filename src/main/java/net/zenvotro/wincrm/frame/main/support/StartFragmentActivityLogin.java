/*
 * Decides, once startup navigation data is ready, whether to open the enterprise login screen or
 * the main tab screen, and which page to open on top of it. Subclasses supply getLoginType and
 * call either loginByGetNaviDone or launchByGetNaviFailed. The first runs doLogin(true) on a new
 * background thread, and doLogin branches on project flavour, login type and stored account state,
 * sometimes logging in again through WinUserManager. Every successful path ends in
 * LaunchMainTabActivityImpl, which reads the start intent's extras to choose the follow-up page.
 * The progress dialog is only touched inside runnables posted to the UI handler, most of them
 * tagged with this activity as token so onDestroy can drop them.
 */
package net.zenvotro.wincrm.frame.main.support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import net.zenvotro.component.Project;
import net.zenvotro.component.libadapter.winretail.WinRetailHelper;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.naviengine.NaviEngineBase;
import net.zenvotro.component.naviengine.NaviTreecodeJump;
import net.zenvotro.component.resmgr.object.ResourceObjBase;
import net.zenvotro.component.usermgr.IRequestListener;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.WinDialog.WinCrmProgressDialog;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.box.BoxManager;
import net.zenvotro.winbase.config.ShowProgressBar;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.stat.WinStatBaseFragmentActivity;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.main.AdvertActivity;
import net.zenvotro.wincrm.frame.main.AdvertManager;
import net.zenvotro.wincrm.frame.membermgr.activity.FC_2201_MemberInfo;
import net.zenvotro.wincrm.frame.membermgr.sign.FC_2160_ModifyPassword;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class StartFragmentActivityLogin extends WinStatBaseFragmentActivity {

    private static final String TAG = StartFragmentActivityLogin.class
            .getSimpleName();

    /**
     * Set in onCreate; the listeners and posted runnables use it as their context, so none of them
     * may run before onCreate.
     */
    protected Activity mActivity;
    /**
     * Created lazily inside the runnable posted by showProgressDialog and read only inside posted
     * UI runnables and onDestroy.
     */
    private WinCrmProgressDialog mProgressDialog;
    
    /**
     * Fetched again from the application context at the start of every doLogin pass that gets past
     * the mIsLogin guard.
     */
    private WinUserManager mUserMgr;
    /**
     * Assigned only in the retail branch of doLogin; LaunchMainTabActivityImpl falls back to its
     * isFirst value when no response content is available.
     */
    private WinUserInfo user;

    /**
     * Because this is false, LunchMainTabActivity always passes false and every jump finishes this
     * activity at once; DELAY_LAUNCH_MS applies only on the delayed branches.
     */
    private final boolean DELAY_LAUNCH = false;
    private final int DELAY_LAUNCH_MS = 1000;

    /**
     * Shared result handler for loginEnterprise calls made in login types 1 and 2.
     */
    private LoginStateListener mListener = new LoginStateListener();
    /**
     * Re-entry guard for doLogin. It is cleared only in the retail branch before login102, so the
     * doLogin(true) retries in that callback are not ignored; on every other path it stays true
     * for the activity's lifetime.
     */
    private boolean mIsLogin = false;

    /**
     * Handles the result of loginEnterprise. Error 0 opens the main tab with the response, and
     * certain project flavours do the same on any error. Otherwise a message dialog is shown, and
     * its OK button falls back to launchByGetNaviFailed.
     */
    private class LoginStateListener implements IRequestListener {

        @Override
        public void onUserRequestResult(Response response, final String msg,
                final Object object) {

            WinLog.t();

            try {
                switch (response.mError) {
                    case 0: {
                        LunchMainTabActivity(response);
                        break;
                    }
                    default: {

                        // For these flavours a failed enterprise login still opens the main tab,
                        // passing the failing response along.
                        if (Project.isAms() || Project.isStarbucksTour() || Project.isRfdsMedical() || Project.isRfdsPatient() || Project.isRfdszytiga()) {
                            LunchMainTabActivity(response);
                        } else {
                            hideProgressDialog();

                            WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                            wdp.msgTxt = msg;
                            wdp.onOK = new Runnable() {
                                @Override
                                public void run() {
                                    // A missing LOGIN_MODE parameter is treated as "0"; mode 5
                                    // makes launchByGetNaviFailed take its login or dialog branch
                                    // instead of opening the main tab.
                                    String login_mode_str = WinProperty.getInstance().getParameter("LOGIN_MODE");
                                    if (login_mode_str == null)
                                    {
                                        login_mode_str = "0";
                                    }
                                    int login_mode = Integer.parseInt(login_mode_str);
                                    // A resid of 0 makes launchByGetNaviFailed use its default
                                    // no-connection message text.
                                    launchByGetNaviFailed(login_mode, 0);
                                }
                            };
                            WinDialogHelper.showMessageDialog(mActivity, wdp);

                        }
                    }
                }
            } catch (Exception e) {
                // Logs any exception thrown while handling the result synchronously; code in the
                // dialog's OK runnable runs later, outside this try.
                WinLog.e(e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        WinLog.t();

        // Cancels the dialog directly because lifecycle callbacks already run on the UI thread.
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
        
        // Drops pending runnables posted with this activity as token, such as delayed dialog shows
        // and the failure dialog. Runnables queued through hideProgressDialog's plain post carry
        // no token and are not removed.
        UtilsThread.getQueueHandler().removeCallbacksAndMessages(this);
        UtilsThread.getUIHandler().removeCallbacksAndMessages(this);
    }

    /**
     * Chooses the next screen and may run on the background thread started by loginByGetNaviDone.
     * Jumps that finish this activity end the flow; the retail branch continues asynchronously in
     * the login102 callback.
     */
    private void doLogin(boolean forcelogin) {
        WinLog.t("doLogin");
        
        if (mIsLogin) {
            return;
        }

        mIsLogin = true;
        WinLog.t();        

        mUserMgr = WinUserManager.getUserManager(WinBase.getApplication());

        // Both values are read once up front; hasAccount only decides the non-forced type 0 case
        // and types 1 and 2.
        int loginType = getLoginType();
        boolean hasAccount = AccountHelper.getInstance(this).hasAccountExist(null);
        // These two flavours always go to enterprise login, whatever the login type; only the
        // first also switches on simple entry.
        if (Project.isColarfds() || Project.isRfdsMedical()) {
            if (Project.isColarfds()) {
                WinBaseShared.setIsSimpEntry(true);
            }

            LunchEnterPriseLogin();
        }
        else {
            WinLog.t("" + loginType);
            switch (loginType) {
                case 0:
                    WinLog.t("logintye=0");

                    // With forcelogin the user manager's live login state decides; without it,
                    // only whether a local account exists.
                    if (forcelogin) {
                        if (!mUserMgr.isLogin()) {
                            LunchEnterPriseLogin();
                        } else {
                            // For these flavours a logged-in user without baby info is sent to the
                            // member info page (from=0, init_login=true), and this activity
                            // finishes.
                            if ((Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) && !mUserMgr.hasBabyInfo()) {
                                Intent intent = new Intent(this, FC_2201_MemberInfo.class);
                                intent.putExtra("from", 0);
                                intent.putExtra("init_login", true);
                                NaviEngine.doJumpForwardFinish(this, intent);
                                return;
                            }

                            // Retail flavour logs in again with the stored mobile number and
                            // password so the server can report account problems before the main
                            // tab opens.
                            if (Project.isRetail()) {
                                user = mUserMgr.getUserInfo();

                                showProgressDialog(R.string.member_info_get_wait, 0);

                                // Cleared before login102 so the doLogin(true) calls in the
                                // callback below are not blocked by the guard.
                                mIsLogin = false;

                                // The stored password is trimmed and hashed unless its length
                                // marks it as already hashed. For example, "abc123" (6 characters)
                                // is hashed, while a 32-character value, or a 40-character one for
                                // the special flavour, is sent unchanged. A null password becomes
                                // an empty string.
                                String pwd = user.getPassword();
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

                                mUserMgr.login102(user.getMobileNum(), pwd, new IRequestListener() {
                                    @Override
                                    public void onUserRequestResult(Response response, String msg, Object result) {
                                        // The dialog is hidden first so that none of the outcomes
                                        // below leave it on screen.
                                        hideProgressDialog();

                                        // For these four codes the user is logged out and doLogin
                                        // restarts; if the manager then reports not logged in, the
                                        // forced type 0 path opens the enterprise login screen.
                                        if (response.mError == 102202 || response.mError == 102203 ||
                                            response.mError == 102101 || response.mError == 102100) {
                                            mUserMgr.logout(mActivity);
                                            doLogin(true);
                                        } else if (response.mError == 102106) {
                                            // Posted to the UI thread so the dialog is built
                                            // there, whichever thread delivers the login result.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    WinDialogHelper.WinConfirmDialogParam wdp = new WinDialogHelper.WinConfirmDialogParam();
                                                    wdp.msgTxt = ErrorInfoConstants.getErrMsg(response.mError);
                                                    wdp.cancelBtnTxt = getString(R.string.city_selector_cancel);
                                                    // Cancel logs out and restarts the login flow, like
                                                    // the four codes above.
                                                    wdp.onCancel = new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mUserMgr.logout(mActivity);
                                                            doLogin(true);
                                                        }
                                                    };
                                                    wdp.okBtnTxt = getString(R.string.call_to_customer_service);
                                                    wdp.onOK = new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            String number = "4000000000";

                                                            Intent intent = new Intent();
                                                            intent.setAction(Intent.ACTION_DIAL);
                                                            // ACTION_DIAL only opens the dialer with the number
                                                            // filled in; it does not place the call, and this
                                                            // activity finishes.
                                                            intent.setData(Uri.parse("tel:" + number));
                                                            
                                                            NaviEngine.doJumpForwardFinish(mActivity, intent);
                                                        }
                                                    }; 
                                                    
                                                    WinDialogHelper.showConfirmDialog(mActivity, wdp);
                                                }
                                            });
                                        } else if (response.mError == 102112) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    WinDialogHelper.WinConfirmDialogParam wdp = new WinDialogHelper.WinConfirmDialogParam();
                                                    wdp.msgTxt = getString(R.string.modity_weak_password);
                                                    wdp.cancelBtnTxt = getString(R.string.not_modity);
                                                    wdp.onCancel = new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // In this branch user was set before login102, so
                                                            // the check passes and the main tab opens with the
                                                            // login response.
                                                            if (user != null) {
                                                                LunchMainTabActivity(response);
                                                            }
                                                        }
                                                    };
                                                    wdp.okBtnTxt = getString(R.string.revise_immediately);
                                                    wdp.onOK = new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Intent intent = new Intent(mActivity, FC_2160_ModifyPassword.class);
                                                            intent.putExtra("weakPwd", true);
                                                            // doJumpForward without Finish leaves this activity
                                                            // in place beneath the change-password page.
                                                            NaviEngine.doJumpForward(mActivity, intent);
                                                        }
                                                    };
                                                    WinDialogHelper.showConfirmDialog(mActivity, wdp);
                                                }
                                            });
                                        } else {
                                            // On any other result, the brand dealer manager
                                            // singleton is obtained before launching, and the
                                            // response is passed on so its isFirst flag can be
                                            // read.
                                            WinRetailHelper.BrandDealerManager_getInstance();
                                            LunchMainTabActivity(response);
                                        }
                                    }
                                });
                            } else if (Project.isGskedp()) {
                                // An empty nickname counts as an incomplete profile and sends the
                                // user to enterprise login.
                                if (TextUtils.isEmpty(mUserMgr.getUserInfo().getNickName())) {
                                    LunchEnterPriseLogin();
                                } else {
                                    LunchMainTabActivity(null);
                                }
                            } else if ((Project.isLoreadBA() || Project.isMaybellineba())) {
                                if (AccountHelper.getInstance(this).accountIsValid()) {
                                    LunchMainTabActivity(null);
                                } else {
                                    LunchEnterPriseLogin();
                                }
                            } else {
                                LunchMainTabActivity(null);
                            }
                        }
                    } else {
                        // Non-forced path: only the existence of a stored account is checked, with
                        // no call to the server.
                        if (hasAccount) {
                            LunchMainTabActivity(null);
                        } else {
                            LunchEnterPriseLogin();
                        }
                    }

                    break;
                case 1:
                // Types 1 and 2 log in through loginEnterprise with the type passed through; the
                // result arrives in mListener.
                case 2:{
                    WinLog.t();
                    if (hasAccount) {
                        WinLog.t();
                        LunchMainTabActivity(null);
                    } else {
                        mUserMgr.loginEnterprise(null, null, mListener,
                                loginType);
                    }
                    break;
                }
                // Type 3 makes no jump here.
                case 3:
                    WinLog.t();
                    break;
                case 4:
                    WinLog.t();
                    LunchEnterPriseLogin();
                    break;
                default:
                    break;
            }

            WinLog.t();
        }
    }

    /**
     * Subclasses return the login mode: 0 to 4 select the branches in doLogin, and any other value
     * leads to no jump at all.
     */
    abstract protected int getLoginType();

    /**
     * Chooses one of three paths from the start intent. With key_page_type it opens the main tab
     * and then a page of that type. With a non-root key_treecode it opens the main tab and then
     * jumps to that tree code. Otherwise it opens the advert, first-login or main page.
     */
    private void LaunchMainTabActivityImpl(boolean delay, Response response) {
        WinLog.t();

        Intent mainIntent = ResourceObjBase
                .getMainTabIntent(getApplicationContext());
        String jumpTreeCode = getIntent().getStringExtra("key_treecode");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("key_page_type")) {
            int pageType = bundle.getInt("key_page_type", -1);
            // The main tab is launched first so that the target page opens on top of it.
            if (delay){
                NaviEngine.doJumpForwardDelayFinish(mActivity, mainIntent, DELAY_LAUNCH_MS);
            }else{
                NaviEngine.doJumpForwardFinish(mActivity, mainIntent);
            }
            
            switch (pageType) {
            case 0: {

                // Page type 0 opens the web bridge activity by class name and forwards all extras.
                Intent mLanchIntent = new Intent();
                mLanchIntent.setClassName(mActivity, "net.zenvotro.wincrm.winjsbridge.BridgewebViewActivity");
                mLanchIntent.putExtras(bundle);
                mActivity.startActivity(mLanchIntent);

                break;
            }
           case 1: {

               // bundle holds the same extras as getIntent(), so treeCode and jumpTreeCode hold
               // the same value.
               String treeCode = bundle.getString("key_treecode");
               if (!TextUtils.isEmpty(treeCode))
               {
                   new NaviTreecodeJump(mActivity).doJump(jumpTreeCode);
               }

                break;
            }
           case 3: {

                // Page type 3 opens an order-info page only for the two retail flavours; for any
                // other flavour only the main tab opens.
                Intent mIntent = new Intent();
                mIntent.putExtras(bundle);
                
                if (Project.isWinretaildealer()) {
                	mIntent.setClassName(mActivity, mActivity.getPackageName()+".frame.activity.RetailDealerOrderInfoActivity");
                	NaviEngineBase.doJumpForward(mActivity, mIntent);
                }
                else if(Project.isWinretailsaler()) {
                	mIntent.setClassName(mActivity, mActivity.getPackageName()+".frame.winretailsaler.activity.RetailDealerOrderInfoActivity");
                	NaviEngineBase.doJumpForward(mActivity, mIntent);
                }

                break;
            }
           case 6: {

               // Page type 6 needs a chat class name and a recipient. For example, a recipient of
               // "" skips the jump, and an unknown class name is logged through
               // ClassNotFoundException; in both cases only the main tab opens.
               String chatClassName = bundle.getString("key_chat_classname");
               String toChatUserName = bundle.getString("toChatUsername");
               
                try {
                    Class chatClass = Class.forName(chatClassName);
                    if(!TextUtils.isEmpty(toChatUserName)){
                        Intent intent = new Intent();
                        if (chatClass != null) {
                            intent.setClassName(mActivity, chatClassName);
                        }
                        intent.putExtras(bundle);
                        NaviEngine.doJumpForward(mActivity, intent);
                    }
                } catch (ClassNotFoundException e) {
                    WinLog.e(e);
                }

               break;
            }
            default:
                break;
            }
        } else if ((null != jumpTreeCode)
                & (!ResourceObjBase.getRootTreeCode().equals(jumpTreeCode))) {
            WinLog.t();
            
            if (delay){
                NaviEngine.doJumpForwardDelayFinish(mActivity, mainIntent, DELAY_LAUNCH_MS);
            }else{
                NaviEngine.doJumpForwardFinish(mActivity, mainIntent);
            }

            // A non-empty extend code is handed to the tree-code jump in an extra bundle under the
            // same key.
            String extendCode = getIntent().getStringExtra("key_extend_code");
            if (TextUtils.isEmpty(extendCode)){
                new NaviTreecodeJump(mActivity).doJump(jumpTreeCode);
            } else {
                Bundle b = new Bundle();
                b.putString("key_extend_code", extendCode);
                new NaviTreecodeJump(mActivity).setExtraBundle(b).doJump(jumpTreeCode);
            }
        } else {
            WinLog.t();

            // A stored advert replaces the main intent with AdvertActivity. Otherwise ads are
            // fetched from the network for later starts, and any failure is only logged.
            boolean hasAdvert = AdvertManager.getInstance().hasAdvert();
            Intent intent = mainIntent;
            if (hasAdvert) {
                WinLog.t();

                intent = new Intent(mActivity, AdvertActivity.class);

                WinLog.t();
            }
            else
            {
                WinLog.t();

                try
                {
                    AdvertManager.getInstance().loadAdFromNet();
                    WinLog.t();
                }
                catch (Exception e)
                {
                    WinLog.e(e);
                }
            }

            // Defaults to "1". A response body like {"customer":[{"isFirst":"0"}]} gives "0".
            // Without response content, the stored user's value is used if a user was set.
            String firstLogin="1";
            if(response !=null &&  !TextUtils.isEmpty(response.mContent))
            {
                JSONArray jsonCustomers;
                try {
                    jsonCustomers = new JSONObject(response.mContent).optJSONArray("customer");
                    if(jsonCustomers !=null &&  jsonCustomers.length()>=1)
                    {
                        JSONObject jsonCustomer = jsonCustomers.getJSONObject(0);
                        if (jsonCustomer.has("isFirst"))
                        {
                            firstLogin=jsonCustomer.getString("isFirst");
                        }
                    }
                } catch (JSONException e) {
                    WinLog.e(e);
                }
            } else if (user != null) {
                firstLogin = user.getIsFirst();
            }

            // When the flag equals the group string and a pre-main page exists, that page (with
            // page_index=true) replaces the advert or main intent.
            if (!TextUtils.isEmpty(firstLogin) && WinBase.getGroupString().equals(firstLogin)) {
                Class page = WinRetailHelper.mainBeforePage();
                if (page != null) {
                    intent = new Intent(mActivity, page);
                    intent.putExtra("page_index", true);
                }
            }

            if (delay){
                NaviEngine.doJumpForwardDelayFinish(mActivity, intent, DELAY_LAUNCH_MS);
            }else{
                NaviEngine.doJumpForwardFinish(mActivity, intent);
            }
        }
    }

    /**
     * Hides the dialog and resets the stored page_index to 0 before every main tab launch.
     */
    private void LunchMainTabActivity(Response response) {
        WinLog.t();

        hideProgressDialog();

        UtilsSharedPreference.setIntValue(getApplicationContext(), "page_index", 0);

        LaunchMainTabActivityImpl(DELAY_LAUNCH, response);
    }

    private void LunchEnterPriseLogin() {
        WinLog.t();
        
        hideProgressDialog();

        // Opens the login screen through NaviEngine with -1 as its second argument.
        NaviEngine.doJumpToLogin(StartFragmentActivityLogin.this, -1);
    }

    /**
     * 弹出进度条
     * @param msgId 显示的文字id
     * @param delay 延迟显示时间（毫秒）
     */
    protected void showProgressDialog(final int msgId, int delay) {
        WinLog.t();
        
        // When the progress bar is not needed, none of the dialog helpers do anything.
        if (!ShowProgressBar.isNeedShow()){
            return;
        }
        
        // The hide runnable is queued before the show runnable and is due no later, so any old
        // dialog is cancelled first and the isShowing check below then creates a fresh one.
        hideProgressDialog();
        UtilsThread.getUIHandler().postAtTime(new Runnable() {
            
            @Override
            public void run() {
                if (null == mProgressDialog || !mProgressDialog.isShowing()) {
                    mProgressDialog = new WinCrmProgressDialog(mActivity);

                    // The startup-waiting text gets a titleless progress dialog at 0 that ignores
                    // the back key but closes on an outside touch; any other id is shown as the
                    // message.
                    if (msgId == R.string.start_activity_waiting) {

                        mProgressDialog.setTitle(null);
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.setProgress(0);
                        mProgressDialog.setCanceledOnTouchOutside(true);
                    }
                    else{
                        mProgressDialog.setMessage(getResources().getString(msgId));
                    }
                    mProgressDialog.show();
                }
            }
        }, StartFragmentActivityLogin.this, SystemClock.uptimeMillis() + delay);
    }

    /**
     * 显示进度条百分比
     * @param progress 值
     */
    protected void setProgressDialogProgress(final int progress) {
        WinLog.t();
        
        if (!ShowProgressBar.isNeedShow()){
            return;
        }
        
        UtilsThread.getUIHandler().postAtTime(new Runnable() {
            
            @Override
            public void run() {
                if (null != mProgressDialog && mProgressDialog.isShowing()) {

                    mProgressDialog.setProgress(progress);

                    // Reaching exactly 100 closes the dialog; other values only update it, and
                    // nothing happens if no dialog is showing.
                    if (100 == progress)
                    {
                        hideProgressDialog();
                    }
                }
            }
        }, StartFragmentActivityLogin.this, SystemClock.uptimeMillis());
    }

    private void hideProgressDialog() {
        WinLog.t();
        
        if (!ShowProgressBar.isNeedShow()){
            return;
        }
        
        // Posts the cancel so it can be called from any thread, such as doLogin's background
        // thread.
        UtilsThread.getUIHandler().post(new Runnable() {
            
            @Override
            public void run() {
                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();
                }
            }
        });
    }

    /**
     * Fallback when navigation data could not be loaded. Mode 5 and the listed flavours either
     * open enterprise login or show an error dialog. All other modes still open the main tab.
     */
    protected void launchByGetNaviFailed(int loginmode, int resid) {
        WinLog.t();

        hideProgressDialog();

        if (loginmode == 5 || Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha() || Project.isAudiA3()
                || Project.isSun100ps() || Project.isDihonet() || Project.isPgdolf() || Project.isGskedp() ||
                Project.isPgbpm() || Project.isLoreadBA() || Project.isWinretailsaler() || Project.isWinretaildealer()
                || Project.isUnileverordermeeting() || Project.isColarfds() || Project.isRfdsMedical() || Project.isRfdsPatient() || Project.isRfdszytiga()) {

            // Box types 1 and 2 go straight to enterprise login instead of showing the error.
            if (BoxManager.getInstance(this).getBoxType() == 1
                    || BoxManager.getInstance(this).getBoxType() == 2 ) {
                LunchEnterPriseLogin();
            } else {
                // Posted with this activity as token, so onDestroy drops the dialog if the
                // activity goes first; dismissing the dialog navigates back.
                UtilsThread.getUIHandler().postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                        wdp.msgTxt = getString(resid == 0 ? R.string.start_activity_nonet_connect : resid);
                        wdp.onDismiss = new Runnable() {
                            @Override
                            public void run() {
                                NaviEngine.doJumpBack(mActivity);
                            }
                        };
                        WinDialogHelper.showMessageDialog(mActivity, wdp);
                    }
                }, StartFragmentActivityLogin.this, SystemClock.uptimeMillis());
            }
        } else {
            LunchMainTabActivity(null);
        }
    }

    /**
     * Entry point once navigation data is loaded: the demo flavour skips login and opens the main
     * tab, while every other flavour runs doLogin(true) on a new low-priority thread.
     */
    protected void loginByGetNaviDone() {
        WinLog.t("loginByGetNaviDone");
        
        if (Project.isPgDemo()){
            LunchMainTabActivity(null);
        }
        else{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    WinLog.t();

                    doLogin(true);
                }
            }).start();
        }
    }
}
