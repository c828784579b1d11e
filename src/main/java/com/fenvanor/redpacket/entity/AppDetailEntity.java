/*
 * Holds one app's details together with a download state that is tracked locally for it. The two
 * snapshot fields are kept as parsed fastjson arrays, but the getters and setters take and return
 * JSON text, which is the form the table stores for large_snapshots. getSnapShotUrls and
 * getLargeSnapShotUrls turn those arrays into plain string lists. The UPDATE_STATE_* codes are the
 * values kept in updateState and in the update_state column.
 */
package com.fenvanor.redpacket.entity;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class AppDetailEntity extends BaseEntity {

	static final long serialVersionUID = 86L;
	private String id;
	private String name;
	private String icon;
	private String title;
	private String type;
	private String summary;
	private String apk_url;
	// 病毒 0：没有 1:有
	private int virus;
	// 广告 0：没有 1:有
	private int ad;
	// 隐私 0：没有 1:有
	private int privacy;

	private int official;
	private String size;
	// 红包值
	private Float reward;
	private String install_count;
	/**
	 * Boxed, so it can be null when no size in kilobytes has been set.
	 */
	private Integer kilobyte;
	/**
	 * Kept parsed here and written to the table as JSON array text through the getter.
	 */
	private JSONArray large_snapshots;
	private JSONArray snapshots;
	private int snapshot_width;
	private int snapshot_height;
	private List<MissionEntity> missions;
	// 自用变量(App的下载状态)
	private int updateState;

	/**
	 * Download state codes stored in updateState. They run from 500 to 507 with no 506, so compare
	 * against the constants rather than assuming a continuous range.
	 */
	public static final int UPDATE_STATE_INIT = 500;
	public static final int UPDATE_STATE_WAITING = 501;
	public static final int UPDATE_STATE_DOWNLOADING = 502;
	public static final int UPDATE_STATE_DOWNLOAD_PAUSE = 503;
	public static final int UPDATE_STATE_DOWNLOADED = 504;
	public static final int UPDATE_STATE_INSTALLED = 505;
	public static final int UPDATE_STATE_ERROR = 507;

	/**
	 * Lies outside the 500-range download codes and is not one of the update states.
	 */
	public static final int STATE_DELETED = 3;

	public int getSnapshot_width() {
		return snapshot_width;
	}

	public void setSnapshot_width(int snapshot_width) {
		this.snapshot_width = snapshot_width;
	}

	public int getSnapshot_height() {
		return snapshot_height;
	}

	public void setSnapshot_height(int snapshot_height) {
		this.snapshot_height = snapshot_height;
	}

	public Integer getKilobyte() {
		return kilobyte;
	}

	public void setKilobyte(Integer kilobyte) {
		this.kilobyte = kilobyte;
	}

	public String getLarge_snapshots() {
		// Turns the parsed array back into JSON text, or returns null when no array is held.
		return large_snapshots == null ? null : large_snapshots.toString();
	}

	public void setLarge_snapshots(String large_snapshots) {
		// Parses the text with fastjson, so the argument is expected to be a JSON array.
		this.large_snapshots = JSONArray.parseArray(large_snapshots);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSummary() {

		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getApk_url() {
		return apk_url;
	}

	public void setApk_url(String apk_url) {
		this.apk_url = apk_url;
	}

	public int getVirus() {
		return virus;
	}

	public void setVirus(int virus) {
		this.virus = virus;
	}

	public int getAd() {
		return ad;
	}

	public void setAd(int ad) {
		this.ad = ad;
	}

	public int getPrivacy() {
		return privacy;
	}

	public void setPrivacy(int privacy) {
		this.privacy = privacy;
	}

	public int getOfficial() {
		return official;
	}

	public void setOfficial(int official) {
		this.official = official;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public Float getReward() {
		return reward;
	}

	public void setReward(Float reward) {
		this.reward = reward;
	}

	public String getInstall_count() {
		return install_count;
	}

	public void setInstall_count(String install_count) {
		this.install_count = install_count;
	}

	public String getSnapshots() {
		// Turns the parsed array back into JSON text, or returns null when no array is held.
		return snapshots == null ? null : snapshots.toJSONString();
	}

	public void setSnapshots(String snapshots) {
		this.snapshots = JSONArray.parseArray(snapshots);
	}

	public List<MissionEntity> getMissions() {
		return missions;
	}

	public void setMissions(List<MissionEntity> missions) {
		this.missions = missions;
	}

	public int getUpdateState() {
		return updateState;
	}

	public void setUpdateState(int updateState) {
		this.updateState = updateState;
	}

	public List<String> getSnapShotUrls() {

		// Builds a new list on each call, and a null array gives an empty list. Each element is
		// read with getString in order, so ["a.png","b.png"] gives two entries.
		List<String> snapshotsList = new ArrayList<String>();
		if (snapshots == null || snapshots.equals(""))
			return snapshotsList;
		int length = snapshots.size();
		for (int i = 0; i < length; i++) {
			String url = snapshots.getString(i);
			snapshotsList.add(url);
		}
		return snapshotsList;
	}

	public List<String> getLargeSnapShotUrls() {

		// Works like getSnapShotUrls, but over the large snapshot array.
		List<String> snapshotsList = new ArrayList<String>();
		if (large_snapshots == null || large_snapshots.equals(""))
			return snapshotsList;
		int length = large_snapshots.size();
		for (int i = 0; i < length; i++) {
			String url = large_snapshots.getString(i);
			snapshotsList.add(url);
		}
		return snapshotsList;
	}

}
