/*
 * One red-packet record: amount as a double and date as text, plus the inherited status fields.
 */
package com.fenvanor.redpacket.entity;

/**
 * 红包记录 (user/red-packet).
 */
public class RedPacketEntity extends BaseEntity {
	private double reward;
	private String date;

	public double getReward() {
		return reward;
	}

	public void setReward(double reward) {
		this.reward = reward;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
