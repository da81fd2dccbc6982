package net.zenvotro.component.protocol.p7xx.model;

/**
 * 765上传的商品记录 (按@JsonColumn字段转换). 目前没有代码填写它, 所以不带字段
 */
public class M765Prod {
}
