/*
 * Packs a password, customer id, mobile, email, user name and member number into the JSON request
 * body for protocol 120, reported with the base class's GET type; onResult does nothing.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

//修改用户名片
public class WinProtocol120 extends WinProtocolBase{
	public static final String CUSTOMERID = "customerId";
	public static final String PWD = "pwd";
	public static final String MOBILE = "mobile";
	public static final String EMAIL = "email";
	public static final String USERNAME = "username";
	/**
	 * The constant name differs from its key: the member number travels under memberNo.
	 */
	public static final String MEMBERNUMBER = "memberNo";
	private String mCustomId;
	private String mPassword;
	private String mMobile;
	private String mEmail;
	private String mUserName;
	private String mMemberNo;

	/**
	 * Parameter order is password, customId, mobile, email, username, memberno; all are Strings,
	 * so a misordered call still compiles and sends values under the wrong keys.
	 */
	public WinProtocol120(Context ctx,String password, String customId,
			String mobile, String email, String username, String memberno) {
		super(ctx);
		PROTOCOL_ID = 120;
		mPassword = password;
		mCustomId = customId;
		mMobile = mobile;
		mEmail = email;
		mUserName = username;
		mMemberNo = memberno;
	}

	/**
	 * Writes all six keys in a fixed order; a null field drops its key instead of sending a JSON
	 * null, and an exception is only logged before the text is returned.
	 */
	public String getRequestInfo() {
		JSONObject json = new JSONObject();
		try {
			json.put(PWD, mPassword);
			json.put(CUSTOMERID, mCustomId);
			json.put(MOBILE, mMobile);
			json.put(EMAIL, mEmail);
			json.put(USERNAME, mUserName);
			json.put(MEMBERNUMBER, mMemberNo);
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
