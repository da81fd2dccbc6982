/*
 * Sends protocol 764 as a GET carrying a user id, a product id and a dealer id, the three strings
 * given to the constructor.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取经销商下单时商品单价名和库存信息
 */
public class WinProtocol764 extends WinProtocolBase {

	private String mUserId;

	private String mProdId;

	private String mDealerId;

	public WinProtocol764(Context context, String userid, String prodid,
			String dealerid) {
		super(context);
		PROTOCOL_ID = 764;
		mUserId = userid;
		mProdId = prodid;
		mDealerId = dealerid;

	}

	@Override
	public void onResult(int reqCode, Response response, String extra) {
	}

	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userid", mUserId);
			obj.put("prodId", mProdId);
			// Key casing matters here: prodId and dealerId are camel case while userid is all
			// lower case.
			obj.put("dealerId", mDealerId);
		} catch (JSONException e) {
			WinLog.e(e);
		}
		// A null argument is dropped from the body rather than sent as JSON null.
		return obj.toString();
	}

	@Override
	public int getProtocalType() {
		return GET;
	}

}
