/*
 * Sends protocol 760 as a GET with an order flag and a user id.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取订单信息
 */
public class WinProtocol760 extends WinProtocolBase {

	private String mUserId;
	private int mOrderflag;

	public WinProtocol760(Context context, String userid, int orderflag) {
		super(context);
		PROTOCOL_ID = 760;
		mUserId = userid;
		mOrderflag = orderflag;
	}

	@Override
	public void onResult(int reqCode, Response response, String extra) {
	}

	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try {
			// The flag is sent as a string, so 2 becomes "2".
			obj.put("orderflag", Integer.toString(mOrderflag));
			// The user id passed to the constructor goes out under the key customerid.
			obj.put("customerid", mUserId);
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
