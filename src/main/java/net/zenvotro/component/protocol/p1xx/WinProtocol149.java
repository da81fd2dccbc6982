/*
 * Builds the protocol 149 JSON body from a mobile number and an optional password, sent under
 * userMobile and pwd.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

public class WinProtocol149 extends WinProtocolBase {
	
	/**
	 *class name
	 */
	private static final String TAG = WinProtocol149.class.getSimpleName();
	private String mMobile;
	private String mPwd;
	
	/**
	 * Leaves mPwd null, so the body carries only userMobile, because put drops null values.
	 */
	public WinProtocol149(Context context, String mobile) {
		super(context);
		PROTOCOL_ID = 149;
		this.mMobile = mobile;
	}

	public WinProtocol149(Context context, String mobile, String pwd) {
		super(context);
		PROTOCOL_ID = 149;
		this.mMobile = mobile;
		this.mPwd = pwd;
	}

	@Override
	public void onResult(int id, Response response, String result) {
		
	}

	@Override
	public String getRequestInfo() {
		JSONObject json = new JSONObject();
		try {
			json.put("userMobile",mMobile);
			json.put("pwd", mPwd);
		} catch (JSONException e) {
			WinLog.e(e);
		}
		return json.toString();
	}

	@Override
	public int getProtocalType() {
		return GET;
	}
}
