/*
 * Holds reward amounts as doubles for inviting a friend, earning money, getting a red packet and
 * registering, plus one package name string. Each field has a plain getter and setter with no
 * checks.
 */
package com.fenvanor.redpacket.entity;

public class MoneyFixEntity extends BaseEntity {
		private double invite_friend_reward;

		private double earn_money_reward;

		/**
		 * The accessor names follow the field name as it stands, which gives
		 * getGet_redpacket_reward and setGet_redpacket_reward.
		 */
		private double get_redpacket_reward;

		/**
		 * The only String field; it stays null until set, while the doubles default to 0.0.
		 */
		private String earn_money_package_name;

		private double register_reward;

		public double getInvite_friend_reward() {
			return invite_friend_reward;
		}

		public void setInvite_friend_reward(double invite_friend_reward) {
			this.invite_friend_reward = invite_friend_reward;
		}

		public double getEarn_money_reward() {
			return earn_money_reward;
		}

		public void setEarn_money_reward(double earn_money_reward) {
			this.earn_money_reward = earn_money_reward;
		}

		public String getEarn_money_package_name() {
			return earn_money_package_name;
		}

		public void setEarn_money_package_name(String earn_money_package_name) {
			this.earn_money_package_name = earn_money_package_name;
		}

		public double getGet_redpacket_reward() {
			return get_redpacket_reward;
		}

		public void setGet_redpacket_reward(double get_redpacket_reward) {
			this.get_redpacket_reward = get_redpacket_reward;
		}

		public double getRegister_reward() {
			return register_reward;
		}

		public void setRegister_reward(double register_reward) {
			this.register_reward = register_reward;
		}
		

}
