/*
 * Request holder for protocol 771 that carries only a user id.
 */
package net.zenvotro.component.protocol.p7xx.model;

/**
 * 账户积点的请求 (771)
 */
public class M771Request {

	private String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
