/*
 * Requests one product's details as protocol 703 by product id.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取商品详情
 */
public class WinProtocol703 extends WinProtocolBase {

	private String mPId;

	public WinProtocol703(Context context, String pId) {
		super(context);
		PROTOCOL_ID = 703;
		mPId = pId;
	}

	@Override
	public void onResult(int reqCode, Response response, String extra) {
	}

	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try {
			// The id is sent under the key prodId. When the id is null the key is dropped and the
			// body is {}.
			obj.put("prodId", mPId);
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
