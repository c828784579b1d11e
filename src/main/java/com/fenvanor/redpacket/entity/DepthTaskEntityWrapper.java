/*
 * Carries an int named never_download and a list of DepthTaskEntity items on top of the BaseEntity
 * fields.
 */
package com.fenvanor.redpacket.entity;

import java.util.ArrayList;
import java.util.List;

public class DepthTaskEntityWrapper extends BaseEntity {
		private int never_download;
		
		/**
		 * Starts as an empty list, so getPackages returns a non-null list until setPackages is
		 * given null.
		 */
		private List<DepthTaskEntity> packages=new ArrayList<DepthTaskEntity>();

		public int getNever_download() {
			return never_download;
		}

		public void setNever_download(int never_download) {
			this.never_download = never_download;
		}

		public List<DepthTaskEntity> getPackages() {
			return packages;
		}

		public void setPackages(List<DepthTaskEntity> packages) {
			this.packages = packages;
		}
}
