/*
 * Holds the result of a payment order request: order details, a result code and message, optional
 * payment sub-models, an error list and signing fields. instance(String) fills these from JSON
 * text, and the getters and setters read and overwrite them with no further checks.
 */
package net.zenvotro.component.protocol.p7xx.model;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M709Response extends M7xxBaseResponse {
	
	private static final String TAG = M709Response.class.getSimpleName();
	
	private String orderNo;
	private String orderName;
	private String orderContent;
	private String orderCost;
	private String backUrl;
	private WeiXinPayModel weiXinPayModel;
	private String packagevalue;
	private String nonceStr;
	private String timeStamp;
	private String sign;
	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getOrderContent() {
		return orderContent;
	}

	public void setOrderContent(String orderContent) {
		this.orderContent = orderContent;
	}

	public String getOrderCost() {
		return orderCost;
	}

	public void setOrderCost(String orderCost) {
		this.orderCost = orderCost;
	}

	public String getBackUrl() {
		return backUrl;
	}

	public void setBackUrl(String backUrl) {
		this.backUrl = backUrl;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}


	private String result;
	private String resultMsg;
	private AlipayModel alipayModel;
	private List<ErrorInfo> errorInfos;
	private String prepayId;

	public AlipayModel getAlipayModel() {
		return alipayModel;
	}

	public void setAlipayModel(AlipayModel alipayModel) {
		this.alipayModel = alipayModel;
	}
	
	public WeiXinPayModel getWeiXinPayModel() {
		return weiXinPayModel;
	}

	public void setWeiXinPayModel(WeiXinPayModel weiXinPayModel) {
		this.weiXinPayModel = weiXinPayModel;
	}

	public List<ErrorInfo> getErrorInfos() {
		return errorInfos;
	}

	public void setErrorInfos(List<ErrorInfo> errorInfos) {
		this.errorInfos = errorInfos;
	}

	public String getPrepayId() {
		return prepayId;
	}

	public void setPrepayId(String prepayId) {
		this.prepayId = prepayId;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public void setNonceStr(String nonceStr) {
		this.nonceStr = nonceStr;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getPackagevalue() {
		return packagevalue;
	}

	public void setPackagevalue(String packagevalue) {
		this.packagevalue = packagevalue;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * Overwrites fields in the order shown. On a JSONException it logs and returns, so fields
	 * assigned before the failure keep their new values and later ones keep whatever they held
	 * before.
	 */
	public void instance(String content) {
		try {
			// Text that is not a JSON object fails here, before any field changes.
			JSONObject jobj = new JSONObject(content);
			orderNo = getString(jobj, "orderNo");
			orderName = getString(jobj, "orderName");
			orderName = getString(jobj, "orderName");
			orderContent = getString(jobj, "orderContent");
			backUrl = getString(jobj, "backUrl");
			result = getString(jobj, "result");
			resultMsg = getString(jobj, "resultMsg");
			orderCost = getString(jobj, "orderCost");
			
			// alipayModel is created only when the helper returns an object for "alipay";
			// otherwise it keeps its earlier value, which is null on a fresh instance. The four
			// keys are copied into it as strings.
			JSONObject aJson = getJSONObject(jobj, "alipay");
			if(aJson != null) {
				alipayModel = new AlipayModel();
				alipayModel.setAlipayparter(getString(aJson, "alipayparter"));
				alipayModel.setAlipayseller(getString(aJson, "alipayseller"));
				alipayModel.setAlipayprivatekey(getString(aJson, "alipayprivatekey"));
				alipayModel.setAlipaypublickey(getString(aJson, "alipaypublickey"));
			}
			
			// The "weixinpay" sub-object is turned back into text because WeiXinPayModel.instance
			// takes a String. Without it, weiXinPayModel keeps its earlier value.
			JSONObject xinjo = getJSONObject(jobj, "weixinpay");
			if(xinjo != null){
				weiXinPayModel = new WeiXinPayModel();
				weiXinPayModel.instance(xinjo.toString());
			}

			
			// errorInfos stays unchanged when the helper returns null, and becomes an empty list
			// when the array has no items. Each element is read with getString, so an object
			// element is handed to ErrorInfo.instance as its JSON text.
			JSONArray jarr = getJSONArray(jobj, "errorInfo");
			if(jarr != null) {
				errorInfos = new ArrayList<ErrorInfo>();
				for (int i = 0; i < jarr.length(); i++) {
					ErrorInfo ei = new ErrorInfo();
					ei.instance(jarr.getString(i));
					errorInfos.add(ei);
				}
			}
			prepayId = getString(jobj, "prepayId");
			nonceStr = getString(jobj, "nonceStr");
			timeStamp = getString(jobj, "timeStamp");
			// The value for the JSON key "package" lands in packagevalue, since package is a
			// reserved word in Java.
			packagevalue = getString(jobj, "package");
			sign = getString(jobj, "sign");
			
			
			
		} catch (JSONException e) {
			WinLog.e(e);
		}
	}
}
