package net.zenvotro.component.protocol.p7xx.model;

import org.json.JSONObject;

/**
 * 轮播图片, 707回复pictureSwitchs中的一项. 目前没有代码读取它的字段, 所以不解析内容
 */
public class M707Response {

	public M707Response(JSONObject obj) {
	}
}
