/*
 * Every server reply type extends this, so status and message are read the same way for all of
 * them.
 */
package com.fenvanor.redpacket.entity;

import java.io.Serializable;

/**
 * Fields every server reply carries: api_status (100 means success) and msg.
 */
public class BaseEntity extends EntityModel implements Serializable {

	static final long serialVersionUID = 1L;
	private int api_status;
	private String msg;

	public int getApi_status() {
		return api_status;
	}

	public void setApi_Status(int api_status) {
		this.api_status = api_status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Resets only api_status and msg. A subclass that does not override clear keeps its own
	 * fields.
	 */
	@Override
	public void clear() {
		api_status = 0;
		msg = null;
	}
}
