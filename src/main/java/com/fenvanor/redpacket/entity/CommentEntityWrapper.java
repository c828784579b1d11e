/*
 * Holds a list of CommentEntity items alongside the BaseEntity fields; the list starts empty
 * rather than null.
 */
package com.fenvanor.redpacket.entity;

import java.util.ArrayList;
import java.util.List;

public class CommentEntityWrapper  extends BaseEntity{
		private List<CommentEntity> dat=new ArrayList<CommentEntity>();

		public List<CommentEntity> getDat() {
			return dat;
		}

		public void setDat(List<CommentEntity> dat) {
			this.dat = dat;
		}
		
}
