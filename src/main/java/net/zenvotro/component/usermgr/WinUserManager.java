/*
 * Funnels account operations (several login variants, registration, activation, SMS codes,
 * password changes and profile uploads) through numbered protocol objects. Each public action
 * builds a protocol, attaches a LoginCallback wrapping the caller's IRequestListener, then sends
 * it. Login and registration pass false to sendRequest, while the profile load and update calls
 * pass true. Every reply goes through LoginCallback, which first hands non-null responses to
 * WinLibInitHelper.handleLogin along with the shared AccountHelper and NaviHelper, then forwards
 * them to the caller. Stored user state is read back through UserMgrUtils getters, which isLogin
 * combines with an activation flag, and logout clears it and broadcasts a forced-logout intent.
 */
package net.zenvotro.component.usermgr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;

import net.zenvotro.component.protocol.datamodle.BainfoModel;
import net.zenvotro.component.protocol.p1xx.WinProtocol101;
import net.zenvotro.component.protocol.p1xx.WinProtocol102;
import net.zenvotro.component.protocol.p1xx.WinProtocol103;
import net.zenvotro.component.protocol.p1xx.WinProtocol104;
import net.zenvotro.component.protocol.p1xx.WinProtocol105;
import net.zenvotro.component.protocol.p1xx.WinProtocol107;
import net.zenvotro.component.protocol.p1xx.WinProtocol113;
import net.zenvotro.component.protocol.p1xx.WinProtocol115;
import net.zenvotro.component.protocol.p1xx.WinProtocol120;
import net.zenvotro.component.protocol.p1xx.WinProtocol122;
import net.zenvotro.component.protocol.p1xx.WinProtocol133;
import net.zenvotro.component.protocol.p1xx.WinProtocol158;
import net.zenvotro.component.protocol.p1xx.WinProtocol159;
import net.zenvotro.component.protocol.p1xx.WinProtocol173;
import net.zenvotro.component.protocol.p1xx.WinProtocol177;
import net.zenvotro.component.protocol.p1xx.model.g133.UserDetailInfo133;
import net.zenvotro.component.protocol.p3xx.WinProtocol341;
import net.zenvotro.component.protocol.p4xx.WinProtocol412;
import net.zenvotro.component.protocol.p4xx.WinProtocol420;
import net.zenvotro.component.protocol.p7xx.WinProtocol761;
import net.zenvotro.component.protocol.p8xx.WinProtocol894;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.libadapter.winconfig.WinLibInitHelper;
import net.zenvotro.winbase.mobileinfo.HardwareInfo;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;

/**
 * @note 账号登陆相关接口的动作管理器
 *
 */
public class WinUserManager {

    public static final String TAG = WinUserManager.class.getSimpleName();

    public static final boolean DEBUG = true;

    /**
     * Public broadcast action for child-info changes; no method in this class sends it.
     */
    public static final String ACTION_CHILDINFO_CHANGED = "net.zenvotro.wincrm.action_child_info_changed";
	
	/**
	 * Broadcast by storeBaInfoModel just before the serialized BA profile is written.
	 */
	public static final String ACTION_USER_PROFILE_CHANGED = "net.zenvotro.wincrm.ACTION_USER_PROFILE_CHANGED";

    /**
     * loginEnterprise switches on these values; IEMI is defined as ANONYMOUS + 1, so it equals 2.
     */
    public static final int LOGIN_TYPE_ANONYMOUS = 1;       //匿名登入
    public static final int LOGIN_TYPE_IEMI = LOGIN_TYPE_ANONYMOUS + 1;       //IEMI登入

    /**
     * Lazily created by getUserManager; the constructor is public, so callers can still create
     * separate instances that do not share this field.
     */
    private static WinUserManager sUserMgr;

    private Context mContext;

    private AccountHelper mAccountHelper;

    private NaviHelper mNaviHelper;

    /**
     * Holding the application context rather than the argument keeps a long-lived manager from
     * retaining an Activity; the account and navigation helpers are resolved once and reused by
     * every LoginCallback.
     */
    public WinUserManager(Context ctx) {
        mContext   = ctx.getApplicationContext();
        mAccountHelper   = AccountHelper.getInstance(mContext);
        mNaviHelper = NaviHelper.getInstance(mContext);
    }

    /**
     * Synchronized so two threads making the first call cannot create two instances; the context
     * from the first call is kept and later ctx arguments are ignored.
     */
    public static synchronized WinUserManager getUserManager(Context ctx) {                
        if (sUserMgr == null) {
            sUserMgr = new WinUserManager(ctx);
        }

        return sUserMgr;
    }

    /**
     * Static shortcut to the instance getUserInfo, returning null when no user string is stored.
     */
    public static WinUserInfo getUserInfo(Context context) {


        WinUserManager um = WinUserManager.getUserManager(context);

        if (null == um) {
            return null;
        }

        return um.getUserInfo();
    }

    /**
     * Send request as per request callback interface.
     *
     * @param protocol  The protocol object.
     * @param listener  The callback listener.
     */
    private void sendRequest(WinProtocolBase protocol,
            WinProtocolBase.onResultCallback listener, boolean needAccount) {
        // The callback is attached before sending so the response has a receiver when it arrives;
        // needAccount is passed straight through to the protocol.
        protocol.setCallback(listener);
        protocol.sendRequest(needAccount);
    }

    /**
     * 账号登入102
     *
     * @param user
     * @param pwd
     * @param listener
     */
    public void login102(String user, String pwd, IRequestListener listener) {
		// The constructor takes the password before the user name, the reverse of this method's
		// parameters.
		WinProtocol102 protocol = new WinProtocol102(mContext, pwd, user);
        protocol.setCallback(new LoginCallback(listener, protocol));
        protocol.sendRequest(false);
    }

    /**
     * 手机验证码登录的接口 105
     */

    public void login105(String phone, String code, long lastModified, int directType, IRequestListener listener) {
        // Phone, SMS code, lastModified and directType are passed through unchanged; the reply
        // reaches handleLogin via LoginCallback like the other logins.
        WinProtocol105 protocol = new WinProtocol105(mContext, phone, code, lastModified, directType);
        protocol.setCallback(new LoginCallback(listener, protocol));
        protocol.sendRequest(false);
    }

    /**
     * 注营员登入
     *
     * @param usr
     * @param pwd
     * @param listener
     */
    public void login894(String usr, String pwd, IRequestListener listener) {
        // The city id is not supplied by the caller but taken from WinBase.getSrcString() at call
        // time.
        String cityId = WinBase.getSrcString();
        WinProtocol894 protocol = new WinProtocol894(mContext, usr, pwd, cityId);
        protocol.setCallback(new LoginCallback(listener, protocol));
        protocol.sendRequest(false);
    }

    /**
     * 匿名登入
     * @param user
     * @param pwd
     * @param listener
     * @param logintype 1 匿名，2 IEMI登入
     */
    public void loginEnterprise(String user, String pwd, IRequestListener listener, int logintype) {
        // Type 1 replaces the caller's credentials with a fixed anonymous pair, and type 2 uses
        // the device ID as both user and password. Any other value leaves user and pwd as given,
        // and logintype itself is still sent to protocol 101.
        switch (logintype) {
            case LOGIN_TYPE_ANONYMOUS:
                user = "anonymous";
                pwd  = "anonymous_123";
                break;
            case LOGIN_TYPE_IEMI:
                user = new HardwareInfo(mContext).getDeviceID();
                pwd  = user;
                break;
        }
        WinProtocol101 protocol = new WinProtocol101(mContext, pwd, user,logintype);
        protocol.setCallback(new LoginCallback(listener, protocol));
        protocol.sendRequest(false);
    }

    /**
     * 客户激活协议(122)
     */
    public void activeBy122(String mobileNumber,
            String checkCode,
            String email,
            String pwd,
            String weixinName,
            String refereeRelationCode,
            IRequestListener listener) {

        // The constructor expects checkCode before mobileNumber, unlike this method's parameter
        // order.
        WinProtocol122 protocol = new WinProtocol122(
                mContext, checkCode, mobileNumber, email, pwd, weixinName, refereeRelationCode);
        protocol.setCallback(new LoginCallback(listener, protocol));
        protocol.sendRequest(false);
    }

    /**
     * 修改手机号码
     *
     * @param userid
     * @param code
     * @param mobileNumber
     *
     */
    public void changemobilenum(String userid, String code, String mobileNumber, String checkCode, IRequestListener listener) {

        // userid, code, new mobileNumber and checkCode go to protocol 341 without a stored-account
        // lookup.
        WinProtocol341 protocol = new WinProtocol341(mContext, userid, code, mobileNumber, checkCode);

        protocol.setCallback(new LoginCallback(listener, protocol));
        protocol.sendRequest(false);
    }

    /**
     * 获取验证码下发
     * @param protocol
     * @param listener
     */
    public void acquireCounterActivateSMSCode(WinProtocolBase protocol, IRequestListener listener) {
        // The caller builds the protocol; this method only attaches the LoginCallback and sends it
        // without account data.
        protocol.setCallback(new LoginCallback(listener, protocol));
        protocol.sendRequest(false);
    }



    /**
     * 手机验证码获取(113)
     *
     * @param   listener    
     */
    public void getSmsCode(String mobileNumber,
                                    int messageLevel,IRequestListener listener) {

        // The stored user's id is attached when one exists and null otherwise, so codes can be
        // requested before anyone has logged in.
        WinUserInfo user = getUserInfo(mContext);

        WinProtocol113 protocol = new WinProtocol113(mContext
                , mobileNumber, messageLevel, (user != null
        ? user.getId() : null));
        protocol.setCallback(new LoginCallback(listener, protocol));
        protocol.sendRequest(false);
    }

    /**
     * 忘记密码重置 (115)
     * @param mobileNumber
     * @param smsCode
     * @param password     
     * @param listener     
     */
    public void resetPassword(String mobileNumber, String smsCode,
                              String password,  IRequestListener listener) {

        WinProtocol115 protocol = new WinProtocol115(
                mContext, mobileNumber, smsCode, password);
        protocol.setCallback(new LoginCallback(listener, protocol));
        protocol.sendRequest(false);
    }

    /**
     * 密码修改(107)
     *
     * @param oldPassword The old password.
     * @param newPassword The new password.
     * @param listener    The result listener.
     */
    @SuppressLint("DefaultLocale")
	public void modifyPassword(String oldPassword, String newPassword,
			IRequestListener listener) {

        // The customer id comes from the stored user, and getUserInfo returns null when nothing is
        // stored.
        WinUserInfo info = this.getUserInfo();
        String customid = info.getId();

        BainfoModel bainfoModel = getBaInfoModel(mContext);

        // The role code comes from the stored BA profile; it stays null when getBaInfoModel yields
        // null.
        String role = null;
        if (bainfoModel != null) {
			role = bainfoModel.getRoleCode();
		}

		WinProtocol107 protocol = new WinProtocol107(mContext, customid,
                oldPassword, newPassword, role);
        protocol.setCallback(new LoginCallback(listener, protocol));
        protocol.sendRequest(false);
    }

    /**
     * 密码修改(173)
     *
     * @param oldPassword The old password.
     * @param newPassword The new password.
     * @param listener    The result listener.
     */
    @SuppressLint("DefaultLocale")
    public void modifyPasswordEnterprise(String oldPassword, String newPassword,
            IRequestListener listener) {
        WinUserInfo info = getUserInfo();
        // Local pre-check runs only when a password is stored: hashPwd(oldPassword) and the stored
        // value are both lowercased and compared. With no stored password the check is skipped and
        // the request is sent.
        if (info.getPassword() != null
                && !UserMgrUtils.hashPwd(oldPassword).toLowerCase().equals(
                info.getPassword().toLowerCase())) {
            // On a local mismatch a Response is built without any network call and the listener is
            // invoked directly with a null third argument; handleLogin is not involved.
            Response response = new Response(mNaviHelper);
            response.mError = 102203; //本地判断错误，由原密码输入不正确引发
            listener.onUserRequestResult(response, ErrorInfoConstants.getErrMsg(response.mError), null);
        } else {
            // Protocol 173 is keyed by the stored mobile number rather than the user id, and is
            // built without a context.
            String customid = info.getMobileNum();
            WinProtocol173 protocol = new WinProtocol173(customid,
                    oldPassword, newPassword);
            protocol.setCallback(new LoginCallback(listener, protocol));
            protocol.sendRequest(false);
        }
    }

    /**
     * 注册103
     * 
     * @param   mobileNumber The mobile phone number.
     */
    public void register(String mobileNumber,
                         String email,
                         String password,
                         String checkCode,
                         String refereeRelationCode, 
                         String weixinName,
						 String createDbType,
                         IRequestListener listener) {

        // Basic registration over protocol 103; the other register overloads differ only in which
        // extra fields they give the protocol.
        WinProtocol103 protocol = new WinProtocol103(mContext,
                mobileNumber, email, password, checkCode, refereeRelationCode, weixinName, createDbType);
        protocol.setCallback(new LoginCallback(listener, protocol));
        protocol.sendRequest(false);
    }

    /*
    * 注册103 -附带其他属性
    * */
    public void register(String mobileNumber,
                         String email,
                         String password,
                         String checkCode,
                         String refereeRelationCode,
                         String weixinName,
                         String createDbType,
                         HashMap<String,String> otherProp,
                         IRequestListener listener) {

        WinProtocol103 protocol = new WinProtocol103(mContext,
                mobileNumber, email, password, checkCode, refereeRelationCode, weixinName, createDbType);
        // Extra key/value properties are attached after construction and before sending, so they
        // are included in the request.
        protocol.setOtherProp(otherProp);
        protocol.setCallback(new LoginCallback(listener, protocol));
        protocol.sendRequest(false);
    }

    public void register(String mobileNumber,
                         String email,
                         String password,
                         String checkCode,
                         String refereeRelationCode,
                         String weixinName,
                         String createDbType,
                         String longtitude,
                         String latitude,
                         String locationAccuracy,
                         String coordinateType,
                         IRequestListener listener) {

        // Location fields (longitude, latitude, accuracy, coordinate type) are given to the longer
        // 103 constructor.
        WinProtocol103 protocol = new WinProtocol103(mContext, mobileNumber, email, password,
                checkCode, refereeRelationCode, weixinName, createDbType, longtitude, latitude,locationAccuracy,coordinateType);
        protocol.setCallback(new LoginCallback(listener, protocol));
        protocol.sendRequest(false);
    }

    // 店主注册(158)
    public void registerOnwer(String mobile,
                                 String name,
                                 String storename,
                                 String storeid,
                                 String address,
                                 String addressdetail,
                                 String longitude,
                                 String latitude,
                              IRequestListener listener){
        // Protocol 158 takes name before mobile, swapping the first two parameters of this method.
        WinProtocol158 protocol = new WinProtocol158(mContext, name, mobile, storename, storeid, address, addressdetail, longitude, latitude);
        protocol.setCallback(new LoginCallback(listener, protocol));
        protocol.sendRequest(false);
    }

    // 用户注册(158)，附带客户id
    public void registeruser(String mobile,
                             String name,
                             String storename,
                             String storeid,
                             String address,
                             String addressdetail,
                             String longitude,
                             String latitude,
                             String customerid,
                             IRequestListener listener){
        // Same as registerOnwer, but the trailing customerid selects the 158 constructor that ties
        // the registration to an existing customer.
        WinProtocol158 protocol = new WinProtocol158(mContext, name, mobile, storename, storeid, address, addressdetail, longitude, latitude, customerid);
        protocol.setCallback(new LoginCallback(listener, protocol));
        protocol.sendRequest(false);
    }


    public void getList761(Context context,String cmobile,String imobile,String type,IRequestListener listener){
        // Built with the context argument rather than mContext, unlike the other actions.
        WinProtocol761 protocol = new WinProtocol761(context, cmobile, imobile, type);
        protocol.setCallback(new LoginCallback(listener, protocol));
        protocol.sendRequest(false);
    }


    public void register(String mobileNumber,
                         String email,
                         String password,
                         String checkCode,
                         String refereeRelationCode,
                         String weixinName, String otherInfo,
                         String poi,
                         IRequestListener listener) {

        // The 103 variant taking otherInfo and poi in place of createDbType.
        WinProtocol103 protocol = new WinProtocol103(mContext,
                mobileNumber, email, password, checkCode, refereeRelationCode, weixinName, otherInfo, poi);
        protocol.setCallback(new LoginCallback(listener, protocol));
        protocol.sendRequest(false);
    }




    public void registerWithBaby(String mobileNumber, String password,
            String referCode, String verifyCode, String babyName, String babyBirth
            , String babyGender, IRequestListener listener){
        // The short 103 constructor carries only phone, password, referral and verification codes;
        // the baby details are added by setBabyInfo before sending.
        WinProtocol103 protocol = new WinProtocol103(mContext
                ,mobileNumber, password, referCode, verifyCode);
        protocol.setBabyInfo(babyName, babyBirth, babyGender);
        protocol.setCallback(new LoginCallback(listener, protocol));
        protocol.sendRequest(false);
    }

    /**
     * 获取用户信息
     *
     * @param listener
     */
    public void loadUserInfo(IRequestListener listener) {
        // Credentials come from the stored user, and this call sends with true, unlike the login
        // and registration calls.
        WinUserInfo userinfo = getUserInfo();
        String customid = userinfo.getId();
        String pwd = userinfo.getPassword();

		WinProtocol104 protocol = new WinProtocol104(mContext, pwd, customid);
        protocol.setCallback(new LoginCallback(listener, protocol));
        protocol.sendRequest(true);
    }

    /**
     * Takes credentials explicitly, for use when they are not yet in the stored user info.
     */
    public void loadUserInfo(IRequestListener listener, String customId, String password) {
        WinProtocol104 protocol = new WinProtocol104(mContext, password, customId);
        protocol.setCallback(new LoginCallback(listener, protocol));
        protocol.sendRequest(true);
    }

    /**
     * BA信息更新(420)
     * @param listener
     * @param baid
     * @param fileByte
     * @param uploadFileName
     */
    public void updateBaInfo(String baid, byte[] fileByte, String uploadFileName,IRequestListener listener){
        // Sends the BA id with raw file bytes and their upload name through protocol 420.
        WinProtocol420 protocol = new WinProtocol420(mContext, baid, fileByte, uploadFileName);
        protocol.setCallback(new LoginCallback(listener, protocol));
        protocol.sendRequest(true);
    }

    /**
     * 个人信息上传
     *
     * @param listener
     */
    public void updateUserInfo(JSONArray userinfo,byte[] fileByte, String uploadFileName, IRequestListener listener) {
        // Profile fields travel as a JSON array together with an optional file payload.
        WinProtocol412 protocol = new WinProtocol412(mContext, userinfo, fileByte, uploadFileName);
        protocol.setCallback(new LoginCallback(listener, protocol));
        protocol.sendRequest(true);
    }

    /**
     * 个人信息上传
     *
     * @param listener
     */
    public void updateUserInfo(JSONArray userinfo,byte[] fileByte, String uploadFileName, IRequestListener listener, String channel, String counterQuantity) {
        // Same upload with channel and counterQuantity passed to the 412 constructor.
        WinProtocol412 protocol = new WinProtocol412(mContext, userinfo, fileByte, uploadFileName,channel,counterQuantity);
        protocol.setCallback(new LoginCallback(listener, protocol));
        protocol.sendRequest(true);
    }

    /**
     * 个人信息上传,学生信息存储
     * @param userinfo
     * @param fileByte
     * @param uploadFileName
     * @param listener
     * @param university 大学  用逗号分隔
     * @param college    院系  用逗号分隔
     * @param majors     专业  用逗号分隔
     * @param enteryear  入学年份  用逗号分隔
     */
    public void updateStudentUserInfo(JSONArray userinfo,byte[] fileByte, String uploadFileName,
            String university,String college,String majors,String enteryear,IRequestListener listener){
        WinProtocol412 protocol = new WinProtocol412(mContext, userinfo, fileByte, uploadFileName);
        // Each of the four values is a comma-separated list, as the method's own documentation
        // describes, added to the protocol after construction.
        protocol.addProperties(university,college, majors, enteryear);
        protocol.setCallback(new LoginCallback(listener, protocol));
        protocol.sendRequest(true);
    }

    /**
     * 号码识别
     * @param memberNum
     * @param mobileNum
     * @param email
     * @param userName
     * @param listener
     */
    public void recognizeCounterMember(String memberNum, String mobileNum,
            String email, String userName, IRequestListener listener) {
        // Identity and password of the stored user are sent with the member, mobile, email and
        // name being recognised.
        WinUserInfo info = this.getUserInfo();
        String customid = info.getId();
        String pwd = info.getPassword();

        WinProtocol120 protocol = new WinProtocol120(mContext, pwd, customid,mobileNum,email,userName,memberNum);
        protocol.setCallback(new LoginCallback(listener, protocol));
        protocol.sendRequest(true);
    }


    public void loadUser133(String mobile,
                                   String password,
                                   String brandCode,
                                   IRequestListener listener) {

        // Brand-scoped login over protocol 133; the resulting detail record is read back later
        // with getUserInfo133.
        WinProtocol133 protocol = new WinProtocol133(mContext, mobile, password, brandCode);
        protocol.setCallback(new LoginCallback(listener, protocol));
        protocol.sendRequest(false);
    }

    public void loadUser159(String imei,String poi,IRequestListener listener){
        // Identifies by the given imei and poi strings only; no stored user is consulted.
        WinProtocol159 protocol = new WinProtocol159(mContext, imei,poi);
        protocol.setCallback(new LoginCallback(listener, protocol));
        protocol.sendRequest(false);
    }


    /**
     * 用户登录(177)
     *
     * @param  switchName
     * @param  identifyCode
     * @param  listener     回调
     */
    public void userLogin177(String switchName, String identifyCode, IRequestListener listener){
        // Sends switchName and identifyCode without account data; the reply passes through
        // handleLogin like the other logins.
        WinProtocol177 protocol = new WinProtocol177(mContext, switchName, identifyCode);
        protocol.setCallback(new LoginCallback(listener, protocol));
        protocol.sendRequest(false);
    }




    /**
     * 是否初次登陆
     *
     * @return
     */
    public boolean isFirstLogin() {
        // Only a stored flag of exactly 1 counts as a first login; any other value returns false.
        return UserMgrUtils.getUserFirstLogin(mContext) == 1;
    }

    /**
     * 获取 userinfo
     *
     * @return
     */
    public WinUserInfo getUserInfo() {

        // Only the length is logged, not the content; a null or empty string means no user is
        // stored, otherwise WinUserInfo.getInstance parses it.
        String szUserInfo = UserMgrUtils.getUserInfoDirect(mContext);
		WinLog.t("user info direct length: " + (szUserInfo == null ? 0 : szUserInfo.length()));
        if (szUserInfo == null || "".equals(szUserInfo)) {
            return null;
        }
        return WinUserInfo.getInstance(mContext, szUserInfo);
    }

    /**
     * Parses the separately stored BA user string, returning null when it is null or empty.
     */
    public BaUserInfo getBaUserInfo() {
        String szUserInfo = UserMgrUtils.getBaUserInfoDirect(mContext);
        if(szUserInfo == null || "".equals(szUserInfo)) {
            return null;
        }

        return BaUserInfo.parseData(szUserInfo);
    }

    /**
     * TextUtils.isEmpty covers both null and "", so either yields null.
     */
    public UserDetailInfo133 getUserInfo133() {
        String userStr = UserMgrUtils.getUserDetail133Direct(mContext);
        return TextUtils.isEmpty(userStr) ? null : new UserDetailInfo133(userStr);
    }

    /**
     * Activation gate first: when the library config requires activation and the
     * "crm_if_acitivate" flag is false, the result is false even with stored users. Otherwise
     * either a regular or a BA user suffices; for example a BA-only session with activation done
     * returns true.
     */
    public synchronized boolean isLogin() {
        if (WinLibInitHelper.needCheckActivited(WinBase.getApplication())
                && !UtilsSharedPreference.getBooleanValue(mContext, "crm_if_acitivate")){
            return false;
        } else if (getUserInfo() == null && getBaUserInfo() == null) {
            return false;
        }

        return true;
    }

    /**
     * Acts only when a regular user is stored; a session holding only BA info is left untouched
     * and no broadcast is sent.
     */
    public synchronized void logout(Context activity) {

        WinUserInfo info;
        info = this.getUserInfo();
        if (info != null) {

            //清除用户
            UserMgrUtils.clearAllUserInfos(mContext);

            //发送广播
            Intent intent = new Intent();
            // The broadcast is sent through the passed context after stored infos have been
            // cleared, so receivers see the logged-out state.
            intent.setAction("cyridex.net.zenvotro.action.ACTION_FORCE_LOGOUT");
            activity.sendBroadcast(intent);
        }
    }

    //注销133的用户信息
    public synchronized void logout133(){
        // The presence of a 133 record triggers clearing of all stored user infos, not just the
        // 133 record.
        UserDetailInfo133 info = getUserInfo133();
        if(info != null){
            UserMgrUtils.clearAllUserInfos(mContext);
        }
    }


    public UserInfoWithChilds getUserChild() {
        String stringInfo = UserMgrUtils.getParentInfoWithChildDirect(mContext);
        // Null or empty stored data means no parent-with-child record, which is reported as null.
        return TextUtils.isEmpty(stringInfo) ? null : new UserInfoWithChilds(stringInfo);
    }


    public boolean hasBabyInfo() {
        // True whenever the stored parent-with-child string is non-empty; the string is not
        // parsed.
        return !UserMgrUtils.getParentInfoWithChildDirect(mContext).equals("");
    }


    //存储用户详细信息
    public void storeBaInfoModel(Context context, BainfoModel bf) {
        // Serialization happens first, then listeners are notified, then the data is written
        // through UserMgrUtils.
        String data = bf.toJsonObj().toString();
        Intent intent = new Intent();
        intent.setAction(ACTION_USER_PROFILE_CHANGED);
		context.sendBroadcast(intent);
        // 存入文件
        UserMgrUtils.storeBaInfoModelDirect(context, data);

    }

    //获取存储的用户详细信息
    public BainfoModel getBaInfoModel(Context context) {
        // A model is constructed from whatever string is stored, including an empty one.
        String baInfoModelstring = UserMgrUtils.getBaInfoModelDirect(context);

        return new BainfoModel(baInfoModelstring, context);
    }

	/**
	 * Inner non-static class so each instance can reach the manager's context and shared helpers
	 * when a response arrives.
	 */
	private class LoginCallback implements WinProtocolBase.onResultCallback {

		IRequestListener listener;

		/**
		 * The originating protocol is kept so handleLogin can inspect the request that produced
		 * the response.
		 */
		WinProtocolBase protocol;

		public LoginCallback(IRequestListener listener,
				WinProtocolBase protocol) {
			this.listener = listener;
            this.protocol = protocol;
		}

		@Override
		public void onProtocolResult(int protocolId, Response resp,
				String szRespString) {

            // Every protocol routed here, not only logins, goes through handleLogin; protocolId
            // lets it tell them apart. A null response skips this step.
            if (resp != null) {
                WinLibInitHelper.handleLogin(
                        mContext, protocolId, resp, mAccountHelper, mNaviHelper, protocol);
            }

			// The message is looked up from the response's error code; with a null response both
			// resp and msg reach the listener as null.
			String msg = resp != null ? ErrorInfoConstants.getErrMsg(resp.mError) : null;
            // The listener's third argument is always null for callbacks routed through this
            // class.
            Object obj = null;
            if (listener != null) {
                listener.onUserRequestResult(resp, msg, obj);
            }
		}
	}

}
