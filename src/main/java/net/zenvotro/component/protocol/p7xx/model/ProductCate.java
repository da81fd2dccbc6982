package net.zenvotro.component.protocol.p7xx.model;

import org.json.JSONObject;

/**
 * 商品分类, 701回复category中的一项. 目前没有代码读取它的字段, 所以不解析内容
 */
public class ProductCate {

	public ProductCate(JSONObject obj) {
	}
}
