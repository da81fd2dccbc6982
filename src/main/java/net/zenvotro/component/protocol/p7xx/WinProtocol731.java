/*
 * Builds protocol 731 requests in two modes chosen by constructor: a paged order query, by
 * customer or by store, and a count of orders per status, flagged by mCount. getRequestInfo always
 * sends customerid, then either includeSubId alone or the full set of query fields. Keys whose
 * value is null are left out.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询订单列表 (回复results), 或各状态的订单数 (回复subtotal, 请求带includeSubId)
 */
public class WinProtocol731 extends WinProtocolBase {

	private String mCustId;
	private String mShopCode;
	private String mUserId;
	private int mType;
	private int mPage;
	private int mPageSize;
	private String mOrderNo;
	private String mFromDate;
	private String mToDate;
	/**
	 * True only when the three-argument count constructor built this instance. It picks which
	 * branch getRequestInfo emits.
	 */
	private boolean mCount;
	private int mIncludeSubId;

	public WinProtocol731(Context context, String custId, int type, int page, int pageSize, String orderNo) {
		// Delegates with no date range, so both date keys are omitted from the body.
		this(context, custId, type, page, pageSize, orderNo, null, null);
	}

	/**
	 * @param fromDate 起始日期, 为null时不限
	 * @param toDate 截止日期, 为null时不限
	 */
	public WinProtocol731(Context context, String custId, int type, int page, int pageSize, String orderNo,
			String fromDate, String toDate) {
		super(context);
		PROTOCOL_ID = 731;
		mCustId = custId;
		mType = type;
		mPage = page;
		mPageSize = pageSize;
		mOrderNo = orderNo;
		mFromDate = fromDate;
		mToDate = toDate;
	}

	/**
	 * 按门店查询, 不带customerid
	 */
	public WinProtocol731(Context context, String shopCode, int type, int page, int pageSize, String orderNo,
			String fromDate, String toDate, String usrId) {
		// Passes a null customer id, so customerid is dropped and shopCode and userid identify the
		// query. They are set after delegation because the delegated constructor does not take
		// them.
		this(context, null, type, page, pageSize, orderNo, fromDate, toDate);
		mShopCode = shopCode;
		mUserId = usrId;
	}

	/**
	 * 查询各状态的订单数
	 */
	public WinProtocol731(Context context, String custId, int includeSubId) {
		// Does not chain to the other constructors. The paging fields stay 0 and the strings stay
		// null, but they are never sent, because mCount selects the count branch.
		super(context);
		PROTOCOL_ID = 731;
		mCustId = custId;
		mIncludeSubId = includeSubId;
		mCount = true;
	}

	@Override
	public void onResult(int reqCode, Response response, String extra) {
	}

	@Override
	public String getRequestInfo() {
		// null值的键不发送
		JSONObject obj = new JSONObject();
		try {
			obj.put("customerid", mCustId);
			if (mCount) {
				obj.put("includeSubId", Integer.toString(mIncludeSubId));
			} else {
				obj.put("shopCode", mShopCode);
				obj.put("userid", mUserId);
				// The ints are sent as strings, so type 0, page 1 and page size 20 give "0", "1"
				// and "20".
				obj.put("type", Integer.toString(mType));
				obj.put("page", Integer.toString(mPage));
				obj.put("pagesize", Integer.toString(mPageSize));
				obj.put("orderNo", mOrderNo);
				obj.put("fromDate", mFromDate);
				obj.put("toDate", mToDate);
			}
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
