/*
 * Pages through promotions as protocol 720, filtered by store code, area id and source type.
 * onResult leaves the reply unparsed.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取促销活动
 */
public class WinProtocol720 extends WinProtocolBase {

	private String mPoiCode;
	private String mAreaId;
	private String mSrcType;
	private int mPageSize;
	private int mPage;

	public WinProtocol720(Context context, String poiCode, String areaId, String srcType, int pageSize, int page) {
		super(context);
		PROTOCOL_ID = 720;
		mPoiCode = poiCode;
		mAreaId = areaId;
		mSrcType = srcType;
		mPageSize = pageSize;
		mPage = page;
	}

	@Override
	public void onResult(int reqCode, Response response, String extra) {
	}

	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("poiCode", mPoiCode);
			obj.put("areaId", mAreaId);
			obj.put("srcType", mSrcType);
			// Page size and page number go out as strings. The constructor takes pageSize before
			// page, so (..., 10, 1) asks for page 1 of 10 items.
			obj.put("pagesize", Integer.toString(mPageSize));
			obj.put("page", Integer.toString(mPage));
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
