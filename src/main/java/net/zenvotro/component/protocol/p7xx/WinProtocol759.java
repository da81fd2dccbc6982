/*
 * Sends protocol 759 as a GET listing product ids for a user, together with an isSale string. Both
 * constructors fill the same three fields, one from its arguments and one from an M759Request.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import java.util.List;

import net.zenvotro.component.protocol.p7xx.model.M759Request;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 发送商品查询信息
 * 
 */
public class WinProtocol759 extends WinProtocolBase {

	private String mUserId;
	private String mIsSale;
	private List<String> mProdList;

	/**
	 * @param context
	 * @param userId 用户名
	 * @param isSale 库存关闭后是否也显示所有品
	 * @param prodList 商品数组
	 */
	public WinProtocol759(Context context, String userId, String isSale, List<String> prodList) {
		super(context);
		PROTOCOL_ID = 759;
		mUserId = userId;
		mIsSale = isSale;
		mProdList = prodList;
	}
	
	/**
	 * The model must be non-null, since its getters are read here without a check.
	 */
	public WinProtocol759(Context context, M759Request model) {
		super(context);
		
		PROTOCOL_ID = 759;
		mUserId = model.getUserId();
		mIsSale = model.getIsSale();
		mProdList = model.getProdList();
	}

	@Override
	public void onResult(int reqCode, Response response, String extra) {

	}

	@Override
	public String getRequestInfo() {
		JSONObject jboj = new JSONObject();
		try {
			jboj.put("userid", mUserId);
			jboj.put("isSale", mIsSale);
			JSONArray array = new JSONArray();
			// A null list still yields an empty productUnitList array rather than omitting the
			// key.
			if(mProdList != null){
				for (String prodId : mProdList) {
					JSONObject jsonObj = new JSONObject();
					// Each id is wrapped in its own object, so ["A","B"] becomes
					// [{"prodId":"A"},{"prodId":"B"}].
					jsonObj.put("prodId", prodId);
					array.put(jsonObj);
				}
			}
			jboj.put("productUnitList", array);
		} catch (JSONException e) {
			WinLog.e(e);
		}
		return jboj.toString();
	}

	@Override
	public int getProtocalType() {
		return GET;
	}
}
