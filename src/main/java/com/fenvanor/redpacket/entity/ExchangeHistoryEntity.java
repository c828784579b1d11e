/*
 * Server record of one exchange: title, status code, account name and value, and creation time as
 * text.
 */
package com.fenvanor.redpacket.entity;

/**
 * 兑换记录. status 1 done, 2 in progress.
 */
public class ExchangeHistoryEntity extends BaseEntity {
	private String title;
	private int status;
	private String account_name;
	private String account_value;
	private String created_at;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * status is 0 until set, which is neither of the two documented codes.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAccount_name() {
		return account_name;
	}

	public void setAccount_name(String account_name) {
		this.account_name = account_name;
	}

	public String getAccount_value() {
		return account_value;
	}

	public void setAccount_value(String account_value) {
		this.account_value = account_value;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
}
