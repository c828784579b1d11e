package com.fenvanor.redpacket.entity;

/**
 * One step of an app's task. status 0 undone, 99 in progress, 1 done.
 */
public class MissionEntity extends BaseEntity {
	private int status;
	private String reward;
	private String statement;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getReward() {
		return reward;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}

	public String getStatement() {
		return statement;
	}

	public void setStatement(String statement) {
		this.statement = statement;
	}
}
