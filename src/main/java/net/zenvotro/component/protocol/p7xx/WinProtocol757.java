/*
 * Sends protocol 757 as a GET carrying a user id, a bar code, and a nested gps object with the
 * caller's coordinates.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看物流信息
 */
public class WinProtocol757 extends WinProtocolBase {

	private double mLongtitude;
	private double mLatitude;
	private String mUserId;
	private String mBarCode;

	/**
	 * The argument order puts latitude before longitude, while the JSON lists longitude first.
	 */
	public WinProtocol757(Context context, String userId, String barCode,
			double latitude, double longitude) {
		super(context);

		PROTOCOL_ID = 757;
		mUserId = userId;
		mBarCode = barCode;
		mLatitude = latitude;
		mLongtitude = longitude;
	}

	@Override
	public void onResult(int reqCode, Response response, String extra) {

	}

	@Override
	public String getRequestInfo() {
		JSONObject jboj = new JSONObject();
		try {
			jboj.put("userid", mUserId);
			jboj.put("barcode", mBarCode);
			JSONObject gps = new JSONObject();
			// Coordinates go out as strings via String.valueOf, so 116.4 becomes "116.4" inside
			// the gps object.
			gps.put("longitude", String.valueOf(mLongtitude));
			gps.put("latitude", String.valueOf(mLatitude));
			jboj.put("gps", gps);

		} catch (JSONException e) {
			WinLog.e(e);
		}
		return jboj.toString();
	}

	@Override
	public int getProtocalType() {

		return GET;
	}
}
