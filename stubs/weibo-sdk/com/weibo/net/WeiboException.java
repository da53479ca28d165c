// Stand-in for Sina's weibo SDK (a sign-in and posting service no registry serves): only what the app calls.
package com.weibo.net;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
