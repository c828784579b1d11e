/*
 * Carries the token string beside the inherited api_status and msg.
 */
package com.fenvanor.redpacket.entity;

/**
 * Reply of access/token.
 */
public class TokenEntity extends BaseEntity {
	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
