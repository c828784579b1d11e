/*
 * Holds timing and reward details for a red packet: a time range string, a time_to_begin value,
 * two int fields named in_time_range and can_get_it, the reward the user got and a maximum reward.
 */
package com.fenvanor.redpacket.entity;

public class RedPacketTimeEntityWrapper extends BaseEntity{
		
		 /**
		  * These fields are package-private, so classes in this package can reach them without the
		  * accessors; time_range defaults to empty and the numbers to zero.
		  */
		 String time_range="";
			long time_to_begin;
			int in_time_range;
			int can_get_it;
			/**
			 * user_get_reward is a double while max_reward is an int, so a fractional maximum
			 * cannot be stored.
			 */
			double user_get_reward;
			int max_reward;
			
			public String getTime_range() {
				return time_range;
			}
			public void setTime_range(String time_range) {
				this.time_range = time_range;
			}
			public long getTime_to_begin() {
				return time_to_begin;
			}
			public void setTime_to_begin(long time_to_begin) {
				this.time_to_begin = time_to_begin;
			}
			public int getIn_time_range() {
				return in_time_range;
			}
			public void setIn_time_range(int in_time_range) {
				this.in_time_range = in_time_range;
			}
			public int getCan_get_it() {
				return can_get_it;
			}
			public void setCan_get_it(int can_get_it) {
				this.can_get_it = can_get_it;
			}
			public double getUser_get_reward() {
				return user_get_reward;
			}
			public void setUser_get_reward(double user_get_reward) {
				this.user_get_reward = user_get_reward;
			}
			public int getMax_reward() {
				return max_reward;
			}
			public void setMax_reward(int max_reward) {
				this.max_reward = max_reward;
			}	
}
