/*
 * Turns a 757 reply into a list of ProductItem, one for each element of the productList array, in
 * array order.
 */
package net.zenvotro.component.protocol.p7xx.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按条码查到的商品, 757的回复
 */
public class M757Response extends M7xxBaseResponse {

	private List<ProductItem> products;

	/**
	 * 没有productList时products为null
	 */
	public M757Response(JSONObject obj) throws JSONException {
		// optJSONArray gives null when the key is missing or is not an array, so products stays
		// null rather than becoming an empty list.
		JSONArray arr = getJSONArray(obj, "productList");
		if (arr != null) {
			products = new ArrayList<ProductItem>();
			for (int i = 0; i < arr.length(); i++) {
				// getJSONObject throws if an element is not an object, which aborts the whole
				// parse.
				products.add(new ProductItem(arr.getJSONObject(i)));
			}
		}
	}

	public List<ProductItem> getProducts() {
		return products;
	}
}
