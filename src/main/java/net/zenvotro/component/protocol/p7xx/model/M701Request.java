package net.zenvotro.component.protocol.p7xx.model;

/**
 * 701/717的请求条件. 目前没有代码填写它, 所以不带字段
 */
public class M701Request {
}
