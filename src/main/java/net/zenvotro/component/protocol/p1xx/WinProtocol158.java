/*
 * Builds the protocol 158 JSON body, which puts store-registration fields and invite fields in one
 * object. Three constructors fill different subsets: phone, invite code and poi; or nickname,
 * phone, store and location details; or those same details plus a customer id. getRequestInfo
 * writes every key each time, and any field the chosen constructor left null has its key dropped
 * by JSONObject.put. The device id is looked up from the stored Context each time the body is
 * built.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.mobileinfo.HardwareInfo;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

public class WinProtocol158 extends WinProtocolBase {

	private static final String NICKNAME = "nickname";
	private static final String MOBILE = "mobile";
	private static final String STORENAME = "storename";
	private static final String STOREID = "storeid";
	private static final String ADDRESS = "address";
	private static final String ADDRESSDETAIL = "addressdetail";
	private static final String LONGITUDE = "longitude";
	private static final String LATITUDE = "latitude";

	private static final String INVITECODE = "invitecode";
	private static final String SENDNUM = "sendnum";
	private static final String DEVICEID = "deviceid";
	private static final String POI = "poi";
	private static final String CUSTOMERID = "customerid";
	private static final String P = "p";

	/**
	 * Kept so that getRequestInfo can look up the device id when the body is built.
	 */
	private Context mCt;
	private String nickname;
	private String mPhoneNum;
	private String storename;
	private String storeid;
	private String address;
	private String addressdetail;
	private String longitude;
	private String latitude;
	private String mInvitecode;
	private String mPoi;

	private String customerid;

	/**
	 * Store and location fields stay null here, so the body holds at most mobile, sendnum,
	 * invitecode, deviceid, poi and p.
	 */
	public WinProtocol158(Context context, String phoneNum,
			String mInvitecode, String poi) {
		super(context);
		PROTOCOL_ID = 158;

		this.mPhoneNum = phoneNum;
		this.mInvitecode = mInvitecode;
		this.mPoi = poi;
		this.mCt = context;

	}

	public WinProtocol158(Context context, String nickname, String phoneNum,
			String storename, String storeid, String address,
			String addressdetail, String longitude, String latitude) {
		super(context);
		PROTOCOL_ID = 158;
		this.nickname = nickname;
		this.mPhoneNum = phoneNum;
		this.storename = storename;
		this.storeid = storeid;
		this.address = address;
		this.addressdetail = addressdetail;
		this.longitude = longitude;
		this.latitude = latitude;
		this.mCt = context;
	}

	/**
	 * Same as the eight-argument form but also sets customerid, the only constructor that does.
	 */
	public WinProtocol158(Context context, String nickname, String phoneNum,
			String storename, String storeid, String address,
			String addressdetail, String longitude, String latitude,
			String customerid) {
		super(context);
		PROTOCOL_ID = 158;
		this.nickname = nickname;
		this.mPhoneNum = phoneNum;
		this.storename = storename;
		this.storeid = storeid;
		this.address = address;
		this.addressdetail = addressdetail;
		this.longitude = longitude;
		this.latitude = latitude;
		this.customerid = customerid;
		this.mCt = context;
	}

	@Override
	public void onResult(int id, Response response, String result) {

	}

	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(NICKNAME, nickname);
			obj.put(MOBILE, mPhoneNum);
			obj.put(STORENAME, storename);
			obj.put(STOREID, storeid);
			obj.put(ADDRESS, address);
			obj.put(ADDRESSDETAIL, addressdetail);
			obj.put(LONGITUDE, longitude);
			obj.put(LATITUDE, latitude);

			obj.put(INVITECODE, mInvitecode);
			// sendnum repeats the phone number already sent as mobile.
			obj.put(SENDNUM, mPhoneNum);
			obj.put(DEVICEID, HardwareInfo.getIMEI(mCt));
			obj.put(POI, mPoi);
			// p is always the literal "Android".
			obj.put(P, "Android");
			obj.put(CUSTOMERID, customerid);

		} catch (JSONException e) {
			// Only JSONException is caught, so a runtime exception from the device-id lookup would
			// reach the caller.
			WinLog.e(e);
		}
		return obj.toString();
	}

	@Override
	public int getProtocalType() {
		return GET;
	}

}
