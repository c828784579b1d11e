/*
 * Holds a page of RedPacketEntity items with a max_page count and a total_income kept as a String.
 */
package com.fenvanor.redpacket.entity;

import java.util.ArrayList;
import java.util.List;

public class RedPacketEntityWrapper extends BaseEntity {
		/**
		 * Defaults to 0 when never set.
		 */
		private int max_page;
		private String total_income;
			/**
			 * Starts empty, so getLists returns a non-null list until setLists receives null.
			 */
			private List<RedPacketEntity> lists=new ArrayList<RedPacketEntity>();


			public int getMax_page() {
				return max_page;
			}

			public void setMax_page(int max_page) {
				this.max_page = max_page;
			}

			public String getTotal_income() {
				return total_income;
			}

			public void setTotal_income(String total_income) {
				this.total_income = total_income;
			}

			public List<RedPacketEntity> getLists() {
				return lists;
			}

			public void setLists(List<RedPacketEntity> lists) {
				this.lists = lists;
			}
		
}
