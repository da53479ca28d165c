/*
 * Starts an OAuth authorization. sendQWeibo shows a spinner that cannot be cancelled. On a worker
 * thread it asks OauthClient for a request token. If that works, it opens WebViewActivity on the
 * authorize page for that token. The handler is built on the creating thread and dismisses the
 * spinner for the worker.
 */
package com.dorronex.story.weibo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lanvevan.weibo.Oauth;
import com.lanvevan.weibo.OauthClient;

public class QWeibo {
	private static final int SHOW_PROGRESS_DIALOG = 1;
	private static final int DISMISS_PROGRESS_DIALOG = 2;

	private Context context = null;

	private Oauth oauth = null;
	
	private ProgressDialog progressDialog;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				showProgressDialog();
				break;
			case DISMISS_PROGRESS_DIALOG:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}
	};

	public QWeibo(Context context) {
		this.context = context;
		oauth = new Oauth();
	}
	
	private void showProgressDialog() {
		progressDialog = new ProgressDialog(context);
		// The user cannot close the spinner; only the dismiss paths below close it.
		progressDialog.setCancelable( false );
		progressDialog.setMessage("请稍后...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}
	
	public void sendQWeibo(){
		showProgressDialog();

		if (oauth.getConsumerKey() != "" && oauth.getConsumerSecret() != "") {
			new Thread(new Runnable() {
				public void run() {
					Log.d("QWeibo", "dorronex story get http token..."+oauth.getOauthToken());
					// Replaces oauth with the returned object; its status field tells whether the
					// request worked.
					oauth = OauthClient.requestToken(oauth, context);
					if (oauth.status == true) {
						Log.d("QWeibo", "dorronex story get request_token success..."+oauth.getOauthToken());
						// 得到授权网页
						String url = "https://open.t.qq.com/cgi-bin/authorize?oauth_token="
								+ oauth.getOauthToken();

						// Sent before the web page opens, so the spinner closes in both outcomes.
						handler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);

						Intent intent = new Intent(context, WebViewActivity.class);
						intent.putExtra("url", url);
						// Started directly from the worker thread, using the stored context.
						context.startActivity(intent);
					}else{
						Log.d("QWeibo", "dorronex story get request_token fail...");
						handler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					}
				}
			}).start();
		} else {
			// Still on the caller's thread here, so the dialog is dismissed directly instead of
			// through the handler.
			progressDialog.dismiss();
			Toast.makeText(context, "正确填写你的key和secret", Toast.LENGTH_LONG)
					.show();
		}
	}

}
