package com.fenvanor.redpacket.entity;

/**
 * Reply of reward/get: the amount grabbed, 0 when nothing was got.
 */
public class GrabRedPacketEntityWrapper extends BaseEntity {
	private double money;

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}
}
