/*
 * Adds a single balance value, held as a String rather than a number, to BaseEntity.
 */
package com.fenvanor.redpacket.entity;

public class ExChangeSuccessEntityWrapper extends BaseEntity {
		String balance;

		public String getBalance() {
			return balance;
		}

		public void setBalance(String balance) {
			this.balance = balance;
		}
		
}
