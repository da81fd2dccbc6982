package net.zenvotro.component.protocol.p7xx.model;

/**
 * 709提交订单的请求. 目前没有代码填写它, 所以不带字段
 */
public class M709Request {
}
