/*
 * Builds the registration request body. Three constructors chain to the seven-argument one, which
 * stores the account fields; the longer forms add location or otherInfo and poi. setBabyInfo and
 * setOtherProp attach extras before the body is built. getRequestInfo assembles one JSON object in
 * a fixed order: extra properties first, then the fixed keys, then the baby array. onResult is
 * empty, and the request goes out as GET.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import java.util.Map;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 注册: {"mobile","email","pwd","checkCode","referee","weixinName","createDbType","otherInfo","poi",
 * "longitude","latitude","locationAccuracy","coordinateType","customerBabyInfo":[{"name","birthday","sex"}]}
 * 以及 setOtherProp 的各项; 没有给出的键不发送. 密码由调用方先做摘要.
 * 返回的 token 等账户数据和 customer 由 WinConfig.handleUserManager 保存.
 */
public class WinProtocol103 extends WinProtocolBase {

    private static final String MOBILE = "mobile";
    private static final String EMAIL = "email";
    private static final String PWD = "pwd";
    private static final String CHECK_CODE = "checkCode";
    private static final String REFEREE = "referee";
    private static final String WEIXIN_NAME = "weixinName";
    private static final String CREATE_DB_TYPE = "createDbType";
    private static final String OTHER_INFO = "otherInfo";
    private static final String POI = "poi";
    private static final String LONGITUDE = "longitude";
    private static final String LATITUDE = "latitude";
    private static final String LOCATION_ACCURACY = "locationAccuracy";
    private static final String COORDINATE_TYPE = "coordinateType";
    private static final String BABY_INFO = "customerBabyInfo";

    private String mMobile;
    private String mEmail;
    private String mPwd;
    private String mCheckCode;
    private String mReferee;
    private String mWeixinName;
    private String mCreateDbType;
    private String mOtherInfo;
    private String mPoi;
    private String mLongitude;
    private String mLatitude;
    private String mLocationAccuracy;
    private String mCoordinateType;
    /**
     * Holds a single baby record; each call to setBabyInfo replaces the previous one, so at most
     * one baby is sent.
     */
    private JSONObject mBaby;
    /**
     * The caller's map is stored without copying, so changes to it made before getRequestInfo runs
     * show up in the request.
     */
    private Map<String, String> mOtherProp;

    public WinProtocol103(Context context, String mobile, String email, String pwd, String checkCode,
            String referee, String weixinName, String createDbType) {
        super(context);
        PROTOCOL_ID = 103;
        mMobile = mobile;
        mEmail = email;
        mPwd = pwd;
        mCheckCode = checkCode;
        mReferee = referee;
        mWeixinName = weixinName;
        mCreateDbType = createDbType;
    }

    public WinProtocol103(Context context, String mobile, String email, String pwd, String checkCode,
            String referee, String weixinName, String createDbType, String longitude, String latitude,
            String locationAccuracy, String coordinateType) {
        this(context, mobile, email, pwd, checkCode, referee, weixinName, createDbType);
        // Location values are kept and sent as JSON strings, not numbers.
        mLongitude = longitude;
        mLatitude = latitude;
        mLocationAccuracy = locationAccuracy;
        mCoordinateType = coordinateType;
    }

    public WinProtocol103(Context context, String mobile, String email, String pwd, String checkCode,
            String referee, String weixinName, String otherInfo, String poi) {
        // createDbType is passed as null, so this form never sends that key, and the location
        // fields also stay unset.
        this(context, mobile, email, pwd, checkCode, referee, weixinName, null);
        mOtherInfo = otherInfo;
        mPoi = poi;
    }

    public WinProtocol103(Context context, String mobile, String pwd, String referee, String checkCode) {
        // In this phone-only form, email, weixinName and createDbType are null and drop out of the
        // request.
        this(context, mobile, null, pwd, checkCode, referee, null, null);
    }

    /**
     * 注册时一并登记一个宝宝
     */
    public void setBabyInfo(String name, String birthday, String sex) {
        // A new object is made on each call, so no field from an earlier call lingers; a null
        // argument leaves that key out, since put with null removes it.
        mBaby = new JSONObject();
        try {
            mBaby.put("name", name);
            mBaby.put("birthday", birthday);
            mBaby.put("sex", sex);
        } catch (Exception e) {
            WinLog.e(e);
        }
    }

    /**
     * 其它属性(如 position, company), 各项作为请求的顶层键发送
     */
    public void setOtherProp(Map<String, String> otherProp) {
        mOtherProp = otherProp;
    }

    public String getMobile() {
        return mMobile;
    }

    public String getHashedPassward() {
        return mPwd;
    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        try {
            // Extra properties go in first, so a key with the same name as a fixed field, for
            // example "mobile", is overwritten by the fixed value below, or removed if that fixed
            // value is null.
            if (mOtherProp != null) {
                for (Map.Entry<String, String> e : mOtherProp.entrySet()) {
                    json.put(e.getKey(), e.getValue());
                }
            }
            // Every fixed key is put even when its field is unset, and put with null removes the
            // key, which keeps unset fields out of the body.
            json.put(MOBILE, mMobile);
            json.put(EMAIL, mEmail);
            json.put(PWD, mPwd);
            json.put(CHECK_CODE, mCheckCode);
            json.put(REFEREE, mReferee);
            json.put(WEIXIN_NAME, mWeixinName);
            json.put(CREATE_DB_TYPE, mCreateDbType);
            json.put(OTHER_INFO, mOtherInfo);
            json.put(POI, mPoi);
            json.put(LONGITUDE, mLongitude);
            json.put(LATITUDE, mLatitude);
            json.put(LOCATION_ACCURACY, mLocationAccuracy);
            json.put(COORDINATE_TYPE, mCoordinateType);
            if (mBaby != null) {
                // The baby is sent as a one-element array holding the record from setBabyInfo.
                json.put(BABY_INFO, new JSONArray().put(mBaby));
            }
        } catch (Exception e) {
            // A JSON error stops filling the object, and what was built up to that point is still
            // returned, so the body can be partial.
            WinLog.e(e);
        }
        return json.toString();
    }

    @Override
    public void onResult(int type, Response response, String msg) {
    }

    @Override
    public int getProtocalType() {
        return GET;
    }
}
