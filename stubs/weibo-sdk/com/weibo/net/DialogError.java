// Stand-in for Sina's weibo SDK (a sign-in and posting service no registry serves): only what the app calls.
package com.weibo.net;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
