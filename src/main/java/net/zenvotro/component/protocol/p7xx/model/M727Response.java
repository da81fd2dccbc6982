package net.zenvotro.component.protocol.p7xx.model;

import org.json.JSONObject;

/**
 * 热门搜索, 727回复result中的一项. 目前没有代码读取它的字段, 所以不解析内容
 */
public class M727Response {

	public M727Response(JSONObject obj) {
	}
}
