/*
 * Fetches one customer's pending-purchase list as protocol 726, sending only the customer id.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取将购清单
 */
public class WinProtocol726 extends WinProtocolBase {

	private String mCusId;

	public WinProtocol726(Context context, String cusId) {
		super(context);
		PROTOCOL_ID = 726;
		mCusId = cusId;
	}

	@Override
	public void onResult(int reqCode, Response response, String extra) {
	}

	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try {
			// A null customer id drops the only key, giving the body {}.
			obj.put("customerid", mCusId);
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
