/*
 * Wraps a list of AutionEntity items with the BaseEntity fields; the list starts empty rather than
 * null.
 */
package com.fenvanor.redpacket.entity;

import java.util.ArrayList;
import java.util.List;

public class ExChangeEntityWrapper extends BaseEntity {
		private List<AutionEntity> list=new ArrayList<AutionEntity>();


		public List<AutionEntity> getList() {
			return list;
		}

		public void setList(List<AutionEntity> list) {
			this.list = list;
		}
		
}
