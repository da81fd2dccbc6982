/*
 * Request holder for protocol 768, which submits an activity after a member QR code is scanned. It
 * carries the customer id, mobile, activity code and scanned QR code URL. All four are plain
 * strings with no validation and stay null until set.
 */
package net.zenvotro.component.protocol.p7xx.model;

/**
 * 扫描会员二维码提交活动的请求 (768)
 */
public class M768Request {

	private String customerId;
	private String mobile;
	private String activityCode;
	private String scanqrcodeurl;

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getActivityCode() {
		return activityCode;
	}

	public void setActivityCode(String activityCode) {
		this.activityCode = activityCode;
	}

	public String getScanqrcodeurl() {
		return scanqrcodeurl;
	}

	public void setScanqrcodeurl(String scanqrcodeurl) {
		this.scanqrcodeurl = scanqrcodeurl;
	}
}
