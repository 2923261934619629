/*
 * Wraps one token string, stored in field token behind getFbToken and setFbToken.
 */
package com.jalrorio.access.mobileflm.entities;

public class FbToken implements RestResult {
	String token;

	public String getFbToken() {
		return token;
	}

	public void setFbToken(String token) {
		this.token = token;
	}
}
