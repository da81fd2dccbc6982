package net.zenvotro.component.protocol.p7xx.model;

import org.json.JSONObject;

/**
 * 商品评价, 723的回复. 目前没有代码读取它的字段, 所以不解析内容
 */
public class M723Response {

	public M723Response(JSONObject obj) {
	}
}
