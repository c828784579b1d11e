package com.fenvanor.redpacket.entity;

/**
 * 分享渠道. shareIcon is the channel's drawable id, which also tells the channels apart.
 */
public class ShareEntity {
	private int shareIcon;
	private String shareName;

	public int getShareIcon() {
		return shareIcon;
	}

	public void setShareIcon(int shareIcon) {
		this.shareIcon = shareIcon;
	}

	public String getShareName() {
		return shareName;
	}

	public void setShareName(String shareName) {
		this.shareName = shareName;
	}
}
