/*
 * Holds one 720 activity; the constructor ignores its JSON, so setShopsUrl is the only way a value
 * gets in.
 */
package net.zenvotro.component.protocol.p7xx.model;

import org.json.JSONObject;

/**
 * 促销活动, 720回复activitiesList中的一项. 目前没有代码读取它的字段, 所以不解析内容
 */
public class M720Response {

	private String shopsUrl;

	public M720Response(JSONObject obj) {
	}

	/**
	 * 720回复顶层的url
	 */
	public void setShopsUrl(String shopsUrl) {
		this.shopsUrl = shopsUrl;
	}
}
