/*
 * Wraps a single email address in the JSON request body for protocol 125, reported with the base
 * class's GET type.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * Description: 验证邮箱是否重复
 */
public class WinProtocol125 extends WinProtocolBase {
	private String mEmail;
	public static final String EMAIL = "email";

	public WinProtocol125(Context ctx,String email) {
		super(ctx);
		PROTOCOL_ID = 125;
		// Stored unchecked, so a null email produces the body {}.
		mEmail = email;
	}

	public String getRequestInfo() {
		JSONObject json = new JSONObject();
		try {
			// A caught exception is logged and the empty object is still serialized.
			json.put(EMAIL, mEmail);
		} catch (Exception ex) {
			WinLog.e(ex);
		}
		return json.toString();
	}

	@Override
	public void onResult(int op, Response response, String extend) {
	}

	@Override
	public int getProtocalType() {
		return GET;
	}
}
