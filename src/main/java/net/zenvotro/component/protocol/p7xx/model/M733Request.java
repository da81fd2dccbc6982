package net.zenvotro.component.protocol.p7xx.model;

/**
 * 733运费的请求. 目前没有代码填写它, 所以不带字段
 */
public class M733Request {
}
