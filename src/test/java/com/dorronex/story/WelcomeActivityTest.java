/*
 * Robolectric tests for the splash screen, WelcomeActivity. On a first launch it unpacks the
 * bundled stories in the background, shows a guide gallery and waits for a tap. On a later launch
 * it goes straight to the bookshelf with is_baby_story set. launch builds the screen, lets the
 * unpack finish and runs the clock past the splash. The tests chain launches to cover first and
 * later starts, an app update, a failed unpack retried on the next launch, and the visits the
 * StandInServer counts.
 */
package com.dorronex.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.view.View;
import android.widget.Gallery;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/**
	 * Tests call this more than once; each later call is a new launch over the preferences and
	 * files the earlier one left behind.
	 */
	private WelcomeActivity launch() throws Exception {
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Host.idle(100);  // the splash starts: bundled stories unpack in the background
		Host.awaitAppThreads();
		Host.idle(3000); // the splash ends
		return activity;
	}

	private static void assertOpensBabyShelf(WelcomeActivity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookshelfActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("is_baby_story", false));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstLaunchUnpacksStoriesShowsGuideAndTapOpensBabyShelf() throws Exception {
		WelcomeActivity activity = launch();

		// Four bundled stories, each with a cover and page 1 text, must be on disk after the first
		// launch.
		for (String story : new String[] {"story_10", "story_11", "story_12", "story_13"}) {
			assertTrue(story, new File(Host.STORIES, story + "/cover.png").exists());
			assertTrue(story, new File(Host.STORIES, story + "/1/text.txt").exists());
		}
		Gallery guide = (Gallery) activity.findViewById(R.id.welcome_gallery);
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.welcome_image_view).getVisibility());
		// Nothing starts by itself on a first launch; the guide waits for a tap.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// A click on the gallery's first item.
		guide.performItemClick(guide.getChildAt(0), 0, 0);
		assertOpensBabyShelf(activity);
	}

	@Test
	public void theFirstVisitReachesTheCounter() throws Exception {
		StandInServer server = StandInServer.start(new File("stubs/stories"));
		try {
			launch();
			// One launch makes one visit; the second launch, over WAP, raises the count to 2.
			assertEquals(1, server.visits());
			Host.wapNetwork();
			launch();
			assertEquals("through a WAP proxy", 2, server.visits());
		} finally {
			server.stop();
		}
	}

	@Test
	public void laterLaunchGoesStraightToBookshelf() throws Exception {
		launch();
		// The first launch leaves its state behind, so this one skips the guide.
		WelcomeActivity again = launch();

		assertOpensBabyShelf(again);
	}

	/** As after an app update: the stored version is older than the app's. */
	private static void storeOlderVersion() {
		// Stores 0 as the last version in the app's DorronexStory preferences, so the next launch
		// acts as after an update.
		RuntimeEnvironment.getApplication().getSharedPreferences("DorronexStory", Context.MODE_PRIVATE).edit()
				.putInt("is_update_version", 0).commit();
	}

	@Test
	public void afterAnUpdateTheBookshelfOpensOnceTheStoriesAreUnpacked() throws Exception {
		launch();
		storeOlderVersion();
		// With the stories deleted, the updated launch has to unpack them all again.
		Host.deleteTree(Host.STORIES);
		WelcomeActivity updated;
		AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
		synchronized (assets) {  // the unzip thread waits at its first archive
			updated = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			Host.idle(3100);  // the splash ends first
			// The splash has ended but the unzip is still held, so no bookshelf may start yet.
			assertNull(shadowOf(updated).getNextStartedActivity());
		}
		// Leaving the synchronized block frees the unzip; only after it finishes does the
		// bookshelf start, and only once.
		Host.awaitAppThreads();
		assertTrue(new File(Host.STORIES, "story_13/cover.png").exists());
		assertOpensBabyShelf(updated);
		assertNull("one bookshelf", shadowOf(updated).getNextStartedActivity());
	}

	@Test
	public void storiesThatFailToUnpackAreUnpackedOnTheNextLaunch() throws Exception {
		// A plain file where story_12's folder goes makes that one story fail to unpack.
		Host.write(new File(Host.STORIES, "story_12"), "a file where the story's folder goes");
		launch();
		// The file is removed before the next launch so that the retry can succeed.
		new File(Host.STORIES, "story_12").delete();

		assertOpensBabyShelf(launch());
		assertTrue(new File(Host.STORIES, "story_12/1/text.txt").exists());
	}
}
