/*
 * Sends a single id under the key customerid as the JSON body for protocol 169, with GET as the
 * request type.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol169 extends WinProtocolBase {
	public static final String CUSTOMERID = "customerid";
	
	private String mId;
	
	public WinProtocol169(Context context, String id) {
		super(context);
		this.mId = id;
		PROTOCOL_ID = 169;
	}
	
	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try {
			// A null id leaves the body as "{}".
			obj.put(CUSTOMERID, mId);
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
