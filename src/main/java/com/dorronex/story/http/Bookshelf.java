/*
 * Fetches the remote story list and turns each entry not yet on the SD card into a StoryInfo for
 * the bookshelf. loadHttpStory downloads the list body through NetworkStory.executeGet using a
 * short-lived HttpClient and parses its "storylist" JSON array. For each entry whose image is a
 * "cover.png" under a story folder and whose local copy is absent, it fetches the cover with
 * getHttpBitmap. Entries whose zippath already appears in the caller's list are dropped, so the
 * result holds only new remote stories. A failed download, a missing "storylist" or a parse error
 * yields null rather than an empty list.
 */
package com.dorronex.story.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dorronex.story.StoryInfo;
import com.dorronex.story.utils.Config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Bookshelf {

	private Context context;
	/**
	 * Passed as the flag argument of executeGet.
	 */
	private static final byte DOWNLOADDATA = 3;
	private static final String TAG = "Bookshelf";
	/**
	 * Used in milliseconds for the HttpClient socket and connect timeouts, and for the cover
	 * connection's connect and read timeouts.
	 */
	private static final int  TIME_OUT_DELAY = 5000 ; 
	
	public Bookshelf(Context context){
		this.context = context;
	}
	
	/**
	 * Returns the new remote stories in list order, each typed Config.HTTP_STORY; storys is only
	 * read, to skip entries with an equal zippath.
	 */
	public List<StoryInfo> loadHttpStory(List<StoryInfo> storys){
		
		List<StoryInfo> httpStorys = new ArrayList<StoryInfo>();
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpClient httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry),params);
		httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT,
				TIME_OUT_DELAY);
		httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT,
				TIME_OUT_DELAY);
		
		NetworkStory networkStory = new NetworkStory(context);
		byte[] httpData = networkStory.executeGet(Config.NETWORK_STORY_PATH, DOWNLOADDATA, httpClient);
		// The body is already copied into httpData, so the client's connections can be released
		// before parsing.
		httpClient.getConnectionManager().shutdown();
		if(httpData == null)
			return null;
		else{
			try {
				String msg = new String(httpData, "utf-8");
				JSONObject m = (JSONObject)new JSONTokener(msg).nextValue();
				Log.d(TAG, "story bookshelf JSONBoject m : " + m);
				if(!m.isNull("storylist")){
						JSONArray storylist = m.getJSONArray("storylist");
						for(int i=0; i<storylist.length(); i++){
							JSONObject storyItem = storylist.getJSONObject(i);
							String imgStr = storyItem.getString("img");
							// keep the last two path segments of the image url, e.g. "/<dir>/cover.png"; an url
							// with fewer than two slashes names no story folder and is skipped
							if(imgStr.indexOf('/') == imgStr.lastIndexOf('/'))
								continue;
							String tmp = imgStr.substring(0, imgStr.lastIndexOf('/'));
							String filePath = imgStr.substring(tmp.lastIndexOf('/'));
							
							Log.d(TAG, "story bookshelf file path : " + filePath);
							if(!filePath.endsWith("/cover.png"))
								continue;
							
							Log.d(TAG, "story bookshelf file path : " + "/sdcard/Dorronex/story" + filePath);
							File file = new File("/sdcard/Dorronex/story" + filePath);
								// An existing cover file marks the story as already on the card,
								// so it is not offered again.
								if(!file.exists()){
								StoryInfo story = new StoryInfo();
								Bitmap bitmap = getHttpBitmap(imgStr);
								if(bitmap != null){
									boolean flag = false;
									for(StoryInfo s : storys){
										if(s.getZippath().equals(storyItem.getString("zippath"))){
											flag = true;
										}
									}
									if(!flag){
										story.setStoryId(storyItem.getInt("storyid"));
										story.setStoryName(filePath);
										story.setCover(bitmap);
										story.setZippath(storyItem.getString("zippath"));
										// Drops the trailing "/cover.png", so "/s1/cover.png"
										// gives the folder "/sdcard/Dorronex/story/s1".
										story.setStoryPath("/sdcard/Dorronex/story" + filePath.substring(0, filePath.lastIndexOf('/')));
										story.setStoryType(Config.HTTP_STORY);
										httpStorys.add(story);
									}
								}else
									Log.d("Dorronex", ">>>--------------bitmap is null.");
							}
						}
						Log.d(TAG, "story bookshelf http storys : " + httpStorys.size());
						return httpStorys;
					}
			} catch (UnsupportedEncodingException e) {
				
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached when "storylist" is null or absent, or after an encoding or JSON error.
		return null;
	}
	/**
	 * Downloads and decodes an image with the shared timeout. Returns null if the URL is
	 * malformed, the response stream cannot be opened, an I/O error occurs, or BitmapFactory
	 * cannot decode the data.
	 */
	private Bitmap getHttpBitmap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setConnectTimeout(TIME_OUT_DELAY);
			conn.setReadTimeout(TIME_OUT_DELAY);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = null;
			try{
				is = conn.getInputStream();
			}catch(Exception e){
			conn.disconnect();
			return bitmap;
			}
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
