/*
 * Version-check reply: the two flags, the new version name, its change log, a download URL and a
 * size string. The ints stay 0 (no) until set.
 */
package com.fenvanor.redpacket.entity;

/**
 * Reply of user/version-update. update and force are 1 for yes, 0 for no.
 */
public class UpdateEntityWrapper extends BaseEntity {
	private int update;
	private int force;
	private String version;
	private String logs;
	private String url;
	private String size;

	public int getUpdate() {
		return update;
	}

	public void setUpdate(int update) {
		this.update = update;
	}

	public int getForce() {
		return force;
	}

	public void setForce(int force) {
		this.force = force;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getLogs() {
		return logs;
	}

	public void setLogs(String logs) {
		this.logs = logs;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
