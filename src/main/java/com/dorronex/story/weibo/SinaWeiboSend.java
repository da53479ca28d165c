/*
 * Activity that, as soon as its layout is set, shares the weibo string using the access token
 * already held by the Weibo singleton, and shows a failure toast on WeiboException.
 */
package com.dorronex.story.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.dorronex.story.R;

public class SinaWeiboSend extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.timeline);

		sendWeibo();
	}

	public void sendWeibo() {
		final Weibo weibo = Weibo.getInstance();

		try {
			// Expects a token to have been stored in the singleton before this activity starts.
			String token1 = weibo.getAccessToken().getToken();
			String token2 = weibo.getAccessToken().getSecret();

			weibo.share2weibo(SinaWeiboSend.this, token1, token2,
					getString(R.string.weibo), "");
		} catch (WeiboException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.send_failed, Toast.LENGTH_LONG).show();
		}
	}
}
