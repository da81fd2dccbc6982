/*
 * The fields are public and unvalidated and are filled directly by callers. Brand choices go into
 * two SelectdBrand lists, selectdBrand and unSelectdBrand, and any field left unset stays null.
 */
package net.zenvotro.component.protocol.p7xx.model;

import java.util.List;

/**
 * 门店/品牌登记修改的请求 (770), 字段名即请求的键名
 */
public class M770Request {
	public String opType;
	public String orgId;
	public String bid;
	public String blankName;
	public String blankSmartName;
	public String buserName;
	public String bussinessRegName;
	public String crcId;
	public String legalPerson;
	public String poiId;
	public String customerId;
	public String zhangHao;
	public String carPopulation;
	public String busAccessNameNum;
	public List<SelectdBrand> selectdBrand;
	public List<SelectdBrand> unSelectdBrand;
}
