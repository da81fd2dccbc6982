package net.zenvotro.component.protocol.p7xx.model;

import org.json.JSONObject;

/**
 * 优惠券主题/筛选项, 755回复result中的一项. 目前没有代码读取它的字段, 所以不解析内容
 */
public class M755Response {

	public M755Response(JSONObject obj) {
	}
}
