/*
 * Serialises a baid with paging values into the JSON body for protocol 138, sent as a GET request,
 * and the reply is not read here. The page and page size are passed through as strings with no
 * checks or defaults.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol138 extends WinProtocolBase {
	public static final String BAID = "baid";
	public static final String PAGE = "page";
	public static final String PAGE_SIZE = "page_size";

	private String mBaid;
	private String mPage;
	private String mPageSize;

	public WinProtocol138(Context context, String baid, String page,
			String pagesize) {
		super(context);
		this.mBaid = baid;
		this.mPage = page;
		this.mPageSize = pagesize;
		PROTOCOL_ID = 138;
	}

	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try {
			// A null argument leaves its key out, because JSONObject.put removes the mapping for a
			// null value.
			obj.put(BAID, mBaid);
			obj.put(PAGE, mPage);
			obj.put(PAGE_SIZE, mPageSize);
		} catch (Exception e) {
			WinLog.e(e);
		}
		return obj.toString();
	}

	@Override
	public void onResult(int id, Response response, String result) {

	}

	@Override
	public int getProtocalType() {
		return GET;
	}

}
