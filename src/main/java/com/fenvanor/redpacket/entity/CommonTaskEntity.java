/*
 * Server record of a task app with all five fields held as strings. size and reward must be parsed
 * before any arithmetic.
 */
package com.fenvanor.redpacket.entity;

/**
 * 普通任务 app (package/list). name is the package name.
 */
public class CommonTaskEntity extends BaseEntity {
	private String name;
	private String icon;
	private String title;
	private String size;
	private String reward;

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

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getReward() {
		return reward;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}
}
