package net.zenvotro.component.protocol.p7xx.model;

/**
 * 附近经销商, 754的回复
 */
public class M754Response {

	/**
	 * 一个经销商. 目前只作为零售模块接口的类型使用
	 */
	public static class Dealer {
	}
}
