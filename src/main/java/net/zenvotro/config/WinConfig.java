/*
 * Turns the configured login mode and the active project flavor into the Intent for a registration
 * or login screen, sends the user back to the start screen on logout, and stores account and
 * customer data from the server's replies to login-family requests. getLoginIntent reads a numeric
 * mode from UtilsConfigProperties, then picks an activity through ordered Project checks.
 * handleUserManager reads the reply content, then branches on the numeric protocol type and casts
 * the given protocol object to the matching request class to get back the user name and password
 * it sent. Every member is static and the class holds no state of its own.
 */
package net.zenvotro.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import net.zenvotro.component.Project;
import net.zenvotro.component.libadapter.bayercomsumer.WinBayerComsumerHelper;
import net.zenvotro.component.libadapter.hxhelper.ZenvotroHXReflectHelper;
import net.zenvotro.component.libadapter.winchat.WinPushHelper;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.p1xx.WinProtocol101;
import net.zenvotro.component.protocol.p1xx.WinProtocol102;
import net.zenvotro.component.protocol.p1xx.WinProtocol103;
import net.zenvotro.component.protocol.p1xx.WinProtocol107;
import net.zenvotro.component.protocol.p1xx.WinProtocol133;
import net.zenvotro.component.usermgr.UserMgrUtils;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.parser.model.LoginModel;
import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.utils.UtilsConfigProperties;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.frame.main.EnterPriseLogin;
import net.zenvotro.wincrm.frame.main.StartFragmentActivity;
import net.zenvotro.wincrm.frame.membermgr.aiyingshi.FC_AYS_Before_LoginActivity;
import cyridex.net.zenvotro.wincrm.frame.activity.WinbaLoginActivity;
import net.zenvotro.wincrm.frame.membermgr.sign.FC_2115_Registration;
import net.zenvotro.wincrm.frame.membermgr.sign.FC_2116_Registration;
import net.zenvotro.wincrm.frame.membermgr.sign.FC_2132_Login;
import net.zenvotro.wincrm.frame.membermgr.sign.FC_2135_Registration;
import net.zenvotro.wincrm.frame.membermgr.sign.FC_2136_LoginActivity;
import net.zenvotro.wincrm.frame.membermgr.sign.FC_2137_UserPhoneEmail_LoginActivity;
import net.zenvotro.wincrm.frame.membermgr.sign.FC_2139_CommonLoginActivity;
import net.zenvotro.wincrm.frame.membermgr.sign.FC_2139_Login_FragmentActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WinConfig extends WinUnProguard {

	/**
	 * Key read from the first customer object of a type-102 reply to get the contact id used for
	 * the account and for push.
	 */
	public static final String CONTACT_ID = "contact_id";

	private static final String TAG = WinConfig.class.getSimpleName();

	/**
	 * @param acvt
	 */
	public static void mainActivityOnCreate(Activity acvt) {
	}

	public static void init() {

	}
	
	/**
	 * get intent implicated by the set regist mode
	 * 
	 * @param activity
	 * @param extra
	 * @return
	 */
	public static Intent getRegistIntent(Activity activity, Bundle extra) {
		// Only the HersheysXP check selects FC_2116_Registration; Herborist, Loreal and the
		// fallback all resolve to FC_2135_Registration, so the returned Intent is never null.
		Intent intent;
		if (Project.isHerborist()) {
			intent = new Intent(activity, FC_2135_Registration.class);
		} else if (Project.isLoreal()) {
			intent = new Intent(activity, FC_2135_Registration.class);
		} else if (Project.isHersheysXP()) {
		    intent = new Intent(activity, FC_2116_Registration.class);
		} else {
			intent = new Intent(activity, FC_2135_Registration.class);
		}
		return intent;
	}

	/**
	 * JSON key of the customer record array that several reply types carry and that is passed on
	 * to UserMgrUtils.
	 */
	public static final String CUSTOMER = "customer";

	/**
	 * get intent implicated by the set login mode
	 * 
	 * @param activity
	 * @param extra
	 * @return null when no login activity matches the login mode
	 */
	public static Intent getLoginIntent(Activity activity, Bundle extra) {
		WinLog.t();

		Intent intent = null;
		// The mode comes from configuration as a string; a missing value is treated as mode 0, the
		// per-project selection below.
		String login_mode_1x4 = UtilsConfigProperties.getLoginMode();
		
		if (login_mode_1x4 == null) {
			login_mode_1x4 = 0 + "";
		}
		// A non-numeric mode string makes parseInt throw NumberFormatException, which is not
		// caught here and reaches the caller; for example "7" parses to 7 and reaches case 7.
		int login_mode = Integer.parseInt(login_mode_1x4);
		WinLog.t(login_mode + "");
		// Modes -1, 2 and 3, and any value outside -1..7, leave intent null and end in the toast
		// below.
		switch (login_mode) {
		case -1:
			break;
		case 0:
			// The checks run top to bottom and the first match wins; a flavor matching none falls
			// through to EnterPriseLogin with the login type taken from NaviHelper.
			if (Project.isLoreal()) {
				intent = new Intent(activity, FC_2132_Login.class);
			} else if (Project.isStudentunion()) {
				intent = new Intent(activity, FC_2139_Login_FragmentActivity.class);
			} else if (Project.isLoreadBA() || Project.isProyashop()) {
				intent = new Intent(activity, WinbaLoginActivity.class);
			} else if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) {
				intent = new Intent(activity, FC_2115_Registration.class);
				// The registration screen is opened as the login entry point, marked by the
				// init_login flag.
				intent.putExtra("init_login", true);
			} else if (Project.isAudiA3()) {
				intent = new Intent(activity, EnterPriseLogin.class);
				intent.putExtra("logintype", NaviHelper.getInstance(activity).getLoginType());
			} else if (Project.isDihonet()) {
				intent = new Intent(activity, EnterPriseLogin.class);
				// Dihonet passes a fixed login type of 4 instead of the value NaviHelper supplies
				// to AudiA3 and the fallback.
				intent.putExtra("logintype", 4);
				
			} else if (Project.isSun100ps()) {
				intent = new Intent(activity, EnterPriseLogin.class);
			} else if (Project.isPgdolf() || Project.isPgbpm()) {
				intent = new Intent(activity, EnterPriseLogin.class);
			} else if (Project.isHersheysXP()) {
				intent = new Intent(activity, FC_2136_LoginActivity.class);
			} else if (Project.isBayerConsumer()) {
				// The helper can return null, in which case intent stays null and the method shows
				// the toast and returns null.
				Class<?> clz = WinBayerComsumerHelper.getLoginActivity();
				if (clz != null) {
					intent = new Intent(activity, clz);
				}
			} else {
				intent = new Intent(activity, EnterPriseLogin.class);
				intent.putExtra("logintype", NaviHelper.getInstance(activity).getLoginType());
			}
			break;
		case 1:
			intent = new Intent(activity, EnterPriseLogin.class);
			intent.putExtra("logintype", NaviHelper.getInstance(activity).getLoginType());
			break;
		case 2:
			break;
		case 3:
			break;
		case 4:
			// Mode 4 yields a screen only for Aiyingshi and Herborist; every other flavor gets
			// null.
			if (Project.isAiyingshi()) {
				intent = new Intent(activity, FC_AYS_Before_LoginActivity.class);
			} else if (Project.isHerborist()) {
				intent = new Intent(activity, FC_2132_Login.class);
			}
			break;
		case 5:
			intent = new Intent(activity, EnterPriseLogin.class);
			break;
		case 6:
			intent = new Intent(activity, FC_2137_UserPhoneEmail_LoginActivity.class);
			break;
		case 7:
			if (Project.isEjoy365s()) {
				intent = new Intent(activity, FC_2139_Login_FragmentActivity.class);
			} else {
				intent = new Intent(activity, FC_2139_CommonLoginActivity.class);
			}
			break;
		}
		// Callers must check for null, because an unresolved mode only shows a toast and yields no
		// Intent.
		if (intent == null) {
			WinToast.show(activity, "please define the login mode");	
			return null;

		} else {
			if (extra != null) {
				// The caller's Bundle is nested under "bundledata" rather than merged, so the
				// target reads it back with getBundleExtra("bundledata").
				intent.putExtra("bundledata", extra);
			}
			WinLog.t("LunchEnterPriseLogin: jump to login!!");
		}
		return intent;
	}

	/**
	 * jump back to the start activity and finish the current one
	 * 
	 * @param acvt
	 */
	public static void handleLogout(Activity acvt) {
		Intent intent;
		// The start activity is launched through NaviEngine.doJumpForwardFinish with the current
		// activity as the origin.
		intent = new Intent(acvt, StartFragmentActivity.class);
		NaviEngine.doJumpForwardFinish(acvt, intent);
	}

	/**
	 * Handle user login or activation
	 * 
	 * @param type
	 *            the protocol type the response is from
	 * @param response
	 *            the response from server
	 * @param mAccountHelper
	 * @param mNaviHelper
	 * @param protocol
	 *            the protocol generate the request(allow for having parameter
	 *            or listener)
	 */
	public static void handleUserManager(Context mContext, int type, Response response, AccountHelper mAccountHelper,
			NaviHelper mNaviHelper, WinProtocolBase protocol) {
		// A null response does nothing; only error codes 0 and 102112 are handled, and any other
		// code returns without storing anything.
		if (response != null) {
			try {
				if (response.mError == 0 || response.mError == 102112) {
					// Token, timestamp and timeout from LoginModel are the defaults; the
					// 103/158/761 branch may replace them with top-level keys of the raw JSON.
					LoginModel loginModel = new LoginModel();
					loginModel.instance(response.mContent);
					// Content that is not a JSON object throws here and is caught by the outer
					// catch, which logs it; whatever a branch already stored before an exception
					// stays stored.
					JSONObject json = new JSONObject(response.mContent);
					String token = loginModel.mToken;
					String timestamp = loginModel.mTimeStamp;
					String timeout = loginModel.mTimeout;

					String password = null;
					String userName = null;
					// The type must match the class of the protocol argument, since each branch
					// casts it; a mismatch throws ClassCastException, caught by the outer catch.
					// Types not listed do nothing after parsing.
					switch (type) {
					case 101:
						userName = ((WinProtocol101) protocol).getUser();
						password = ((WinProtocol101) protocol).getPassword();

						// handle account and push enable
						if (Project.isCyriDex() || Project.isLoreadCS() || Project.isLoreadBA() || Project.isProyashop() || Project.isProyaba() || Project.isMaybellineba()) {
							mAccountHelper.saveAccount(userName, password, token, timeout, mNaviHelper.getSyncPeriod(), true, loginModel.mBaid,
									loginModel.mContactId, loginModel.mTag, loginModel.mCityCodes);
							UserMgrUtils.storeBaUserInfoDirect(mContext, response.mContent);
							WinPushHelper.enablePush(mContext, loginModel.mContactId, true);
						} else {
							mAccountHelper.saveAccount(userName, password, token, timeout, mNaviHelper.getSyncPeriod(), false, null, null, loginModel.mTag,
									loginModel.mCityCodes);
						}

						// handle userinfo
						if (json.has(CUSTOMER)) {
							JSONArray jsonCumstomer = json.getJSONArray(CUSTOMER);
							UserMgrUtils.storeUserInfoDirect(mContext, jsonCumstomer.toString());
						}
						break;
					case 102:
						userName = ((WinProtocol102) protocol).getUser();
						password = ((WinProtocol102) protocol).getPassword();

						// handle account and push enable
						if (Project.isLoreal() || Project.isBayerConsumer() || Project.isLoreadBA()) {
							// For these flavors the account is saved and push enabled only when a
							// non-empty customer array is present; without one, no account is
							// saved in this branch.
							if (json.has(CUSTOMER)) {
								JSONArray jsonCumstomers = json.getJSONArray("customer");
								if (jsonCumstomers != null && jsonCumstomers.length() > 0) {
									JSONObject jsonCustomer = jsonCumstomers.getJSONObject(0);
									String contactId = jsonCustomer.optString(CONTACT_ID);
									mAccountHelper.saveAccount(userName, password, token, timeout, mNaviHelper.getSyncPeriod(), false, null,
											contactId, loginModel.mTag, loginModel.mCityCodes);
									WinPushHelper.enablePush(mContext, contactId, true);
								}
							}
						} else {
							mAccountHelper.saveAccount(userName, password, token, timeout, mNaviHelper.getSyncPeriod(), false, null, null, loginModel.mTag,
									loginModel.mCityCodes);
						}

						// remove the anonymous account
						mAccountHelper.removeAccount("anonymous");

						// The first-login counter steps 0 to 1 and 1 to 2; a value of 2 or more is
						// left as it is.
						if (UserMgrUtils.getUserFirstLogin(mContext) == 0) {
							UserMgrUtils.storeUserFirstLogin(mContext, 1);
						} else if (UserMgrUtils.getUserFirstLogin(mContext) == 1) {
							UserMgrUtils.storeUserFirstLogin(mContext, 2);
						}

						// for retail login here
						if (Project.isRetail()) {
							if (json.has(CUSTOMER)) {
								JSONArray jsonCumstomers = json.getJSONArray("customer");
								try {

									// Both getString calls throw if the key is absent; the inner
									// catch logs that, so the IM login below still runs. commit
									// writes the preferences synchronously.
									JSONObject jsonCounter = new JSONObject(response.mContent);
									String channel = jsonCounter.getString("channel");
									String counterQuantity = jsonCounter.getString("counterQuantity");
									SharedPreferences sp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("channel", channel);
									editor.putString("counterQuantity", counterQuantity);
									editor.commit();
								} catch (JSONException e) {
									WinLog.e(e);
								}

								if (jsonCumstomers != null && jsonCumstomers.length() > 0) {
									JSONObject jsonCustomer = jsonCumstomers.getJSONObject(0);
									String hxID = jsonCustomer.optString("imuser");
									String hx_pwd = jsonCustomer.optString("impwd");
									WinLog.t("hxID", "hxID = " + hxID);
									// Only "***" is logged when an IM password exists, so the
									// password itself never reaches the log.
									WinLog.t("hx_pwd", "hx_pwd =" + (TextUtils.isEmpty(hx_pwd) ? "" : "***"));
									// The IM login runs only when both the id and the password are
									// non-empty.
									if (!TextUtils.isEmpty(hxID) && !TextUtils.isEmpty(hx_pwd)) {
										ZenvotroHXReflectHelper.login(hxID, hx_pwd);
									}
								}

							}
						}

						// For every flavor the customer array is stored. NestleBaby also builds a
						// parent-with-child object from the first customer: its customerBabyInfo
						// array as "items", plus customerId and password when present. An empty
						// array stores an empty string, and a first customer without
						// customerBabyInfo stores nothing.
						if (json.has(CUSTOMER)) {
							JSONArray jsonComstomers = json.getJSONArray(CUSTOMER);

							if (Project.isNestleBaby()) {
								if (jsonComstomers.length() > 0) {
									JSONObject j = jsonComstomers.getJSONObject(0);
									if (j.has("customerBabyInfo")) {
										JSONObject o = new JSONObject();
										o.put("items", j.getJSONArray("customerBabyInfo"));
										if (j.has("customerId")) {
											o.put("customerId", j.get("customerId"));
										}
										if (j.has("password")) {
											o.put("password", j.get("password"));
										}
										UserMgrUtils.storeParentInfoWithChildDirect(mContext, o.toString());
									}
								} else {
									UserMgrUtils.storeParentInfoWithChildDirect(mContext, "");
								}
							}
							UserMgrUtils.storeUserInfoDirect(mContext, jsonComstomers.toString());
						}
						break;
					case 103:
					case 158:
					case 761:
						// This branch has its own catch, so a failure here is logged and only ends
						// this case, not the whole method.
						try {

							if (json.has("token")) {
								token = json.getString("token");
							}
							if (json.has("timestamp")) {
								timestamp = json.getString("timestamp");
							}
							if (json.has("timeout")) {
								timeout = json.getString("timeout");
							}

							// Only a WinProtocol103 request saves an account, using the short
							// saveAccount form; types 158 and 761 update user info only.
							if (protocol instanceof WinProtocol103) {
								userName = ((WinProtocol103) protocol).getMobile();
								password = ((WinProtocol103) protocol).getHashedPassward();
								mAccountHelper.removeAccount("anonymous");
								mAccountHelper.saveAccount(userName, password, token, timeout, mNaviHelper.getSyncPeriod());
							}

							// handle userinfo
							if (json.has(CUSTOMER)) {
								JSONArray jsonComstomers = json.getJSONArray(CUSTOMER);
								UserMgrUtils.storeUserInfoDirect(mContext, jsonComstomers.toString());

								// Builds the same parent-with-child object as the NestleBaby path,
								// but here for every flavor whose reply has a customer array.
								if (jsonComstomers.length() > 0) {
									JSONObject j = jsonComstomers.getJSONObject(0);
									if (j.has("customerBabyInfo")) {
										JSONObject o = new JSONObject();
										o.put("items", j.getJSONArray("customerBabyInfo"));
										if (j.has("customerId")) {
											o.put("customerId", j.get("customerId"));
										}
										if (j.has("password")) {
											o.put("password", j.get("password"));
										}
										UserMgrUtils.storeParentInfoWithChildDirect(mContext, o.toString());
									}
								} else {
									UserMgrUtils.storeParentInfoWithChildDirect(mContext, "");
								}
							}

						} catch (Exception e) {
							WinLog.e(e);
							WinLog.t("Exception", e.toString());
						}
						break;

					case 104:
					case 412:
						try {

							if (json.has("customer")) {
								// Gskedp skips storing the customer array; the account update
								// below still runs.
								if (!Project.isGskedp()) {
									JSONArray jsonComstomers = json.getJSONArray(CUSTOMER);
									UserMgrUtils.storeUserInfoDirect(mContext, jsonComstomers.toString());
								}
							}

							loginModel.instance(response.mContent);
							// The account is taken from the application-wide AccountHelper rather
							// than the mAccountHelper argument, and the entry for its current user
							// name is updated with the BA id, tag and city codes while the other
							// fields are passed as null.
							AccountHelper accountHelper = AccountHelper.getInstance(WinBase.getApplication());
							String userCode = accountHelper.getUserName();
							accountHelper.updateAccount(userCode, null, null, loginModel.mBaid, null, loginModel.mTag, loginModel.mCityCodes);

						} catch (Exception e) {
							WinLog.e(e);
						}
						break;
					case 107:
						// The new password from the request is hashed again before it is stored:
						// SHA-1 through sha1String for Aiyingshi, hashString otherwise. The user
						// info is written only when the user has an id.
						WinUserInfo user = WinUserManager.getUserManager(mContext).getUserInfo();

						String newPwd = ((WinProtocol107) protocol).getHashedNewPassword();
						if (Project.isAiyingshi()) {
							user.setPassword(WinProtocolBase.sha1String(newPwd));
						} else {
							user.setPassword(WinProtocolBase.hashString(newPwd));
						}

						// store user info
						if (user.getId() != null) {
							UserMgrUtils.storeUserInfoDirect(mContext, WinUserInfo.toJSON(user).toString());
						}

						break;
					case 133:
						// The account name falls back from the mobile number to the user id, then
						// to the card number; for example, an empty mobile and a null id give the
						// card number.
						user = WinUserInfo.getInstance(mContext, null);
						String mobileNum = ((WinProtocol133) protocol).getMobile();
						String pwd = ((WinProtocol133) protocol).getPwd();
						String brandcode = ((WinProtocol133) protocol).getBrandcode();
						user.setMobileNum(mobileNum);
						user.setPassword(pwd);
						user.setBrandCode(brandcode);
						userName = mobileNum;
						if (TextUtils.isEmpty(userName)) {
							userName = user.getId();
						}

						if (TextUtils.isEmpty(userName)) {
							userName = user.getCardNo();
						}
						password = user.getPassword();

						// handle account
						mAccountHelper.saveAccount(userName, password, token, timeout, mNaviHelper.getSyncPeriod());

						// handle userinfo
						UserMgrUtils.storeUserInfoDirect(mContext, WinUserInfo.toJSON(user).toString());
						// The raw reply is stored separately as 133 detail; when a customer array
						// exists, storeUserInfoDirect is called a second time with that array.
						UserMgrUtils.storeUserDetail133Direct(mContext, response.mContent);

						if (json.has(CUSTOMER)) {
							JSONArray jsonCumstomer = json.getJSONArray(CUSTOMER);
							UserMgrUtils.storeUserInfoDirect(mContext, jsonCumstomer.toString());
						}
						break;
					case 177:
						// The 177 and 894 branches hand the reply to UserMgrUtils, 177 as the
						// parsed object and 894 as the raw string, then store any customer array.
						UserMgrUtils.saveUser177(mContext, json);
						if (json.has("customer")) {
							JSONArray jsonCumstomer = json.getJSONArray(CUSTOMER);
							UserMgrUtils.storeUserInfoDirect(mContext, jsonCumstomer.toString());
						}
						break;
					case 894:
						UserMgrUtils.saveUser894(mContext, response.mContent);
						if (json.has("customer")) {
							JSONArray jsonCumstomer = json.getJSONArray(CUSTOMER);
							UserMgrUtils.storeUserInfoDirect(mContext, jsonCumstomer.toString());
						}
						break;
					}
				}
			} catch (Exception e) {
				WinLog.e(e);
			}
		}

	}

	/**
	 * Returns false for every activity without reading it.
	 */
	public static boolean needCheckActivited(Activity acvt) {

		return false;
	}


}
