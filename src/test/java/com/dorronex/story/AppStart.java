package com.dorronex.story;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Starts the app under Robolectric, its host here (README: "Start"); the test suite does not
 * pick it up. The host's part only: the device and the stand-in servers, then the launcher
 * activity from the manifest, the splash run through, a screenshot to target/start.png and the
 * showing activity's name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host.setUp();
		StandInServer server = StandInServer.start(new File("stubs/stories"));
		Context context = RuntimeEnvironment.getApplication();
		// The launcher activity is the one declared in the manifest.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity showing = null;
		// Each started activity is built in turn until one starts nothing; showing ends as the
		// last one built.
		while (intent != null) {
			showing = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			Host.idle(100);
			Host.awaitAppThreads();
			// The long idle lets the splash's delayed messages fire and start the next activity.
			Host.idle(5000);
			// getNextStartedActivity() consumes the intent, so each one is followed only once.
			intent = shadowOf(showing).getNextStartedActivity();
		}

		View screen = showing.getWindow().getDecorView();
		// The decor view is drawn at the size Robolectric laid it out.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		server.stop();
		System.out.println("showing: " + showing.getClass().getName() + ", screenshot: " + png.getAbsolutePath());
	}
}
