package net.zenvotro.component.protocol.p7xx.model;

import org.json.JSONObject;

/**
 * 商品, 701/757回复productList中的一项. 目前没有代码读取它的字段, 所以不解析内容
 */
public class ProductItem {

	public ProductItem(JSONObject obj) {
	}
}
