/*
 * Turns a reservation code, star, content, anonymous flag and comment type into the protocol 144
 * JSON body, using string literals as keys rather than constants.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol144 extends WinProtocolBase {

	private String reservation_code;
	private String star;
	private String content;
	private String anonymous;
	private String commenttype;

	public WinProtocol144(Context context, String reservation_code,
			String star, String content, String anonymous, String commenttype) {
		super(context);
		PROTOCOL_ID = 144;

		this.reservation_code = reservation_code;
		this.star = star;
		this.content = content;
		this.anonymous = anonymous;
		this.commenttype = commenttype;

	}

	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("reservation_code", reservation_code);
			obj.put("star", star);
			obj.put("content", content);
			// anonymous is a String, so callers choose its text form; no conversion happens here.
			obj.put("anonymous", anonymous);
			obj.put("commenttype", commenttype);
			// customer_id is always sent as an empty string, whatever the constructor received; no
			// constructor argument feeds it.
			obj.put("customer_id", "");
		} catch (Exception e) {
			WinLog.e(e);
		}
		return obj.toString();
	}

	@Override
	public void onResult(int arg0, Response arg1, String arg2) {

	}

	@Override
	public int getProtocalType() {
		return GET;
	}
}
