package com.fenvanor.redpacket.entity;

import android.support.v4.app.Fragment;

/**
 * One tab of a tab bar or pager: its index, label, icon (0 for none), tips count shown on the tab
 * (0 for none) and the fragment class shown for it.
 */
public class TabInfo {
	private int id;
	private String name;
	private int icon;
	private int tips;
	private Class<? extends Fragment> fragmentClass;

	public TabInfo(int id, String name, int icon, int tips, Class<? extends Fragment> fragmentClass) {
		this.id = id;
		this.name = name;
		this.icon = icon;
		this.tips = tips;
		this.fragmentClass = fragmentClass;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}

	public int getTips() {
		return tips;
	}

	public Class<? extends Fragment> getFragmentClass() {
		return fragmentClass;
	}
}
