/*
 * Shares a fixed message on Sina Weibo. sendSinaWeibo sets the redirect URL on the shared Weibo
 * singleton and starts its authorization dialog. On success the listener builds an AccessToken
 * from the returned token and the app secret, stores it in the singleton, and calls share2weibo
 * with the weibo string resource. An error, a cancel or an exception each shows a toast.
 */
package com.dorronex.story.weibo;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.weibo.net.AccessToken;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.dorronex.story.R;

public class SinaWeibo {
	private Context context;

	public SinaWeibo(Context context) {
		this.context = context;
	}

	public void sendSinaWeibo() {
		final Weibo weibo = Weibo.getInstance();

		// Set on the singleton, so it also applies to any later user of Weibo.getInstance().
		weibo.setRedirectUrl("http://www.storyhub.example");

		weibo.authorize(context, new AuthDialogListener());
	}

	class AuthDialogListener implements WeiboDialogListener {

		@Override
		public void onComplete(Bundle values) {
			// Bundle.getString gives null for a missing key, and both values are passed on as they
			// are.
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			AccessToken accessToken = new AccessToken(token, Weibo
					.getInstance().getAppSecret());
			accessToken.setExpiresIn(expires_in);
			Weibo.getInstance().setAccessToken(accessToken);

			sendWeibo();
		}

		public void sendWeibo() {
			final Weibo weibo = Weibo.getInstance();

			try {
				// Reads back the token that onComplete has just stored in the singleton.
				String token1 = weibo.getAccessToken().getToken();
				String token2 = weibo.getAccessToken().getSecret();

				weibo.share2weibo(context, token1, token2,
						context.getString(R.string.weibo), "" );
			} catch (WeiboException e) {
				e.printStackTrace();
				Toast.makeText(context, R.string.send_failed, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onError(DialogError e) {
			Toast.makeText(context.getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(context.getApplicationContext(), R.string.send_cancel,
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(context.getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	};
}
