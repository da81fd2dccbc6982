/*
 * Reads one 764 item into seven string fields when it is constructed and never changes them
 * afterwards. The base getString turns a missing key or a JSON null into null. Flags such as
 * isCommonChannelFlag, isSelected and stockstatus stay raw strings and are not interpreted.
 */
package net.zenvotro.component.protocol.p7xx.model;

import org.json.JSONObject;

/**
 * 经销商下单时的商品单价名和库存, 764回复中的一项
 */
public class M764Response extends M7xxBaseResponse {

	private String id;
	private String name;
	private String isCommonChannelFlag;
	private String price;
	private String dealerProdCode;
	private String isSelected;
	private String stockstatus;

	public M764Response(JSONObject obj) {
		id = getString(obj, "id");
		name = getString(obj, "name");
		isCommonChannelFlag = getString(obj, "isCommonChannelFlag");
		// The price stays a string; a numeric JSON value comes back as its text form through
		// optString.
		price = getString(obj, "price");
		dealerProdCode = getString(obj, "dealerProdCode");
		isSelected = getString(obj, "isSelected");
		stockstatus = getString(obj, "stockstatus");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIsCommonChannelFlag() {
		return isCommonChannelFlag;
	}

	public String getPrice() {
		return price;
	}

	public String getDealerProdCode() {
		return dealerProdCode;
	}

	public String getIsSelected() {
		return isSelected;
	}

	public String getStockstatus() {
		return stockstatus;
	}
}
