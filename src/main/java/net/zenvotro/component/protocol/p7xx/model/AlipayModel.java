/*
 * Carries four string settings for Alipay payment. Each is set on its own through its setter and
 * stays null until that setter is called.
 */
package net.zenvotro.component.protocol.p7xx.model;

/**
 * 支付宝支付参数, 709回复的alipay对象
 */
public class AlipayModel {

	private String alipayparter;
	private String alipayseller;
	private String alipayprivatekey;
	private String alipaypublickey;

	public void setAlipayparter(String alipayparter) {
		this.alipayparter = alipayparter;
	}

	public void setAlipayseller(String alipayseller) {
		this.alipayseller = alipayseller;
	}

	public void setAlipayprivatekey(String alipayprivatekey) {
		this.alipayprivatekey = alipayprivatekey;
	}

	public void setAlipaypublickey(String alipaypublickey) {
		this.alipaypublickey = alipaypublickey;
	}
}
