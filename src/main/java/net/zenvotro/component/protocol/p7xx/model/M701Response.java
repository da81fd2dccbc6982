/*
 * Parses a product listing response once, in the JSON constructor: a dealer id, a record total,
 * product and category lists, and an optional price percentage. The no-arg constructor leaves
 * every field at its default. pageNo is set only through setPageNo and never from the JSON.
 */
package net.zenvotro.component.protocol.p7xx.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M701Response extends M7xxBaseResponse {

	private String dealerId;
	private List<ProductItem> products;
	private List<ProductCate> cates;
	private int pageNo;
	private int totalrecords;

	private Float pricePercent;

	public M701Response() {
	}

	public M701Response(JSONObject obj) throws JSONException {
		// A dealerId value that is not a string makes this cast throw ClassCastException; an
		// absent value gives null.
		dealerId = (String) obj.opt("dealerId");

		// "totalrecords" wins only when it is positive; otherwise "total" is used. So
		// {"totalrecords":0,"total":15} gives 15, and a response with neither key gives 0.
		if (obj.optInt("totalrecords") > 0) {
			totalrecords = obj.optInt("totalrecords");
		} else {
			totalrecords = obj.optInt("total");
		}
		JSONArray jsonPlist = getJSONArray(obj, "productList");
		// products stays null, not empty, when the array is missing or has no items. The same
		// holds for cates below.
		if (jsonPlist != null && jsonPlist.length() > 0) {
			products = new ArrayList<ProductItem>();
			for (int i = 0; i < jsonPlist.length(); i++) {
				products.add(new ProductItem(jsonPlist.getJSONObject(i)));
			}
		}

		JSONArray jsonCates = getJSONArray(obj, "category");
		if (jsonCates != null && jsonCates.length() > 0) {
			cates = new ArrayList<ProductCate>();
			for (int i = 0; i < jsonCates.length(); i++) {
				cates.add(new ProductCate(jsonCates.getJSONObject(i)));
			}
		}

		// An absent or empty value leaves pricePercent null. A non-numeric one such as "abc"
		// throws NumberFormatException out of the constructor.
		if (!TextUtils.isEmpty(obj.optString("pricePercent"))) {
			pricePercent = Float.parseFloat(obj.optString("pricePercent"));
		}
	};

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public List<ProductItem> getProducts() {
		return products;
	}

	public void setProducts(List<ProductItem> products) {
		this.products = products;
	}

	public List<ProductCate> getCates() {
		return cates;
	}

	public void setCates(List<ProductCate> cates) {
		this.cates = cates;
	}

	public String getDealerId() {
		return dealerId;
	}

	public int getTotalRecords() {
		return totalrecords;
	}

	public Float getPricePercent() {
		return pricePercent;
	}

	public void setPricePercent(Float pricePercent) {
		this.pricePercent = pricePercent;
	}

}
