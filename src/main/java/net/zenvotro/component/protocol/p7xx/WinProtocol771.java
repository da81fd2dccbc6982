/*
 * Sends protocol 771 as a GET whose body carries only the user id from an M771Request, under the
 * key userid.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.component.protocol.p7xx.model.M771Request;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉取账户积点信息
 */
public class WinProtocol771 extends WinProtocolBase {

	/**
	 * Read only in getRequestInfo, which needs it to be non-null.
	 */
	private M771Request m771Request;
	
	private static final String USER_ID = "userid";

	public WinProtocol771(Context context, M771Request m771Request) {
		super(context);

		PROTOCOL_ID = 771;
		this.m771Request = m771Request;
	}

	@Override
	public void onResult(int reqCode, Response response, String extra) {

	}

	@Override
	public String getRequestInfo() {
		JSONObject jboj = new JSONObject();
		try {
			jboj.put(USER_ID, m771Request.getUserId());
		} catch (JSONException e) {
			WinLog.e(e);
		}
		// If the user id is null or the put fails, the result is the empty object "{}".
		return jboj.toString();

	}

	@Override
	public int getProtocalType() {
		return GET;
	}
}
