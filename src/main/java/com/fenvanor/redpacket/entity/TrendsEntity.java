/*
 * One point of the income trend: date as text and income as a double, plus status fields.
 */
package com.fenvanor.redpacket.entity;

/**
 * One day of the income trend (user/today).
 */
public class TrendsEntity extends BaseEntity {
	private String date;
	private double income;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public double getIncome() {
		return income;
	}

	public void setIncome(double income) {
		this.income = income;
	}
}
