/*
 * Bank card record held as plain strings; it is Serializable so it can be put into an Intent or
 * Bundle as an extra.
 */
package com.evlavex.android.zhanpianyi.models.mine;

import java.io.Serializable;

/**
 * 银行卡
 */
public class BankCard implements Serializable {

	private String id;
	private String realname;
	private String phonenum;
	private String cardnum;
	/**
	 * Bank identifier as text, kept next to the display name and icon.
	 */
	private String bankid;
	private String bankname;
	private String bankicon;

	public BankCard() {
	}

	/**
	 * Takes every field at once, while the no-argument constructor leaves them all null.
	 */
	public BankCard(String id, String realname, String phonenum, String cardnum, String bankid,
			String bankname, String bankicon) {
		this.id = id;
		this.realname = realname;
		this.phonenum = phonenum;
		this.cardnum = cardnum;
		this.bankid = bankid;
		this.bankname = bankname;
		this.bankicon = bankicon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRealname() {
		return realname;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public String getCardnum() {
		return cardnum;
	}

	public String getBankid() {
		return bankid;
	}

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}
}
