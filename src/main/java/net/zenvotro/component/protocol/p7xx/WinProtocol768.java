/*
 * Sends protocol 768 as a GET whose body copies four values from an M768Request: customer id,
 * mobile, activity code and scanned QR code URL.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.component.protocol.p7xx.model.M768Request;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过扫描会员二维码获取会员活动提交非积点信息
 */
public class WinProtocol768 extends WinProtocolBase {

	/**
	 * Must be non-null before getRequestInfo runs; a null request throws there, outside the
	 * JSONException catch.
	 */
	private M768Request m768Request;

	public WinProtocol768(Context context, M768Request m768Request) {
		super(context);

		PROTOCOL_ID = 768;
		this.m768Request = m768Request;
	}

	@Override
	public void onResult(int reqCode, Response response, String extra) {

	}

	@Override
	public String getRequestInfo() {
		JSONObject jboj = new JSONObject();
		try {
			jboj.put("customerid", m768Request.getCustomerId());
			jboj.put("mobile", m768Request.getMobile());
			jboj.put("activitycode", m768Request.getActivityCode());
			// The getter getScanqrcodeurl feeds the key scanqrcodeurl, and null values are left
			// out of the body.
			jboj.put("scanqrcodeurl", m768Request.getScanqrcodeurl());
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
