/*
 * Public brand fields filled directly by whoever builds a 770 request.
 */
package net.zenvotro.component.protocol.p7xx.model;

/**
 * 770请求中的一个品牌
 */
public class SelectdBrand {
	public String brandCode;
	public String brandName;
	/** 为true时不放入selectdBrand */
	public boolean isAdd;
}
