/*
 * Adds a product to or removes it from the pending-purchase list as protocol 725. The action is
 * decided by opType, which is sent unchanged.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将购清单的添加/删除, opType见MallConstants.WILL_LIST_ADD/WILL_LIST_DEL
 */
public class WinProtocol725 extends WinProtocolBase {

	private String mOpType;
	private String mProdNo;
	private String mCusId;

	public WinProtocol725(Context context, String opType, String prodNo, String cusId) {
		super(context);
		PROTOCOL_ID = 725;
		mOpType = opType;
		mProdNo = prodNo;
		mCusId = cusId;
	}

	@Override
	public void onResult(int reqCode, Response response, String extra) {
	}

	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("opType", mOpType);
			obj.put("prodNo", mProdNo);
			// All three values are strings passed through as given. Any that is null is left out
			// of the body.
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
