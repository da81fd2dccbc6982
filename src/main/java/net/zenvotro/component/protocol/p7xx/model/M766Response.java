/*
 * Reads url, treeCode and title from a 766 reply when it is constructed. Each one is null when its
 * key is missing or JSON null, and the object is not changed afterwards.
 */
package net.zenvotro.component.protocol.p7xx.model;

import org.json.JSONObject;

/**
 * 摇一摇得到的优惠券, 766的回复
 */
public class M766Response extends M7xxBaseResponse {

	private String url;
	private String treeCode;
	private String title;

	public M766Response(JSONObject obj) {
		url = getString(obj, "url");
		treeCode = getString(obj, "treeCode");
		title = getString(obj, "title");
	}

	/**
	 * @return 优惠券信息页的地址
	 */
	public String getUrl() {
		return url;
	}

	public String getTreeCode() {
		return treeCode;
	}

	/**
	 * @return 使用按钮上的文字
	 */
	public String getTitle() {
		return title;
	}
}
