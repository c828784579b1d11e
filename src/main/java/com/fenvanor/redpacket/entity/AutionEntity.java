/*
 * Server record of one exchangeable item: id, type code, title, image URL, deal count and price.
 * The status fields come from BaseEntity.
 */
package com.fenvanor.redpacket.entity;

/**
 * 兑换商品. type 1 is phone bill, 2 Q coin, 3 game coin.
 */
public class AutionEntity extends BaseEntity {
	private String id;
	private int type;
	private String title;
	private String image_url;
	/**
	 * int and double fields stay 0 until set, so an unset type matches none of the documented
	 * codes.
	 */
	private int deal_count;
	private double money;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public int getDeal_count() {
		return deal_count;
	}

	public void setDeal_count(int deal_count) {
		this.deal_count = deal_count;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}
}
