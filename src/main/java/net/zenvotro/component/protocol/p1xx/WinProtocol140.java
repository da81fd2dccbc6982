/*
 * Packs a user id and an isba value into the JSON body for protocol 140 and reports GET as its
 * request type.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol140 extends WinProtocolBase {
	public static final String ISBA = "isba";
	public static final String USERID = "userid";
	
	private String mUserId;
	private String mIsba;
	
	/**
	 * Arguments come isba first and then userid, the reverse of the put order below, and both are
	 * String, so swapped arguments at a call site would still compile.
	 */
	public WinProtocol140(Context context, String isba, String userid) {
		super(context);
		this.mUserId = userid;
		this.mIsba = isba;
		PROTOCOL_ID = 140;
	}
	
	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(USERID, mUserId);
			obj.put(ISBA, mIsba);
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
