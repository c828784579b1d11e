/*
 * Adds a quick-entrance flag to InstalledAppEntity; it defaults to false until setQuickEntrance is
 * called.
 */
package com.fenvanor.redpacket.entity;

/**
 * 快捷入口
 */
public class QuickEntranceEntity extends InstalledAppEntity{
		private boolean isQuickEntrance;

		public boolean isQuickEntrance() {
			return isQuickEntrance;
		}

		public void setQuickEntrance(boolean isQuickEntrance) {
			this.isQuickEntrance = isQuickEntrance;
		}
		
}
