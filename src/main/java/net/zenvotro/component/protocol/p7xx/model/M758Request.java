/*
 * Request holder for protocol 758 with a user id and a brand code; both stay null until they are
 * set.
 */
package net.zenvotro.component.protocol.p7xx.model;

/**
 * 经销商信息的请求 (758)
 */
public class M758Request {

	private String userId;
	private String brandCode;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getBrandCode() {
		return brandCode;
	}

	public void setBrandCode(String brandCode) {
		this.brandCode = brandCode;
	}
}
