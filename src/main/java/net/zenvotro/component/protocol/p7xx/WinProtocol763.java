/*
 * Sends protocol 763 as a GET with a user id, a dealer id, a cart array and a fixed payinfo value.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单付款
 */
public class WinProtocol763 extends WinProtocolBase {

	private String mUserId;

	private String mDealerId;
	
	private JSONArray mJson;

	/**
	 * Leaves mJson null, so requests built this way carry no carList key.
	 */
	public WinProtocol763(Context context, String userid, String dealerid) {
		super(context);
		PROTOCOL_ID = 763;
		mUserId = userid;
		mDealerId = dealerid;

	}
	
	public WinProtocol763(Context context, String userid, String dealerid, JSONArray json) {
		super(context);
		PROTOCOL_ID = 763;
		mUserId = userid;
		mDealerId = dealerid;
		mJson = json;
	}

	@Override
	public void onResult(int reqCode, Response response, String extra) {
	}

	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userid", mUserId);
			obj.put("dealerid", mDealerId);
			// The JSONArray reference is stored and sent as passed in. Changes the caller makes to
			// it before the body is built show up in the request.
			obj.put("carList", mJson);
			// payinfo is always the literal "3".
			obj.put("payinfo", "3");
		} catch (JSONException e) {
			WinLog.e(e);
		}
		return obj.toString();
	}

	@Override
	public int getProtocalType() {
		return GET;
	}

}
