/*
 * Builds the JSON body for protocol 139, a paged GET request for one customer id, and onResult
 * leaves the reply untouched.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;
import android.text.TextUtils;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol139 extends WinProtocolBase {
	public static final String CUSTOMER_ID = "customer_id";
	public static final String PAGE = "page";
	public static final String PAGESIZE = "pagesize";
	
	private String mCustomerId;
	private String mPage;
	/**
	 * Default page size, kept whenever the caller passes a null or empty pagesize.
	 */
	private String mPageSize = "20";
	
	public WinProtocol139(Context context, String customerid, String page, String pagesize) {
		super(context);
		this.mCustomerId = customerid;
		this.mPage = page;
		// TextUtils.isEmpty is true for both null and "", so pagesize "" sends "20" while "50"
		// sends "50".
		if (!TextUtils.isEmpty(pagesize)) {
			this.mPageSize = pagesize;
		}
		PROTOCOL_ID = 139;
	}
	
	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(CUSTOMER_ID, mCustomerId);
			obj.put(PAGE, mPage);
			// The key here is pagesize, not page_size as in protocol 138.
			obj.put(PAGESIZE, mPageSize);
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
