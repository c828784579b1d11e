/*
 * Wraps a list of ExchangeHistoryEntity items with the BaseEntity fields.
 */
package com.fenvanor.redpacket.entity;

import java.util.ArrayList;
import java.util.List;

public class ExChangeHistoryEntityWrapper extends BaseEntity {
		/**
		 * Empty by default, so callers can iterate it before any setList call.
		 */
		private List<ExchangeHistoryEntity> list=new ArrayList<ExchangeHistoryEntity>();


		public List<ExchangeHistoryEntity> getList() {
			return list;
		}

		public void setList(List<ExchangeHistoryEntity> list) {
			this.list = list;
		}
		
}
