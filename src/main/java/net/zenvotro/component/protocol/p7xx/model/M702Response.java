package net.zenvotro.component.protocol.p7xx.model;

import org.json.JSONObject;

/**
 * 商品分类, 702回复productCategroys中的一项. 目前没有代码读取它的字段, 所以不解析内容
 */
public class M702Response {

	public M702Response(JSONObject obj) {
	}
}
