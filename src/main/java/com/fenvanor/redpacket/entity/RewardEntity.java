/*
 * Holds the latest reward amount as a double and its message string, on top of the BaseEntity
 * fields.
 */
package com.fenvanor.redpacket.entity;

/**
 * 最新奖励
 */
public class RewardEntity extends BaseEntity {
    private double latest_reward;

    public double getLatest_reward() {
        return latest_reward;
    }

    public void setLatest_reward(double latest_reward) {
        this.latest_reward = latest_reward;
    }
    /**
     * Stays null until set, while latest_reward defaults to 0.0.
     */
    private String latest_reward_message;

    public String getLatest_reward_message() {
        return latest_reward_message;
    }

    public void setLatest_reward_message(String latest_reward_message) {
        this.latest_reward_message = latest_reward_message;
    }
}
