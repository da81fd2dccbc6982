/*
 * Builds the protocol 145 request from a baid and counter id given at construction, plus a type,
 * work date and work time given through setters. The setters must run before getRequestInfo for
 * those three keys to appear, and any left unset stay null so their keys are omitted from the
 * JSON.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol145 extends WinProtocolBase {
	public static final String BAID = "baid";
	public static final String COUNTERID = "counterID";
	public static final String TYPE = "type";
	public static final String WORKDATE = "workDate";
	public static final String WORKTIME = "workTime";

	/**
	 * Only the setters below write these three fields; the constructor leaves them null.
	 */
	private String mType;
	private String mWorkDate;
	private String mWorkTime;
	private String mBaid;
	private String mCounterID;

	public WinProtocol145(Context context, String baid, String counterID) {
		super(context);
		PROTOCOL_ID = 145;
		this.mBaid = baid;
		this.mCounterID = counterID;
	}

	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(BAID, mBaid);
			obj.put(COUNTERID, mCounterID);
			// With mType still null, put removes the key, so a body built right after construction
			// holds only baid and counterID.
			obj.put(TYPE, mType);
			obj.put(WORKDATE, mWorkDate);
			obj.put(WORKTIME, mWorkTime);
		} catch (Exception e) {
			WinLog.e(e);
		}
		return obj.toString();
	}

	public void setType(String type) {
		this.mType = type;
	}

	public void setWorkDate(String workDate) {
		this.mWorkDate = workDate;
	}

	public void setWorkTime(String workTime) {
		this.mWorkTime = workTime;
	}

	@Override
	public void onResult(int id, Response response, String result) {

	}

	@Override
	public int getProtocalType() {
		return GET;
	}

}
