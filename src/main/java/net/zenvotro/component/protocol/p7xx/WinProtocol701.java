/*
 * Requests one page of the product list as protocol 701, sending only a page number and a page
 * size.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.component.protocol.p7xx.model.M701Request;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取商品列表 (分页). M701Request目前不带字段, 只发页码和每页条数
 */
public class WinProtocol701 extends WinProtocolBase {

	private int mPageNo;
	private int mPageSize;

	public WinProtocol701(Context context, M701Request request, int pageNo, int pageSize) {
		super(context);
		PROTOCOL_ID = 701;
		mPageNo = pageNo;
		mPageSize = pageSize;
	}

	/**
	 * The reply is not parsed here, and this class has no result field.
	 */
	@Override
	public void onResult(int reqCode, Response response, String extra) {
	}

	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try {
			// Both numbers go out as strings, not JSON numbers: page 2 with size 20 gives
			// {"page":"2","pagesize":"20"}.
			obj.put("page", Integer.toString(mPageNo));
			obj.put("pagesize", Integer.toString(mPageSize));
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
