/*
 * Request holder for protocol 759: a user id, a sale flag kept as a string, and a list of product
 * strings to query. Values are stored as given, and the list by reference.
 */
package net.zenvotro.component.protocol.p7xx.model;

import java.util.List;

/**
 * 商品查询的请求 (759)
 */
public class M759Request {

	private String userId;
	private String isSale;
	private List<String> prodList;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getIsSale() {
		return isSale;
	}

	public void setIsSale(String isSale) {
		this.isSale = isSale;
	}

	public List<String> getProdList() {
		return prodList;
	}

	public void setProdList(List<String> prodList) {
		this.prodList = prodList;
	}
}
