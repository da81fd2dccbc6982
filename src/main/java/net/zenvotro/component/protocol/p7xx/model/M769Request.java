/*
 * Request holder for protocol 769 with from, to and msgtype strings. The setters store values as
 * given, and nothing checks that they have been set.
 */
package net.zenvotro.component.protocol.p7xx.model;

/**
 * 触发精准营销的请求 (769)
 */
public class M769Request {

	private String from;
	private String to;
	private String msgtype;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}
}
