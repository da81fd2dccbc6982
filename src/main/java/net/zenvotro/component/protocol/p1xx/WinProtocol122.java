/*
 * Collects an SMS code, mobile, email, password, nickname and inviter into the JSON request body
 * for protocol 122, reported with the base class's GET type; onResult is empty.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol122 extends WinProtocolBase{
    private String mPassword;
    private String mMobile;
    private String mEmail;
    private String mSmsCode;
    private String mNickname;
    private String mInviter;

	public static final String PWD = "pwd";
	/**
	 * Mobile and email use the keys userMobile and userEmail here, not the plain mobile and email
	 * keys, so renaming these constants changes the payload.
	 */
	public static final String MOBILE = "userMobile";
	public static final String EMAIL = "userEmail";
	public static final String SMSCODE = "smsCode";
	public static final String NICKNAME = "nickname";
	public static final String INVITER = "inviter";

	/**
	 * Parameter order (smsCode, mobile, email, password, nickname, inviter) differs from the order
	 * in which the fields are declared and written; all six are Strings, so a mismatched call
	 * still compiles.
	 */
	public WinProtocol122(Context ctx, String smsCode, String mobile,String email,
            String password, String nickname, String inviter) {
		super(ctx);
		PROTOCOL_ID = 122;
		mPassword = password;
		mMobile = mobile;
		mEmail = email;
		mSmsCode = smsCode;
		mNickname = nickname;
		mInviter = inviter;
	}

	/**
	 * A null nickname or inviter, for example, is simply absent from the JSON, since put removes
	 * keys whose value is null; exceptions are logged only.
	 */
	public String getRequestInfo() {
		JSONObject json = new JSONObject();
		try {
			json.put(PWD, mPassword);
			json.put(MOBILE, mMobile);
			json.put(EMAIL, mEmail);
			json.put(SMSCODE, mSmsCode);
			json.put(NICKNAME, mNickname);
			json.put(INVITER, mInviter);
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
