/*
 * Downloads a story's zip archive into /sdcard/Dorronex/story, unpacks it there with ExtractZip,
 * and reports the outcome to the caller's Handler as a BookshelfActivity.DOWNLOADER_OVER message
 * carrying the StoryInfo. downFile is synchronized, so calls on one instance run one at a time. It
 * counts the bytes written in downLoadFileSize for progress reads.
 */
package com.dorronex.story.http;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorronex.story.BookshelfActivity;
import com.dorronex.story.StoryInfo;
import com.dorronex.story.utils.ExtractZip;
import com.dorronex.story.utils.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class HttpDownloader {
	
	private Handler handler;
	private static final String TAG = "HttpDownloader";
	private int fileSize;
	private int downLoadFileSize;
	
	public HttpDownloader(Context context, Handler handler){
		this.handler = handler;
	}
	
	public int getDownLoadFileSize(){
		return downLoadFileSize;
	}
	
	public int getFileSize(){
		return fileSize;
	}
	
	/**
	 * Sends arg1 0 when the archive was written and unpacked, and 1 when writing, reading or
	 * unpacking failed. A malformed URL or a name resolving outside the story folder sends no
	 * message, and a null stream throws.
	 */
	public synchronized void downFile(StoryInfo story){
		
		Log.d(TAG, "start downloader story file. story id : " + story.getStoryId());
		
		File file = new File(Environment.getExternalStorageDirectory().getPath()
                + "/Dorronex/story");
		if(!file.exists())
			file.mkdirs();
		// A .nomedia file in the story folder keeps the media scanner from indexing the unpacked
		// images.
		File nomedia = new File(file, ".nomedia");
		if(!nomedia.exists())
			try {
				nomedia.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		String zipPath = story.getZippath();
		// strip the storage server prefix to get the file name
		String filePath = zipPath.substring(Config.HTTP_FILE_PATH.length());
		InputStream is = null;
		FileOutputStream fileOutputStream = null;
		try {
			File storyDir = new File("/sdcard/Dorronex/story");
			File target = new File(storyDir, filePath);
			// Canonical paths resolve "..", so a zip name like "../x.zip" falls outside the folder
			// and is refused before anything is fetched.
			if (!target.getCanonicalPath().startsWith(storyDir.getCanonicalPath() + File.separator)) {
				Log.e(TAG, "story file path outside story folder : " + filePath);
				return;
			}
			URL uri = new URL(zipPath);
			URLConnection conn = uri.openConnection();
			conn.connect();
			is = conn.getInputStream();
			
			if (is == null)
				throw new RuntimeException("stream is null");
			
			Log.d(TAG, "story downloader file path : " + "/sdcard/Dorronex/story/" + filePath);
			
			fileOutputStream = new FileOutputStream("/sdcard/Dorronex/story/" + filePath);
			byte buf[] = new byte[1024];
			int numread = 0;
			// Reset per download so the count covers only the current file.
			downLoadFileSize = 0;
			while ((numread = is.read(buf)) != -1) {
				fileOutputStream.write(buf, 0, numread);
				downLoadFileSize += numread;
			}
			fileOutputStream.close();
			// arg1 1 tells the caller that the story was not installed
			sendMessage(BookshelfActivity.DOWNLOADER_OVER, story, extractZip("/sdcard/Dorronex/story/" + filePath) ? -1 : 1);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			sendMessage(BookshelfActivity.DOWNLOADER_OVER, story, 1);
		} finally {
			try {
				if (is != null)
					is.close();
				if (fileOutputStream != null)
					fileOutputStream.close();
			} catch (Exception ex) {
				Log.e("tag", "error: " + ex.getMessage(), ex);
			}
		}
	}
	
	/**
	 * Deletes the archive only after a successful unzip; on failure it stays on the card and false
	 * is returned.
	 */
	private boolean extractZip(String filePath){
		
		try {
			ExtractZip.UnZipFolder(new FileInputStream(filePath), "/sdcard/Dorronex/story");
			File file = new File(filePath);
			file.delete();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
	}

	/**
	 * -1 means leave arg1 at its default of 0.
	 */
	private void sendMessage(int what, StoryInfo obj, int arg){
		
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		if(arg != -1)
			msg.arg1 = arg;
		handler.sendMessage(msg);
	}

}
