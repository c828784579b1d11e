/*
 * Extends AutionEntity with an apk_url string that defaults to empty rather than null.
 */
package com.fenvanor.redpacket.entity;

public class GameAutionEntity extends AutionEntity {
		private String apk_url="";

		public String getApk_url() {
			return apk_url;
		}

		public void setApk_url(String apk_url) {
			this.apk_url = apk_url;
		}

		
}
