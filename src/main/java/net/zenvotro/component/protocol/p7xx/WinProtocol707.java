/*
 * Requests mall carousel images as protocol 707 for an area, a store code and a product.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取商城轮播图片
 */
public class WinProtocol707 extends WinProtocolBase {

	private int mAreaId;
	private String mPoiCode;
	private String mProdId;

	public WinProtocol707(Context context, int areaId, String poiCode, String prodId) {
		super(context);
		PROTOCOL_ID = 707;
		mAreaId = areaId;
		mPoiCode = poiCode;
		mProdId = prodId;
	}

	@Override
	public void onResult(int reqCode, Response response, String extra) {
	}

	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try {
			// areaId is an int and is sent as its decimal string, so 31 becomes "31". poiCode and
			// prodId are dropped from the body when null.
			obj.put("areaId", Integer.toString(mAreaId));
			obj.put("poiCode", mPoiCode);
			obj.put("prodId", mProdId);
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
