/*
 * Builds the body of protocol request 782 as a JSON object holding a user id, a page and a page
 * size, and sends it as POST. The three values are fixed at construction and read each time
 * getRequestInfo runs.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol782 extends WinProtocolBase {
	
	private String userId;
	private String page;
	private String pagesize;

	public WinProtocol782(Context c, String userId, String page, String pagesize) {
		super(c);
		this.userId = userId;
		this.page = page;
		this.pagesize = pagesize;
		PROTOCOL_ID = 782;
	}

	@Override
	public void onResult(int type, Response response, String requestInfo) {

	}

	@Override
	public String getRequestInfo() {
		// put leaves out any key whose value is null, so new WinProtocol782(c, "u1", null, "20")
		// yields an object with only userId and pagesize.
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("userId", this.userId);
			obj.put("page", this.page);
			obj.put("pagesize", this.pagesize);
		} catch (Exception e) {
			WinLog.e(TAG, e.getMessage());
		}
		
		return obj.toString();
	}

	@Override
	public int getProtocalType() {
		return POST;
	}

}
