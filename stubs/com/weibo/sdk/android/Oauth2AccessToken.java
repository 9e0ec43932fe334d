// Stand-in for the Sina Weibo SDK's com.weibo.sdk.android.Oauth2AccessToken: a token with the
// time it expires.
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private final String token;
	/** expiry in ms since the epoch, 0 if unknown */
	private long expiresTime;

	/** expiresIn: seconds from now, as the authorize result carries it. */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		try {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		} catch (NumberFormatException e) {
			expiresTime = 0;
		}
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}
}
