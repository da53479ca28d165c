/*
 * Asks a web endpoint whether a newer app version exists and can show a dialog for it. The
 * constructor reads the installed versionCode. checkVer then sends a GET to the version URL with
 * that code appended, through NetworkStory.executeGet and an HttpClient it builds with 5-second
 * timeouts. On a JSON reply it stores the "link" field in apkUrl and returns true. createDialog
 * hands apkUrl to CheckVerDialog, so it belongs after a checkVer that returned true.
 */
package com.dorronex.story.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dorronex.story.R;
import com.dorronex.story.http.NetworkStory;
import com.dorronex.story.widget.CheckVerDialog;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UpdateManager {

	private static final String TAG = "UpdateManager";
	private Context context;
	/**
	 * Stays 0 if the package lookup fails, so the request then ends in v=0.
	 */
	private int verCode = 0;
	private static final byte DOWNLOADDATA = 3;//版本信息
	private static final int TIME_OUT_DELAY = 5000;

	private String apkUrl;
	
	private NetworkStory networkStory = null;
	
	public UpdateManager(Context context) {
		super();
		this.context = context;
		this.networkStory = new NetworkStory(context);
		getVerCode();
	}

	/**
	 * 获取应用版本号.
	 */
	private void getVerCode() {
		try {
			// Throws NameNotFoundException only if no package with this name is installed; verCode
			// then keeps 0.
			verCode = context.getPackageManager().getPackageInfo(
					"com.dorronex.story", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * 检查版本.
	 */
	public boolean checkVer() {
		boolean status = false;
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Only plain http on port 80 is registered, which matches the http version URL.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
		HttpClient httpClient = new DefaultHttpClient(cm, params);
		// Reading from the socket and connecting each wait at most 5000 ms.
		httpClient.getParams().setIntParameter("http.socket.timeout", TIME_OUT_DELAY);
		httpClient.getParams().setIntParameter("http.connection.timeout", TIME_OUT_DELAY);
		
		// Example: with versionCode 12 the request URL ends in v=12.
		byte[] data = networkStory.executeGet(
				Config.REQUEST_VERSION + verCode, this.DOWNLOADDATA, httpClient);
		// A reply of zero or one byte is treated as no update.
		if (data != null && data.length > 1) {
			
			try {
				JSONTokener jsonTokener = new JSONTokener(new String(
						data, "utf-8"));
				JSONObject m = (JSONObject) jsonTokener.nextValue();
				
				Log.d(TAG, "story bookshelf JSONObject m : " + m);
				
				// A reply without a "link" key throws JSONException, which is printed and leads to
				// false. Any reply with a link counts as an update.
				this.apkUrl = m.getString("link");
				return true;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// Reached only when there was no usable data or parsing failed.
		return status;
	}

	/**
	 * 显示版本更新通知对话框.
	 */
	public void createDialog() {
		// apkUrl is null unless an earlier checkVer succeeded.
		Dialog dialog = new CheckVerDialog(context, R.style.about_app, apkUrl);

		dialog.show();
	}
}
