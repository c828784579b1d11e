/*
 * Holds income figures as doubles: a current balance, a total, and separate amounts for invite,
 * mission, register, red packet and other income. Each field has a plain getter and setter, and
 * the fields sit between accessor pairs rather than grouped at the top. Nothing here checks that
 * the separate amounts add up to total_income.
 */
package com.fenvanor.redpacket.entity;

public class IncomeDetailEntity extends BaseEntity {
    private double current_balance;

    public double getCurrent_balance() {
        return current_balance;
    }

    public void setCurrent_balance(double current_balance) {
        this.current_balance = current_balance;
    }

    /**
     * Unset values default to 0.0, so a missing figure reads as zero rather than as absent.
     */
    private double total_income;

    public double getTotal_income() {
        return total_income;
    }

    public void setTotal_income(double total_income) {
        this.total_income = total_income;
    }
    private double invite_income;

    public double getInvite_income() {
        return invite_income;
    }

    public void setInvite_income(double invite_income) {
        this.invite_income = invite_income;
    }

    private double mission_income;

    public double getMission_income() {
        return mission_income;
    }

    public void setMission_income(double mission_income) {
        this.mission_income = mission_income;
    }

    /**
     * Unlike TodayIncomeEntity, this class also carries a register income amount.
     */
    private double register_income;

    public double getRegister_income() {
        return register_income;
    }

    public void setRegister_income(double register_income) {
        this.register_income = register_income;
    }

    private double redpacket_income;

    public double getRedpacket_income() {
        return redpacket_income;
    }

    public void setRedpacket_income(double redpacket_income) {
        this.redpacket_income = redpacket_income;
    }
    private double other_income;

    public double getOther_income() {
        return other_income;
    }

    public void setOther_income(double other_income) {
        this.other_income = other_income;
    }
}
