package net.zenvotro.component.protocol.p7xx.model;

/**
 * 微信支付参数, 709回复的weixinpay对象. 目前没有代码读取它的字段, 所以不解析内容
 */
public class WeiXinPayModel {

	public void instance(String content) {
	}
}
