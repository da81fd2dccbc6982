/*
 * Sends protocol 781 as a GET with paging and location filters: area, city name, page and page
 * size, all passed as strings.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员地图
 */
public class WinProtocol781 extends WinProtocolBase{

	/**
	 * page and pagesize are strings, so callers pass values such as "1" and "20", which are sent
	 * unchanged.
	 */
	private String area,cityName,page,pagesize;


	public WinProtocol781(Context context, String area,String cityName,String page,String pagesize) {
		super(context);

		PROTOCOL_ID = 781;
		this.area = area;
		this.cityName = cityName;
		this.page = page;
		this.pagesize = pagesize;
	}

	@Override
	public void onResult(int reqCode, Response response, String extra) {

	}

	@Override
	public String getRequestInfo() {
		JSONObject jboj = new JSONObject();
		try {
			jboj.put("area", area);
			jboj.put("cityName", cityName);
			jboj.put("page", page);
			jboj.put("pagesize", pagesize);
		} catch (JSONException e) {
			// Unlike the sibling protocols, this logs only the exception message under TAG.
			WinLog.e(TAG, e.getMessage());
		}
		return jboj.toString();

	}

	@Override
	public int getProtocalType() {
		return GET;
	}
}
