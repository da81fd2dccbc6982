/*
 * Builds the GET request body for protocol 754 from an M754Request and serializes it as one flat
 * JSON object. The body holds the brand code, user id, longitude, latitude and a filter flag.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.component.protocol.p7xx.model.M754Request;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取附近经销商信息
 */
public class WinProtocol754 extends WinProtocolBase {

	/**
	 * Must be non-null when getRequestInfo runs, because its getters are called without a check
	 * and the resulting exception is not a JSONException.
	 */
	private M754Request m754Request;

	public WinProtocol754(Context context, M754Request m754Request) {
		super(context);

		PROTOCOL_ID = 754;
		this.m754Request = m754Request;
	}

	@Override
	public void onResult(int reqCode, Response response, String extra) {
	}

	@Override
	public String getRequestInfo() {
		JSONObject jboj = new JSONObject();
		try {
			String brand = m754Request.getBrandCode();
			String userid = m754Request.getUserId();
			String longtitude = m754Request.getLongtitude();
			String latitude = m754Request.getLatitude();
			// The boolean isDft becomes the string "1" when true and "0" otherwise.
			String filterType = m754Request.isDft() == true ? "1" : "0";
			jboj.put("brandCode", brand);
			jboj.put("userid", userid);
			jboj.put("longitude", longtitude);
			jboj.put("latitude", latitude);
			jboj.put("filtertype", filterType);
		} catch (JSONException e) {
			WinLog.e(e);
		}
		// On a JSONException the fields put so far are still returned.
		return jboj.toString();
	}

	@Override
	public int getProtocalType() {
		return GET;
	}

}
