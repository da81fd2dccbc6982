/*
 * Holds one error entry of a 709 reply; instance accepts the content string and stores nothing
 * from it.
 */
package net.zenvotro.component.protocol.p7xx.model;

/**
 * 709回复errorInfo中的一项. 目前没有代码读取它的字段, 所以不解析内容
 */
public class ErrorInfo {

	public void instance(String content) {
	}
}
