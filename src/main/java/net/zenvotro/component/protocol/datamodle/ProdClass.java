/*
 * Holds one group of products tied to a dealer, with an inviter, error text, count and remark,
 * plus a pay mode string that follows the dealer.
 */
package net.zenvotro.component.protocol.datamodle;

import java.util.List;

public class ProdClass {
	
	private String inviter;
	private String errorInfo;
	private DealerInfo dealerInfo;
	private List<ProdInfo> prodInfos;
	private String num;
	private String remark;
    private String payMode = "1"; // 1 非线上店， 2 线上店

	public DealerInfo getDealerInfo() {
		return dealerInfo;
	}
	/**
	 * Only ever raises payMode to "2", and only when the dealer is online. Passing null or an
	 * offline dealer leaves the current value, so a later setPayMode call is needed to go back to
	 * "1".
	 */
	public void setDealerInfo(DealerInfo dealerInfo) {
		this.dealerInfo = dealerInfo;

        if (dealerInfo != null && dealerInfo.getIsOnline()) {
            this.payMode = "2";
        }
	}
	
	public List<ProdInfo> getProdInfos() {
		return prodInfos;
	}
	
	public void setProdInfos(List<ProdInfo> prodInfos) {
		this.prodInfos = prodInfos;
	}
	
	public String getInviter() {
		return inviter;
	}
	public void setInviter(String inviter) {
		this.inviter = inviter;
	}
	public String getErrorInfo() {
		return errorInfo;
	}
	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
    public String getPayMode() {
        return payMode;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }
}
