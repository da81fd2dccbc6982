/*
 * Mutable request holder for a 704 cart or favourite operation. The caller sets the operation
 * type, display flag, cart type, customer id and product list, and the sending code reads them
 * back through the getters. Nothing is validated or defaulted, so any field left unset stays null.
 */
package net.zenvotro.component.protocol.p7xx.model;

import java.util.List;

import net.zenvotro.component.protocol.datamodle.ProdReq;

/**
 * 购物车/收藏操作的请求 (704)
 */
public class M704Request {

	private String opType;
	private String isShow;
	private String carType;
	private String custId;
	/**
	 * The setter stores the list by reference, so later changes the caller makes to it also show
	 * through getProdInfos.
	 */
	private List<ProdReq> prodInfos;

	public String getOpType() {
		return opType;
	}

	public void setOpType(String opType) {
		this.opType = opType;
	}

	public String getIsShow() {
		return isShow;
	}

	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getCustId() {
		return custId;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public List<ProdReq> getProdInfos() {
		return prodInfos;
	}

	public void setProdInfos(List<ProdReq> prodInfos) {
		this.prodInfos = prodInfos;
	}
}
