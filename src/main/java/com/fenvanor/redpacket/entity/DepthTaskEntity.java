/*
 * Server record of a deep-task app: package name, icon, title, a status held as text, the current
 * step's statement and reward, and its list of steps.
 */
package com.fenvanor.redpacket.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 深度任务 app (package/mine). name is the package name; status is text holding an integer, -1
 * meaning "open".
 */
public class DepthTaskEntity extends BaseEntity {
	private String name;
	private String icon;
	private String title;
	/**
	 * status holds digits as text, so a numeric check must parse it first. String comparison would
	 * treat "-1" and "-01" as different.
	 */
	private String status;
	private String current_mission_statement;
	private String current_mission_reward;
	/**
	 * Starts as an empty list, so getMissions returns non-null unless setMissions(null) is called.
	 */
	private List<MissionEntity> missions = new ArrayList<MissionEntity>();
	// 自用变量(列表项是否展开)
	private boolean expand;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCurrent_mission_statement() {
		return current_mission_statement;
	}

	public void setCurrent_mission_statement(String current_mission_statement) {
		this.current_mission_statement = current_mission_statement;
	}

	public String getCurrent_mission_reward() {
		return current_mission_reward;
	}

	public void setCurrent_mission_reward(String current_mission_reward) {
		this.current_mission_reward = current_mission_reward;
	}

	public List<MissionEntity> getMissions() {
		return missions;
	}

	/**
	 * The list is stored by reference, so later changes to the caller's list show through
	 * getMissions.
	 */
	public void setMissions(List<MissionEntity> missions) {
		this.missions = missions;
	}

	/**
	 * expand is false on every new instance, so each item starts collapsed after the list is
	 * rebuilt.
	 */
	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}
}
