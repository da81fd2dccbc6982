/*
 * Builds the paged protocol 153 request for a user id, main category and article type, with an
 * optional range added through setRange.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol153 extends WinProtocolBase {
	private String mUserid;
	private String mPage;
	private String mPagesize;
	private String mMainCategory;
	private String mArticle_type;
	/**
	 * Only setRange writes this field, and it is read at serialisation time, so setRange must be
	 * called before getRequestInfo; if it never is, the range key is left out.
	 */
	private String range;
	
	public WinProtocol153(Context context,
			String userid, String page, String pagesize,
			String mainCategory, String article_type) {
		super(context);
		PROTOCOL_ID = 153;

		this.mUserid = userid;
		this.mPage = page;
		this.mPagesize = pagesize;
		this.mMainCategory = mainCategory;
		this.mArticle_type = article_type;
	}

	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userid", mUserid);
			obj.put("page", mPage);
			// Page and page size go out as the strings given; no default or check applies.
			obj.put("pagesize", mPagesize);
			obj.put("mainCategory",mMainCategory);
			obj.put("article_type", mArticle_type);
			obj.put("range", range);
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
	
	public void setRange(String range) {
		this.range = range;
	}
}
