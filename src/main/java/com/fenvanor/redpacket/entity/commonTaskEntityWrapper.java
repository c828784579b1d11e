/*
 * Wraps a list of CommonTaskEntity items with the BaseEntity fields.
 */
package com.fenvanor.redpacket.entity;

import java.util.ArrayList;
import java.util.List;

public class commonTaskEntityWrapper extends BaseEntity {
	/**
	 * Starts empty rather than null until setPackages replaces it.
	 */
	private List<CommonTaskEntity> packages=new ArrayList<CommonTaskEntity>();

	public List<CommonTaskEntity> getPackages() {
		return packages;
	}

	public void setPackages(List<CommonTaskEntity> packages) {
		this.packages = packages;
	}
	
}
