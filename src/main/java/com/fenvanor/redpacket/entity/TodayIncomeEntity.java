/*
 * Holds today's income figures: a total, the change against yesterday, per-source amounts for
 * invite, mission, red packet and other income, and a list of TrendsEntity points. Getters and
 * setters pass values straight through, and clear overrides the BaseEntity method to zero every
 * figure and give trends a fresh empty list.
 */
package com.fenvanor.redpacket.entity;

import java.util.ArrayList;
import java.util.List;

public class TodayIncomeEntity extends BaseEntity{
    private double total_income;//当日收益
    private double percent_to_yesterday;//与昨日变化
    private double invite_income;//邀请任务收益
    private double mission_income;//任务收益
    private double redpacket_income;//红包收益
    private double other_income;//其他收益
    /**
     * Has no initial value, so getTrends returns null until setTrends or clear runs.
     */
    private List<TrendsEntity> trends;//收益变化趋势

    public double getTotal_income() {
        return total_income;
    }

    public void setTotal_income(double total_income) {
        this.total_income = total_income;
    }

    public double getPercent_to_yesterday() {
        return percent_to_yesterday;
    }

    public void setPercent_to_yesterday(double percent_to_yesterday) {
        this.percent_to_yesterday = percent_to_yesterday;
    }

    public double getInvite_income() {
        return invite_income;
    }

    public void setInvite_income(double invite_income) {
        this.invite_income = invite_income;
    }

    public double getMission_income() {
        return mission_income;
    }

    public void setMission_income(double mission_income) {
        this.mission_income = mission_income;
    }

    public double getRedpacket_income() {
        return redpacket_income;
    }

    public void setRedpacket_income(double redpacket_income) {
        this.redpacket_income = redpacket_income;
    }

    public double getOther_income() {
        return other_income;
    }

    public void setOther_income(double other_income) {
        this.other_income = other_income;
    }

    public List<TrendsEntity> getTrends() {
        return trends;
    }

    public void setTrends(List<TrendsEntity> trends) {
        this.trends = trends;
    }

    /**
     * Resets only this class's fields and does not call super.clear, so whatever the BaseEntity
     * version would reset is left as it is here.
     */
    @Override
    public void clear() {
        total_income = 0.00;//当日收益
        percent_to_yesterday = 0.00;//与昨日变化
        invite_income = 0.00;//邀请任务收益
        mission_income = 0.00;//任务收益
        redpacket_income = 0.00;//红包收益
        other_income = 0.00;//其他收益
        // A new list replaces the old one rather than emptying it, so a list a caller got earlier
        // from getTrends keeps its items.
        trends =new ArrayList<>();
    }
}
