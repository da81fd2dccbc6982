/*
 * Parses one page of a paged message list: the current page, total pages, total count, a message
 * id, and an items array whose elements are each parsed by Item370PushMsg. Missing keys leave the
 * counts at 0 and items null. A JSONException is logged, and whatever was parsed before it is
 * kept.
 */
package net.zenvotro.component.protocol.datamodle;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Result370PushMsg {

	private final static String TAG = Result370PushMsg.class.getSimpleName();

	private static final String CURRENT_PAGE = "curpage";
	private static final String TOTAL_PAGE = "totalpage";
	private static final String TOTAL_COUNT = "totalcount";
	private static final String ITEMS = "items";
	private static final String MSGID = "msgid";
	
	private int curPage;
	private int totalPage;
	private int totalCount;
	private String msgid;
	private List<Item370PushMsg> items;
	
	public Result370PushMsg(String jsonTxt) {
		try {
			JSONObject json = new JSONObject(jsonTxt);
			
			// Counts are read with getString and then parseInt, so both 3 and "3" work. A
			// non-numeric value throws NumberFormatException, which the JSONException catch below
			// does not handle, so it leaves the constructor.
			if (json.has(CURRENT_PAGE)) {
				this.curPage = Integer.parseInt(json.getString(CURRENT_PAGE));
			}
			
			if (json.has(TOTAL_COUNT)) {
				this.totalCount = Integer.parseInt(json.getString(TOTAL_COUNT));
			}
			
			if (json.has(TOTAL_PAGE)) {
				this.totalPage = Integer.parseInt(json.getString(TOTAL_PAGE));
			}
			
			if (json.has(MSGID)) {
				this.msgid = json.optString(MSGID);
			}
			
			if (json.has(ITEMS)) {
				items = new ArrayList<Item370PushMsg>();
				JSONArray array = json.getJSONArray(ITEMS);
				for(int i = 0; i<array.length(); i++) {
					// getString passes each element's JSON text on to the item's own parser.
					items.add(new Item370PushMsg(array.getString(i)));
				}
			}
		} catch (JSONException e) {
			WinLog.e(e);
		}
	}

	public int getCurPage() {
		return curPage;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public List<Item370PushMsg> getItems() {
		return items;
	}

	public void setItems(List<Item370PushMsg> items) {
		this.items = items;
	}
	
}
