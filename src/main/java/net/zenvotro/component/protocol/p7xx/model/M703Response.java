package net.zenvotro.component.protocol.p7xx.model;

import org.json.JSONObject;

/**
 * 商品详情, 703回复productDetail中的一项. 目前没有代码读取它的字段, 所以不解析内容
 */
public class M703Response {

	public M703Response(JSONObject obj) {
	}
}
