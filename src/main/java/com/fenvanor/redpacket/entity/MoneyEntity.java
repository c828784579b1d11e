/*
 * Holds an account's balance and today's income as doubles, on top of the BaseEntity fields.
 */
package com.fenvanor.redpacket.entity;

/**
 * 账号余额
 */
public class MoneyEntity extends BaseEntity {
    /**
     * Both doubles default to 0.0 when never set.
     */
    private double today_income;
    private double balance;

    public double getToday_income() {
        return today_income;
    }

    public void setToday_income(double today_income) {
        this.today_income = today_income;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }
}
