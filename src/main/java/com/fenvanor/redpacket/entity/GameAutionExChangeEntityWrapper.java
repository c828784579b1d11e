/*
 * Wraps a list of GameAutionEntity items, each an AutionEntity plus apk_url, with the BaseEntity
 * fields.
 */
package com.fenvanor.redpacket.entity;

import java.util.ArrayList;
import java.util.List;

public class GameAutionExChangeEntityWrapper extends BaseEntity {
		/**
		 * Starts empty, not null.
		 */
		private List<GameAutionEntity> list=new ArrayList<GameAutionEntity>();


		public List<GameAutionEntity> getList() {
			return list;
		}

		public void setList(List<GameAutionEntity> list) {
			this.list = list;
		}
		
}
