// Stand-in for Sina's weibo SDK (a sign-in and posting service no registry serves): only what the app calls.
package com.weibo.net;

public class AccessToken {
	private final String token;
	private final String secret;
	private String expiresIn;

	public AccessToken(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public String getToken() {
		return token;
	}

	public String getSecret() {
		return secret;
	}

	public void setExpiresIn(String expiresIn) {
		this.expiresIn = expiresIn;
	}
}
