/*
 * Asks protocol 702 for the product categories under a parent id at a given level.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取商品分类, pId为上级分类
 */
public class WinProtocol702 extends WinProtocolBase {

	private String mPId;
	private int mLevel;

	public WinProtocol702(Context context, String pId, int level) {
		super(context);
		PROTOCOL_ID = 702;
		mPId = pId;
		mLevel = level;
	}

	@Override
	public void onResult(int reqCode, Response response, String extra) {
	}

	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("parentId", mPId);
			// level is converted to a string, while parentId is sent as given. A null pId omits
			// parentId, so level 1 alone gives {"level":"1"}.
			obj.put("level", Integer.toString(mLevel));
		} catch (JSONException e) {
			WinLog.e(e);
		}
		return obj.toString();
	}

	@Override
	public int getProtocalType() {
		return GET;
	}
}
