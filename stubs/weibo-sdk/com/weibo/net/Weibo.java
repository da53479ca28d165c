// Stand-in for Sina's weibo SDK (a sign-in and posting service no registry serves): only what the app calls.
// authorize() signs in at once with a made-up token; share2weibo() appends each post, one line
// "token<TAB>content", to the app's files/sina_weibo_shared.txt, where a run can read it.
package com.weibo.net;

import android.content.Context;
import android.os.Bundle;

import java.io.FileWriter;
import java.io.IOException;
import java.io.File;
import java.util.UUID;

public class Weibo {
	private static final Weibo instance = new Weibo();

	private String redirectUrl;
	private AccessToken accessToken;

	public static Weibo getInstance() {
		return instance;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public String getAppSecret() {
		return "";
	}

	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	public void authorize(Context context, WeiboDialogListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString());
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}

	public String share2weibo(Context context, String token, String secret, String content,
			String picPath) throws WeiboException {
		if (token == null || !token.equals(accessToken.getToken())) {
			throw new WeiboException("not signed in");
		}
		try {
			FileWriter out = new FileWriter(new File(context.getFilesDir(), "sina_weibo_shared.txt"), true);
			out.write(token + "\t" + content + "\n");
			out.close();
		} catch (IOException e) {
			throw new WeiboException(e.getMessage());
		}
		return content;
	}
}
