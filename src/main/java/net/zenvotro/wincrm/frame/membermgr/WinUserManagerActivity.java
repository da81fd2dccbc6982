/*
 * Base activity for the account screens, sitting on WinUserManager and several protocol classes:
 * login, registration, SMS codes, password and phone changes, profile load and update, photo pick,
 * crop and upload, feedback, and the chat login. Most request methods follow one pattern. Some
 * show a progress dialog first. Each takes the caller's IRequestListener or builds a default one,
 * and that default sends mError == 0 to a success hook and any other code to a fail hook, which by
 * default toasts the message. The class also runs a 60-step SMS button countdown through a Timer
 * and a Handler, chains the gallery or camera into a crop via onActivityResult, and stores string
 * settings in SharedPreferences.
 */
package net.zenvotro.wincrm.frame.membermgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import net.zenvotro.component.common.MainTabActivity;
import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.libadapter.hxhelper.ZenvotroHXReflectHelper;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.datamodle.BainfoModel;
import net.zenvotro.component.protocol.datamodle.Result442;
import net.zenvotro.component.protocol.p1xx.WinProtocol110;
import net.zenvotro.component.protocol.p1xx.WinProtocol134;
import net.zenvotro.component.protocol.p4xx.WinProtocol442;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.usermgr.BaUserInfo;
import net.zenvotro.component.usermgr.IRequestListener;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.task.ForeTask;
import net.zenvotro.winbase.utils.UtilsSignatureMd5;
import net.zenvotro.winbase.utils.UtilsUserAccountMatcher;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses react by overriding the empty success hooks and the toast-only fail hooks. mContext
 * and mUserMgr are assigned in onCreate, so no request or check method may be called before it.
 */
public abstract  class WinUserManagerActivity extends ResourceDownloaderBaseActivity {
	private static final String TAG = "WinUserManagerActivity"; 
	/**
	 * Non-null once a countdown has been started; onDestroy cancels it and sets it back to null.
	 */
	private Timer timer = null;
	protected Activity mContext;
	protected WinUserManager mUserMgr;
	
	public static final String VALUE_TRUE = "1";
	public static final String VALUE_FALSE = "0";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Every request method goes through this manager, so the assignment must stay in onCreate
		// ahead of any use.
		mUserMgr = WinUserManager.getUserManager(this);
		mContext = this;
		
	}
	
	@Override
	public void updateCurrentView() {
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer and dropping queued what == 2 messages stops the handler from
		// touching tv_getphone_mess_text after destruction.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		getmesshandler.removeMessages(2);
		super.onDestroy();
	}
	
	/**
	 * Gets one what == 2 message per timer tick, with arg1 as the seconds left, and draws the
	 * countdown on the view saved by startSmsCodeTimer.
	 */
	private Handler getmesshandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 2:
					// Worked example: AllTime starts at 60 and the first tick fires at once, so
					// the view shows 59S, then 58S, and the 59th tick sends 0, which takes the
					// else branch.
					if(msg.arg1>0)
					{
						tv_getphone_mess_text.setText(msg.arg1 + "S");
					}else
					{
						// At zero or below, the timer is stopped and the button gets back its
						// text, its enabled state and the enabledBg background.
						if(timer!=null)
							timer.cancel();
						tv_getphone_mess_text.setText("获取验证码");
						tv_getphone_mess_text.setEnabled(true);
						tv_getphone_mess_text.setBackgroundResource(enabledBg);
					}
					break;
			}
		}
	};
	private int enabledBg;
	private TextView tv_getphone_mess_text;

	/**
	 * Disables the button, sets the disabled background, and keeps the view and enabledBg in
	 * fields so the handler can restore them when the count ends.
	 */
	protected void startSmsCodeTimer(TextView tv_getphone_mess_text, int enabledBg, int disabledBg) {

		this.enabledBg = enabledBg;
		this.tv_getphone_mess_text = tv_getphone_mess_text;
		tv_getphone_mess_text.setEnabled(false);
		tv_getphone_mess_text.setBackgroundResource(disabledBg);
		// Resetting to 60 before the new timer starts means a second call restarts the full
		// countdown instead of going on from the old value.
		AllTime = 60;
		// Only one countdown runs at a time: the old timer and its queued messages are dropped
		// before the new one is scheduled.
		if (timer != null) {
			timer.cancel();
			getmesshandler.removeMessages(2);
		}
		timer = new Timer();
	      if (timer != null) {
	    	  // Delay 0 and period 1000 ms give one decrement per second, with the first decrement
	    	  // at once.
	    	  timer.schedule(new TimerTask() { 
		        @Override  
		        public void run() { 
		        	Message msg = getmesshandler.obtainMessage(2);
		            AllTime = AllTime - 1;  
		            msg.arg1 = AllTime;
		        	getmesshandler.sendMessage(msg);  
		        }  
		      }, 0, 1000);
	      }
	}
	
	
	/**
	 * Changed only inside the timer task and reset by startSmsCodeTimer; its new value reaches the
	 * handler only through msg.arg1.
	 */
	private int AllTime;

	/**
	 * 函数功能描述 判断数据是否为空值
	 */
	protected boolean isEmpty(String str) {
		// True only for null or "". Any other string, whitespace included, goes to
		// TextUtils.isEmpty and is not empty.
		if (str == null || "".equals(str))
			return true;
		else
			return TextUtils.isEmpty(str);
	}
	
	/**
	 * The empty check comes before the format check, so a blank field gets the prompt message and
	 * not the invalid-format one.
	 */
	public CheckResult checkPhoneNum(String phoneNum){
		if (isEmpty(phoneNum)) {
			//phoneNum 为空
			return checkNOK("请输入电话号码");
		}else if(!UtilsUserAccountMatcher.isPhoneNum(phoneNum)){
			//不是电话号码
			return checkNOK(getString(R.string.login_invalid_userinfo));
		}else{
			//填写的数据正确
			return checkOk();
		}
	}
	/**
	 * Same order as checkPhoneNum: blank, then UtilsUserAccountMatcher.isPassword.
	 */
	public CheckResult checkPassword(String newPwd){
		if (isEmpty(newPwd)) {
			return checkNOK("请输入密码");
		}else if(!UtilsUserAccountMatcher.isPassword(newPwd)){
			return checkNOK(getString(R.string.login_invalid_userinfo));
		}else{
			return checkOk();
		}
	}
	/**
	 * Shows a toast itself when either password fails checkPassword, and returns that failed
	 * result. A mismatch only returns NOK with no toast, so the caller must show it.
	 */
	public CheckResult checkSamePassword(String newPwd, String reNewPwd){
		CheckResult checkResult = checkPassword(newPwd);
		if(!checkResult.isOk){
			WinToast.show(mContext, checkResult.errorMsg);
		}else{
			checkResult = checkPassword(reNewPwd);
			if (!checkResult.isOk) {
				WinToast.show(mContext, checkResult.errorMsg);
			}else{
				// Example: "abc123" and "abc124" each pass checkPassword, reach this line and come
				// back as NOK "密码不一致".
				if(!newPwd.equals(reNewPwd)){
					return checkNOK("密码不一致");
				}else{
					return checkOk();
				}
			}
		}
		return checkResult;
	}
	
	/**
	 * Blank input gets the prompt; anything else must pass UtilsUserAccountMatcher.isVerifyCode.
	 */
	public CheckResult checkSmsCode(String smsCode, int len){
		if (isEmpty(smsCode)) {
			return checkNOK("请输入短信验证码");
		}else if(!UtilsUserAccountMatcher.isVerifyCode(smsCode)){
			return checkNOK("验证码输入错误");
		}else{
			return checkOk();
		}
	}
	
	public CheckResult checkOk(){
		return new CheckResult(true, null);
	}
	public CheckResult checkNOK(String errorMsg){
		return new CheckResult(false, errorMsg);
	}
	
	/**
	 * Plain holder. isOk true pairs with a null errorMsg, and the no-argument constructor builds
	 * that OK state.
	 */
	public static class CheckResult{
		public boolean isOk;
		public String errorMsg;
		
		public CheckResult() {
			this(true, null);
		}
		public CheckResult(boolean isOk, String errorMsg) {
			this.isOk = isOk;
			this.errorMsg = errorMsg;
		}
	}
	
	/**
	 * The progress dialog opens before the request. Only the default listener hides it, so a
	 * caller-supplied listener must call hideProgressDialog itself.
	 */
	protected void doLogin102(String userName, String password, IRequestListener listener){
		showProgressDialog(R.string.login_pd_message);
		IRequestListener userRequestListener = null;
		if(listener == null){
			userRequestListener = creatLoginRequestListener();
		}else{
			userRequestListener = listener;
		}
		mUserMgr.login102(userName, password,userRequestListener);
	}
	protected void doLogin101(String userName, String password, IRequestListener listener){
		showProgressDialog(R.string.login_pd_message);
		IRequestListener userRequestListener = null;
		if(listener == null){
			userRequestListener = creatLoginRequestListener();
		}else{
			userRequestListener = listener;
		}
		// Same flow as doLogin102, except it goes through loginEnterprise with a trailing 0.
		mUserMgr.loginEnterprise(userName, password,userRequestListener,0);
	}
	/**
	 * 函数功能描述 登录请求回调
	 */
	protected IRequestListener creatLoginRequestListener() {
		// Hides the dialog, then picks the hook from response.mError, all inside a ForeTask's
		// onFore.
		IRequestListener userRequestListener = new IRequestListener() {
			@Override
			public void onUserRequestResult(final Response response, final String msg, Object result) {
				new ForeTask()  {
					@Override
					public void onFore() {
						hideProgressDialog();
						if(response.mError == 0){
							loginSuccess(response);
						} else {
							String msgTemp = msg;
							// When the server text is empty, the message comes from
							// ErrorInfoConstants for mError, so loginFail always gets some text to
							// show.
							if(TextUtils.isEmpty(msgTemp)){
								msgTemp = ErrorInfoConstants.getErrMsg(response.mError);
							}
							loginFail(response.mError, msgTemp);
						}
					}
				}.start();
			}
		};
		return userRequestListener;
	}
	/**
	 * 登录成功，需要进行的操作<br/>
	 * @param response
	 */
	protected void loginSuccess(Response response){
	}
	/**
	 * 登录失败，需要进行的操作<br/>
	 * @param errcode
	 * @param errMsg
	 */
	protected void loginFail(int errcode, String errMsg){
		// Default failure handling is just a toast; an override replaces it unless it calls super.
		showMsg(errMsg);
	}
	
	
	
	/**
	 * Fills the register call's fifth and seventh arguments with empty strings. The default
	 * listener hides the reg_pd_message dialog.
	 */
	protected void doRegister(String accountIn, String mail,
			String password, String srvCode, String nickname,
			IRequestListener listener) {
		showProgressDialog(R.string.reg_pd_message);
		IRequestListener userRequestListener = null;
		if(listener == null){
			userRequestListener = creatRegisterRequestListener();
		}else{
			userRequestListener = listener;
		}
		mUserMgr.register(accountIn, mail, password, srvCode, "", nickname, "",userRequestListener);
	}
	
	/**
	 * Same as the overload above, but also passes otherProp through to register.
	 */
	protected void doRegister(String accountIn, String mail,
			String password, String srvCode, String nickname,HashMap<String, String> otherProp,
			IRequestListener listener) {
		showProgressDialog(R.string.reg_pd_message);
		IRequestListener userRequestListener = null;
		if(listener == null){
			userRequestListener = creatRegisterRequestListener();
		}else{
			userRequestListener = listener;
		}
		mUserMgr.register(accountIn, mail, password, srvCode, "", nickname, "",otherProp, userRequestListener);
	}

	/**
	 * Same shape as creatLoginRequestListener, routing to registerSuccess or registerFail.
	 */
	protected IRequestListener creatRegisterRequestListener() {
		IRequestListener userRequestListener = new IRequestListener() {
			@Override
			public void onUserRequestResult(final Response response, final String msg, Object result) {
				new ForeTask()  {
					@Override
					public void onFore() {
						hideProgressDialog();
						if(response.mError == 0){
							registerSuccess(response);
						} else {
							String msgTemp = msg;
							if(TextUtils.isEmpty(msgTemp)){
								msgTemp = ErrorInfoConstants.getErrMsg(response.mError);
							}
							registerFail(response.mError, msgTemp);
						}
					}
				}.start();
			}
		};
		return userRequestListener;
	}
	
	protected void registerSuccess(Response response){
	}
	protected void registerFail(int errcode, String errMsg){
		showMsg(errMsg);
	}
	
	/**
	 * Uses the default progress dialog; the default listener below closes it before calling either
	 * hook.
	 */
	protected void doModifyPwd(String oldPwd, String newPwd,
			IRequestListener listener) {
		showProgressDialog();
		IRequestListener userRequestListener = null;
		if(listener == null){
			userRequestListener = creatModifyPwdRequestListener();
		}else{
			userRequestListener = listener;
		}
		mUserMgr.modifyPassword(oldPwd, newPwd, userRequestListener);
	}
	protected IRequestListener creatModifyPwdRequestListener() {
		IRequestListener userRequestListener = new IRequestListener() {
			@Override
			public void onUserRequestResult(final Response response, final String msg, Object result) {
				new ForeTask()  {
					@Override
					public void onFore() {
						hideProgressDialog();
						if(response.mError == 0){
							modifyPwdSuccess(response);
						} else {
							String msgTemp = msg;
							if(TextUtils.isEmpty(msgTemp)){
								msgTemp = ErrorInfoConstants.getErrMsg(response.mError);
							}
							modifyPwdSFail(response.mError, msgTemp);
						}
					}
				}.start();
			}
		};
		return userRequestListener;
	}
	
	protected void modifyPwdSuccess(Response response){
	}
	protected void modifyPwdSFail(int errcode, String errMsg){
		showMsg(errMsg);
	}
	
	/**
	 * Shows no progress dialog. It differs from doFindPwdSmsCode113 only by passing 1 instead of 2
	 * to getSmsCode.
	 */
	protected void doRegistSmsCode113(String phone,	IRequestListener listener){
		IRequestListener userRequestListener = null;
		if(listener == null){
			userRequestListener = creatmsCodeRequestListener();
		}else{
			userRequestListener = listener;
		}
		mUserMgr.getSmsCode(phone, 1, userRequestListener);
	}
	/**
	 * Sends WinProtocol110 itself and turns its onResultCallback into an IRequestListener call,
	 * filling an empty errMsg from ErrorInfoConstants first.
	 */
	protected void doRegistSmsCode110(final String phone,	final IRequestListener listener) {
		WinProtocol110 mProcolbase = new WinProtocol110(mContext, phone);
		mProcolbase
				.setCallback(new net.zenvotro.winbase.protocol.WinProtocolBase.onResultCallback() {

					@Override
					public void onProtocolResult(int protocolType,
							Response response, String errMsg) {
						String msg = errMsg;
						if(isEmpty(msg)){
							msg = ErrorInfoConstants.getErrMsg(response.mError);
						}
						IRequestListener userRequestListener = null;
						if(listener == null){
							userRequestListener = creatmsCodeRequestListener();
						}else{
							userRequestListener = listener;
						}
						if(userRequestListener != null){
							userRequestListener.onUserRequestResult(response, msg, null);
						}
					}
				});
		// The request is sent with false here; the other protocol calls in this class pass true.
		mProcolbase.sendRequest(false);
	}

	protected void doFindPwdSmsCode113(String phone, IRequestListener listener) {
		IRequestListener userRequestListener = null;
		if(listener == null){
			userRequestListener = creatmsCodeRequestListener();
		}else{
			userRequestListener = listener;
		}
		mUserMgr.getSmsCode(phone, 2, userRequestListener);
	}
	
	/**
	 * Ignores msg and toasts only a fixed success or failure text. It calls showMsg straight from
	 * the callback, without a ForeTask.
	 */
	protected IRequestListener creatmsCodeRequestListener() {
		IRequestListener userRequestListener = new IRequestListener() {
			@Override
			public void onUserRequestResult(final Response response, final String msg, Object result) {
				if(response.mError == 0){
					showMsg("验证码发送成功");
				} else {
					showMsg("验证码发送失败");
				}
			}
		};
		return userRequestListener;
	}
	
	/**
	 * Shows no progress dialog. The default listener below calls the hooks straight from the
	 * callback, without a ForeTask.
	 */
	protected void doResetPassword(String phone, String smsCode, String newPwd,	IRequestListener listener) {
		IRequestListener userRequestListener = null;
		if(listener == null){
			userRequestListener = creatmsResetPasswordListener();
		}else{
			userRequestListener = listener;
		}
		mUserMgr.resetPassword(phone, smsCode, newPwd, userRequestListener);
	}
	
	
	protected IRequestListener creatmsResetPasswordListener() {
		IRequestListener userRequestListener = new IRequestListener() {
			@Override
			public void onUserRequestResult(final Response response, final String msg, Object result) {
				if(response.mError == 0){
					resetSuccess(response);
				} else {
					String msgTemp = msg;
					if(TextUtils.isEmpty(msgTemp)){
						msgTemp = ErrorInfoConstants.getErrMsg(response.mError);
					}
					resetFail(response.mError, msgTemp);
				}
			}
		};
		return userRequestListener;
	}
	
	protected void resetSuccess(Response response){

	}
	protected void resetFail(int errcode, String errMsg){

		showMsg(errMsg);
	}
	
	/**
	 * The user id comes from the current BaUserInfo's baid, so a user must be logged in before
	 * this is called.
	 */
	protected void doModifyPhone(String oldPhone, String newPhone, String smsCode,	IRequestListener listener){
		IRequestListener userRequestListener = null;
		if(listener == null){
			userRequestListener = creatmsModifyPhoneListener();
		}else{
			userRequestListener = listener;
		}
		String userid = mUserMgr.getBaUserInfo().getBaid();
		mUserMgr.changemobilenum(userid, oldPhone, newPhone, smsCode, userRequestListener);
	}

    /**
     * Loads the profile of the current baid through WinProtocol134. The progress dialog is hidden
     * in both branches of the callback.
     */
    public void doLoadUserInfo(){
    	String userid = mUserMgr.getBaUserInfo().getBaid();
    	showProgressDialog();

		WinProtocol134 winProtocol134 = new WinProtocol134(getApplicationContext(), userid, null, "4");
		winProtocol134.setCallback(new WinProtocolBase.onResultCallback() { 
			@Override
			public void onProtocolResult(int protocolType, Response response,
					String errMsg) {
				WinUserManagerActivity.this.hideProgressDialog();
				if (response.mError == 0) {
					// Parses response.mContent into a BainfoModel only on success, then passes it
					// to loadUserInfoSuccess, which stores it and may start the chat login.
					BainfoModel bf = new BainfoModel(response.mContent, WinUserManagerActivity.this.mContext);
					loadUserInfoSuccess(bf);
				}else{
                    String msgTemp = errMsg;
                    if(TextUtils.isEmpty(msgTemp)){
                        msgTemp = ErrorInfoConstants.getErrMsg(response.mError);
                    }
					loadUserInfoFail(response.mError, msgTemp);
				}
			}
		});
		winProtocol134.sendRequest(true);
    }

    /**
     * Stores the model locally first. It then logs into the chat session only when
     * ZenvotroHXReflectHelper reports no active login, so a repeat load does not log in twice.
     */
    protected void loadUserInfoSuccess(BainfoModel bf){
		mUserMgr.storeBaInfoModel(this, bf);

		if(!ZenvotroHXReflectHelper.isLogined()) {
			loginHx(bf.getHxUsername(), bf.getHxPwd());
		}
	}

	/**
	 * Returns whatever loadUserInfoSuccess last stored through storeBaInfoModel.
	 */
	protected BainfoModel readBaInfoModelLocal(){

		return mUserMgr.getBaInfoModel(this);
	}

	protected void loadUserInfoFail(int errcode, String errMsg){
		showMsg(errMsg);
	}

    /**
     * The progress dialog is closed by the default listener before either hook runs.
     */
    protected void doUpdateUserInfo(JSONObject userInfo, IRequestListener listener){
    	showProgressDialog();
		IRequestListener userRequestListener = null;
		if(listener == null){
			userRequestListener = creatUpdateUserInfoRequestListener();
		}else{
			userRequestListener = listener;
		}
		// updateUserInfo takes a JSONArray, so the single object is wrapped in a one-element
		// array.
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(userInfo);
		mUserMgr.updateUserInfo(jsonArray,null,null,userRequestListener);
    }


  	protected IRequestListener creatUpdateUserInfoRequestListener(){


		IRequestListener userRequestListener = new IRequestListener() {
			@Override
			public void onUserRequestResult(final Response response, final String msg, Object result) {
				new ForeTask()  {
					@Override
					public void onFore() {
						hideProgressDialog();
						if(response.mError == 0){
							updateUserInfoSuccess(response);
						} else {
							String msgTemp = msg;
							if(TextUtils.isEmpty(msgTemp)){
								msgTemp = ErrorInfoConstants.getErrMsg(response.mError);
							}
							updateUserInfoSFail(response.mError, msgTemp);
						}
					}
				}.start();
			}
		};
		return userRequestListener;
  	}

	protected void updateUserInfoSuccess(Response response){
	}
	protected void updateUserInfoSFail(int errcode, String errMsg){
		showMsg(errMsg);
	}
	


	/**
	 * Order: open the login screen, clear the main tab's resource cache and finish it, end the
	 * chat session, then clear the user manager's state.
	 */
	protected void logout(){
    	NaviEngine.doJumpToLogin(this, -1);
		MainTabActivity activity = (MainTabActivity)MainTabActivity.getMainTabActivity();
		// getMainTabActivity can return null, for example when the main tab is not running; then
		// only the cache and finish steps are skipped.
		if(activity != null){
			activity.getResourceObj();
			ResourceObject.clearCache(activity.getResourceObj().getTreeCode());
			activity.finish();
		}
		logoutHx();
		mUserMgr.logout(this);
	}
	
	protected IRequestListener creatmsModifyPhoneListener() {
		IRequestListener userRequestListener = new IRequestListener() {
			@Override
			public void onUserRequestResult(final Response response, final String msg, Object result) {
				if(response.mError == 0){
					modifyPhoneSuccess(response);
				} else {
					String msgTemp = msg;
					if(TextUtils.isEmpty(msgTemp)){
						msgTemp = ErrorInfoConstants.getErrMsg(response.mError);
					}
					modifyPhoneFail(response.mError, msgTemp);
				}
			}
		};
		return userRequestListener;
	}
	
	protected void modifyPhoneSuccess(Response response){
	}
	protected void modifyPhoneFail(int errcode, String errMsg){
		showMsg(errMsg);
	}
	
	/**
	 * Sends WinProtocol442 with the given title, detail and user id. No progress dialog is shown.
	 */
	protected void suggestionSubmin(final String title, final String detail, final String userid){
		WinProtocol442 p = new WinProtocol442(title, detail, null, userid);
		p.setCallback(new WinProtocolBase.onResultCallback() {

			@Override
			public void onProtocolResult(int protocolType, Response response,
					String errMsg) {
				// Success is read from the protocol's Result442.success, not from response.mError.
				// The error code is used only to build the fallback message.
				Result442 result = p.getResult();
				if(result.success){
					suggestionSubminSuccess(response);
				} else {
					String msgTemp = errMsg;
					if(TextUtils.isEmpty(msgTemp)){
						msgTemp = ErrorInfoConstants.getErrMsg(response.mError);
					}
					suggestionSubminFail(response.mError,msgTemp);
				}
			}
		});
		p.sendRequest(true);
	}
	
	
	protected void suggestionSubminSuccess(Response response){
	}
	
	protected void suggestionSubminFail(int errcode, String errMsg){
		showMsg(errMsg);
	}
	

	/**
	 * Three consecutive request codes, 10001 to 10003, kept distinct so onActivityResult can tell
	 * the gallery, camera and crop results apart.
	 */
	private static final int CAPTURE_CODE = 10001;//拍照
	private static final int IMAGE_CODE = CAPTURE_CODE+1;//相册
	private static final int PHOTO_REQUEST_CUT = CAPTURE_CODE+2;
	/**
	 * Fixed file the camera writes to. Each capture overwrites myphoto.jpg, and the CAPTURE_CODE
	 * result crops this Uri.
	 */
	private Uri mTmpShopImgUri;
	
	protected void openGallery(){
		// Also set for the gallery, but a gallery result is cropped from the Uri in the returned
		// Intent, not from this file.
		mTmpShopImgUri = Uri.fromFile(new File(DirConstants.DEFAULT_IMG_DIR, "myphoto.jpg"));
		//调用系统图库
		Intent album = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		NaviEngine.doJumpForwardWithResult(mContext,album,IMAGE_CODE);
	}
	
	protected void openCammera(){
		mTmpShopImgUri = Uri.fromFile(new File(DirConstants.DEFAULT_IMG_DIR, "myphoto.jpg"));
		//调用系统拍照
		Intent intent=new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera save the full picture to mTmpShopImgUri, so its result
		// Intent is not read.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mTmpShopImgUri);
		NaviEngine.doJumpForwardWithResult(mContext,intent,CAPTURE_CODE);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled or failed results are ignored, with no message. A gallery result with a null
		// Intent is also skipped.
		if(resultCode==RESULT_OK){
			if(requestCode==IMAGE_CODE){
				if(data!=null){
					Uri uri=data.getData();
					cropImg(uri);
				}
			}
			else if(requestCode==CAPTURE_CODE){
				// Gallery and camera results both go to cropImg. That starts the crop activity,
				// whose own result comes back here as PHOTO_REQUEST_CUT.
				cropImg(mTmpShopImgUri);
			}else if(requestCode == PHOTO_REQUEST_CUT){
				// Reads the file the crop wrote at mOutUri. A missing file toasts 文件不存在 instead of
				// calling takePictureSuccess.
				if(mOutUri!=null){
					String path =mOutUri.getPath();
					File f = new File(mOutUri.getPath());  
					if (f.exists()) {
						// The whole cropped file is decoded into a Bitmap, and the path and bitmap
						// go to the takePictureSuccess hook.
						Bitmap bm = BitmapFactory.decodeFile(path);
						takePictureSuccess(path,bm);
					}else{
						showMsg("文件不存在");
					}
				}
			}
		}
	}
	
	/**
	 * Asks for a 1:1 crop scaled to 320x320 JPEG. Any exception while building or starting the
	 * intent is logged and sent to takePictureSubminFail.
	 */
	private void cropImg(Uri imageuri) {
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(imageuri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			// aspectY aspectX 宽高的比例
			intent.putExtra("aspectY", 1);
			// 输出图片大小
			intent.putExtra("outputX", 320);
			intent.putExtra("outputY", 320);
			
			intent.putExtra("outputFormat", "JPEG");
			
			// Each crop gets a new timestamped file name, so earlier crops in DEFAULT_IMG_DIR are
			// not overwritten.
			mOutUri = Uri.fromFile(new File(DirConstants.DEFAULT_IMG_DIR, getImageName()));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutUri);
			intent.putExtra("noFaceDetection", true);
			// With return-data false the image comes back only through the EXTRA_OUTPUT file,
			// which is why onActivityResult reads mOutUri.
			intent.putExtra("return-data", false);
			NaviEngine.doJumpForwardWithResult(mContext,intent,PHOTO_REQUEST_CUT);
		} catch(Exception e){
			WinLog.e(e);
			takePictureSubminFail();
		}
	}
	
	/**
	 * Builds names like photo<millis>.jpg from System.currentTimeMillis.
	 */
	public String getImageName() {

		return "photo"+  System.currentTimeMillis()+".jpg";
	}
	
	/**
	 * Set by cropImg just before the crop starts; read when the PHOTO_REQUEST_CUT result arrives.
	 */
	private Uri mOutUri;
	
	protected void takePictureSuccess(String path,Bitmap bitmap){}
	
	protected void takePictureSubminFail(){
		showMsg("获取图片失败");
	}
	
	/**
	 * Uploads the bytes for the current user's baid. The dialog opened here is hidden only by the
	 * default listener.
	 */
	protected void doUploadBaPhoto(byte[] fileByte, IRequestListener listener){
		showProgressDialog();
		IRequestListener userRequestListener = null;
		if(listener == null){
			userRequestListener = creatUploadBaPhotoListener();
		}else{
			userRequestListener = listener;
		}
		BaUserInfo baUserInfo = mUserMgr.getBaUserInfo();
		// The upload file name is a random UUID plus .png, so repeat uploads never share a name.
		mUserMgr.updateBaInfo(baUserInfo.getBaid(), fileByte, UUID.randomUUID().toString() + ".png", userRequestListener);
	}
	protected IRequestListener creatUploadBaPhotoListener() {
		IRequestListener userRequestListener = new IRequestListener() {
			@Override
			public void onUserRequestResult(final Response response, final String msg, Object result) {
				// Hides the dialog and picks the hook directly in the callback, with no ForeTask,
				// unlike the login listener.
				hideProgressDialog();
				if(response.mError == 0){
					uploadBaPhotoSuccess(response);
				} else {
					String msgTemp = msg;
					if(TextUtils.isEmpty(msgTemp)){
						msgTemp = ErrorInfoConstants.getErrMsg(response.mError);
					}
					uploadBaPhotoFail(response.mError, msgTemp);
				}
			}
		};
		return userRequestListener;
	}
	
	protected void uploadBaPhotoSuccess(Response response){
		
	}
	protected void uploadBaPhotoFail(int errcode, String errMsg){
		showMsg(errMsg);
	}
	
	
	
	

	
	
	protected void showMsg(String msg){
		WinToast.show(mContext, msg);
	}


	/**
	 * Uses the platform default charset for getBytes and upper-cases the digest string. A null
	 * rowkeyid throws NullPointerException.
	 */
	public String getMd5(String rowkeyid){
		return UtilsSignatureMd5.getMessageDigest(rowkeyid.getBytes()).toUpperCase();
	}


	/**
	 * Shared by saveSettingValue and getSettingValue, so both use the same preferences file.
	 */
	private static final String SP_NAME = "setting_config";
	protected void saveSettingValue(String setKey,String setValue) {
		SharedPreferences settings = mContext.getSharedPreferences(SP_NAME,Context.MODE_MULTI_PROCESS);
		// commit writes synchronously, so a value saved here can be read back at once.
		settings.edit().putString(setKey, setValue).commit();
	}

	/**
	 * Returns defaultValue when setKey has never been saved.
	 */
	protected String getSettingValue(String setKey, String defaultValue) {
		SharedPreferences settings = mContext.getSharedPreferences(SP_NAME,Context.MODE_MULTI_PROCESS);
		return settings.getString(setKey, defaultValue);
	}

	@Override
	protected void onResourceDownloadSuccess() {

	}

	/**
	 * 登陆环信
	 * @param hx_id
	 * @param hx_pwd
	 */
	protected void loginHx(String hx_id,String hx_pwd){

		// Only the chat id is logged, not the password.
		WinLog.t("hxID", "hxID = " + hx_id);
		// Login is skipped when either credential is null or empty, for example when the loaded
		// BainfoModel has no chat account.
		if (!TextUtils.isEmpty(hx_id) && !TextUtils.isEmpty(hx_pwd)) {
			ZenvotroHXReflectHelper.login(hx_id, hx_pwd);
		}
	}
	protected void logoutHx(){
		// Logout is called only while isLogined reports a session, so calling logoutHx twice is
		// harmless.
		if(ZenvotroHXReflectHelper.isLogined()) {
			ZenvotroHXReflectHelper.logout(true);
		}
	}
}
