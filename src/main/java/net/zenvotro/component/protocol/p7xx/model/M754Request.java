/*
 * Request holder for protocol 754: brand code, user id, a position as longtitude and latitude
 * strings, and the flag dft. The setters store values unchanged; the coordinates are never parsed
 * or range-checked here.
 */
package net.zenvotro.component.protocol.p7xx.model;

/**
 * 附近经销商的请求 (754)
 */
public class M754Request {

	private String brandCode;
	private String userId;
	private String longtitude;
	private String latitude;
	/**
	 * Stays false until setDft is called.
	 */
	private boolean dft;

	public String getBrandCode() {
		return brandCode;
	}

	public void setBrandCode(String brandCode) {
		this.brandCode = brandCode;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLongtitude() {
		return longtitude;
	}

	public void setLongtitude(String longtitude) {
		this.longtitude = longtitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public boolean isDft() {
		return dft;
	}

	public void setDft(boolean dft) {
		this.dft = dft;
	}
}
