package com.dorronex.story;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's part, as Robolectric plays it: mounted storage, media files that play, the story
 * folder on this machine's /sdcard, and the app's worker threads run to their end.
 */
public final class Host {
	/**
	 * This is a real folder on the machine running the tests, so stories written there persist
	 * between tests.
	 */
	public static final File STORIES = new File("/sdcard/Dorronex/story");
	/** Each media file the app opened, in order. */
	public static final List<DataSource> opened = new ArrayList<DataSource>();
	/** Each media player the app made, in order. */
	public static final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	/** A fresh device: storage at /sdcard, mounted, with room; every media file plays for 5 seconds; no stories. */
	public static void setUp() throws IOException {
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The arguments are block count, free blocks and available blocks. 50000 available blocks
		// is far more than the space check asks for.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		opened.clear();
		players.clear();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Every file is reported as 5000 ms long with no preparation delay, so a playback's
		// sampleLength is 5.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
			opened.add(source);
			return new ShadowMediaPlayer.MediaInfo(5000, 0);
		});
		// Clears stories left on disk by earlier tests.
		deleteTree(new File("/sdcard/Dorronex"));
		// a new process starts with the first cover current
		BookshelfActivity.currentPosition = 0;
	}

	/** A mobile network on the cmwap access point: requests go through its proxy, http.proxyHost. */
	public static void wapNetwork() {
		NetworkInfo wap = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// NetworkInfo has no setter for the type name, so it is set by reflection.
		ReflectionHelpers.setField(wap, "mTypeName", "MOBILE");
		Shadows.shadowOf(wap).setExtraInfo("cmwap");
		Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wap);
	}

	public static File story(String name, int pages) throws IOException {
		return story(STORIES, name, pages);
	}

	/** A story folder laid out as the app reads it, with the given number of pages. */
	public static File story(File parent, String name, int pages) throws IOException {
		File dir = new File(parent, name);
		png(new File(dir, "cover.png"), 80, 110);
		png(new File(dir, "content.png"), 320, 470);
		// The story name in the text lets tests tell stories apart.
		write(new File(dir, "forparent.txt"), "给家长的话：" + name);
		// Pages are numbered from 1; pages=0 writes only the cover, content and parent text.
		for (int page = 1; page <= pages; page++) {
			png(new File(dir, page + "/bgimg.png"), 320, 470);
			write(new File(dir, page + "/text.txt"), name + " 第" + page + "页");
			write(new File(dir, page + "/audio.mp3"), "audio");
		}
		return dir;
	}

	public static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	private static void png(File file, int width, int height) throws IOException {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
	}

	public static DataSource lastOpened() {
		// Throws if no media file has been opened yet.
		return opened.get(opened.size() - 1);
	}

	/**
	 * Runs what is posted, waits for the app's own threads (unpacking, downloads, requests) to end,
	 * then runs what they posted. A thread just started may not show the app's code yet, so none
	 * must be seen for 100 ms.
	 */
	public static void awaitAppThreads() throws InterruptedException {
		ShadowLooper.idleMainLooper();
		long deadline = System.currentTimeMillis() + 30000;
		// quiet counts consecutive 20 ms checks with no app thread; five of them make the 100 ms.
		for (int quiet = 0; quiet < 5; quiet++) {
			if (appThreadRunning()) {
				// -1 because the loop's increment brings it back to 0.
				quiet = -1;
			}
			// Gives up after 30 s instead of hanging the build.
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("the app's worker threads did not end");
			}
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	private static boolean appThreadRunning() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			// The test's own thread runs in com.dorronex.story and would always match.
			if (thread.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith("com.dorronex.") || frame.getClassName().startsWith("com.lanvevan.")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Moves the main looper's clock on, running animations and delayed messages. */
	public static void idle(long millis) {
		// Robolectric's main looper is paused, so its time moves only when this is called.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	public static void deleteTree(File file) {
		// listFiles() returns null for a plain or missing file. The result of delete() is ignored,
		// so a missing tree is not an error.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}
}
