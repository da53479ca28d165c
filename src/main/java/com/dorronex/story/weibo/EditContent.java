/*
 * Lets the user type a message and post it through WeiboQQAPI, using the OAuth verifier from the
 * launching Intent. A text watcher enables the send button only while the text is not empty. On
 * send, a worker thread trades the verifier for an access token via OauthClient. If that works it
 * posts the text, then shows the outcome as a toast on the UI thread and closes the page. The
 * spinner opens on the click and is dismissed through the handler.
 */
package com.dorronex.story.weibo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanvevan.weibo.Oauth;
import com.lanvevan.weibo.OauthClient;
import com.lanvevan.weibo.Utils;
import com.lanvevan.weibo.WeiboQQAPI;
import com.dorronex.story.R;

public class EditContent extends Activity implements View.OnClickListener {
	private Button close;
	private Button send;

	private Oauth oauth;
	/**
	 * Taken from the launching Intent; it is null if the extra is absent.
	 */
	private String oauthVerifier;
	private EditText qqContent;

	private ProgressDialog progressDialog;

	private static final int SHOW_PROGRESS_DIALOG = 1;
	private static final int DISMISS_PROGRESS_DIALOG = 2;

	/**
	 * Built with the activity on the UI thread, so the worker can post here to close the dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				showProgressDialog();
				break;
			case DISMISS_PROGRESS_DIALOG:
				// This guard lets a dismiss message arrive after the dialog is already gone.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editcontent);

		Intent recIntent = getIntent();
		oauthVerifier = getIntent().getStringExtra("oauth_verifier");
		recIntent.getBooleanExtra("is_q_weibo", false);

		oauth = new Oauth();

		initViews();
	}

	private void initViews() {
		close = (Button) findViewById(R.id.btnClose);
		send = (Button) findViewById(R.id.sendweibo);
		qqContent = (EditText) findViewById(R.id.qqcontent);
		close.setOnClickListener(this);
		send.setOnClickListener(this);
		qqContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String strValue = qqContent.getText().toString();
				// ASCII 字符按半个字计算
				double lenghVal = 0;
				for (int i = 0; i < strValue.length(); i++) {
					int temp = strValue.charAt(i);
					if (temp > 0 && temp < 127) {
						lenghVal += 0.5;
					} else {
						lenghVal++;
					}
				}

				// Each character adds at least 0.5, so the sum is 0 only for empty text. No upper
				// limit is enforced here.
				if (lenghVal == 0) {
					send.setEnabled(false);
				} else {
					send.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnClose:
			finish();
			break;

		case R.id.sendweibo:
			Log.d("tag~~~", ">>>----------------send weibo");
			// Shown on the UI thread before the worker starts.
			showProgressDialog();
			// The token exchange and the post are network calls, which Android allows only off the main
			// thread; the result is shown back on it.
			new Thread(new Runnable() {
				public void run() {
					oauth.setOauthVerifier(oauthVerifier);
					// Replaces oauth with the returned object, whose status field tells whether
					// the token exchange worked.
					oauth = OauthClient.accessToken(oauth, EditContent.this);

					if (oauth.status == true) {
						// Utils.Content is static shared state and is set before the post.
						Utils.Content = qqContent.getText().toString();
						WeiboQQAPI.sendMessage(oauth, Utils.Content, "", "", "", EditContent.this);
						showResult(R.string.send_sucess);
					} else {
						showResult(R.string.send_failed);
					}
					// Runs after the queued toast and finish, because both go to the main looper
					// in the order they were posted.
					handler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
				}
			}).start();

			break;
		}
	}

	/**
	 * 在界面线程上提示发送结果并关闭此页
	 */
	private void showResult(final int message) {
		// The toast and finish must run on the UI thread, and this is called from the worker.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(EditContent.this, message, Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}

	private void showProgressDialog() {
		// A new dialog is made on every call; the field keeps only the latest one.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.send));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}
}
