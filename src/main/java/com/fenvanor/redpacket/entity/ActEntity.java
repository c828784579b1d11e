/*
 * Banner record with four string fields and their accessors. It also carries the api_status and
 * msg that BaseEntity holds for every reply.
 */
package com.fenvanor.redpacket.entity;

/**
 * 活动 banner (home/banner-list).
 */
public class ActEntity extends BaseEntity {
	private String id;
	private String title;
	private String link_url;
	private String image_url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink_url() {
		return link_url;
	}

	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
}
