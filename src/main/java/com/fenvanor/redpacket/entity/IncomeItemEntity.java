/*
 * Locally built holder that does not extend BaseEntity: a drawable resource id, a name and a
 * reward amount as a double.
 */
package com.fenvanor.redpacket.entity;

/**
 * 收益明细的一行 (icon, name, amount), built locally.
 */
public class IncomeItemEntity {
	private int iconRes;
	private String name;
	private double reward;

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getReward() {
		return reward;
	}

	public void setReward(double reward) {
		this.reward = reward;
	}
}
