package net.zenvotro.component.protocol.p7xx.model;

import org.json.JSONObject;

/**
 * 筛选条件, 717回复conditionList中的一项. 目前没有代码读取它的字段, 所以不解析内容
 */
public class M717Response {

	public M717Response(JSONObject obj) {
	}
}
