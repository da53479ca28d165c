/*
 * Robolectric tests for the reader, StoryPlayActivity, on a three-page story opened with type 3
 * and the voice and auto-page flags as extras. The helpers read the page counter and the page
 * text, check which file the last media player was given, and drive a tap or a swipe on the page
 * layout. Pages turn by the buttons, by swipes, by taps on the outer thirds, and by the end of a
 * page's audio when auto page is on. The tests check the audio chosen on each page, the release of
 * players, a phone call pausing auto page, the text hide toggle, the closing dialog and the way
 * back to the cover.
 */
package com.dorronex.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class StoryPlayActivityTest {
	private File story;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		story = Host.story("play", 3);
		// Only page 1 gets a recording, so pages 2 and 3 fall back to audio.mp3 even when the
		// recording is asked for.
		Host.write(new File(story, "1/recorder.mp3"), "voice");
	}

	private StoryPlayActivity read(boolean originalVoice, boolean autoPage) {
		// originalVoice false asks for the recording wherever a page has one.
		Intent intent = new Intent().putExtra("story_path", story.getPath()).putExtra("story_type", 3)
				.putExtra("is_originally_voice", originalVoice).putExtra("is_auto_page", autoPage);
		return Robolectric.buildActivity(StoryPlayActivity.class, intent).setup().get();
	}

	private static String page(StoryPlayActivity activity) {
		return ((TextView) activity.findViewById(R.id.current_page_text)).getText().toString();
	}

	private static String text(StoryPlayActivity activity) {
		return ((TextView) activity.findViewById(R.id.story_text)).getText().toString();
	}

	private void assertPlays(String file) {
		// The path goes through DataSource.toDataSource so it matches how the shadow player
		// records a data source; equality holds only for that exact path.
		assertEquals(DataSource.toDataSource(new File(story, file).getPath()), Host.lastOpened());
	}

	/** A finger on the page: down at fromX, moved to toX within 30 ms, up. */
	private static void finger(StoryPlayActivity activity, float fromX, float toX) {
		View page = activity.findViewById(R.id.story_play_layout);
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		// A tap (fromX == toX) sends only down and up; a swipe adds one move at the midpoint, so
		// 250 to 50 passes through 150.
		if (fromX != toX) {
			page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		}
		// The up event comes 30 ms after down, and y stays at 200 throughout.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	@Test
	public void pageOneShowsTextCountAndPlaysTheRecordingElseTheOriginal() {
		StoryPlayActivity activity = read(false, false);
		assertEquals("1/3", page(activity));
		assertEquals("play 第1页", text(activity));
		assertEquals(320, activity.findViewById(R.id.story_play_layout).getBackground().getIntrinsicWidth());
		// With the recording asked for, page 1 plays its recorder.mp3.
		assertPlays("1/recorder.mp3");

		activity.findViewById(R.id.next_page_btn).performClick();
		assertEquals("2/3", page(activity));
		assertEquals("play 第2页", text(activity));
		// Page 2 has no recording, so it plays audio.mp3 although the recording was asked for.
		assertPlays("2/audio.mp3");

		// Asking for the original voice makes page 1 play audio.mp3 despite its recording.
		read(true, false);
		assertPlays("1/audio.mp3");
	}

	@Test
	public void eachPageAudioIsReleasedWhenThePageTurns() {
		StoryPlayActivity activity = read(false, false);
		Host.idle(5100);  // page 1's audio has ended
		activity.findViewById(R.id.next_page_btn).performClick();
		// The players are read by creation order: page 1's player has reached END once page 2
		// begins, and page 2's player is playing.
		assertEquals(ShadowMediaPlayer.State.END, Host.players.get(0).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, Host.players.get(1).getState());
	}

	@Test
	public void buttonsSwipesAndTapsOnTheOuterThirdsTurnPages() {
		StoryPlayActivity activity = read(false, false);
		// Right to left, 250 to 50, turns forward; left to right turns back.
		finger(activity, 250, 50);
		assertEquals("swipe left", "2/3", page(activity));
		activity.findViewById(R.id.next_page_btn).performClick();
		assertEquals("3/3", page(activity));
		finger(activity, 50, 250);
		assertEquals("swipe right", "2/3", page(activity));
		activity.findViewById(R.id.previous_page_btn).performClick();
		assertEquals("1/3", page(activity));
		// Taps at 300, 160 and 20 fall in the right, middle and left thirds: the right turns
		// forward, the middle does nothing, the left turns back.
		finger(activity, 300, 300);
		assertEquals("tap on the right third", "2/3", page(activity));
		finger(activity, 160, 160);
		assertEquals("tap in the middle", "2/3", page(activity));
		finger(activity, 20, 20);
		assertEquals("tap on the left third", "1/3", page(activity));
	}

	@Test
	public void autoPageTurnsWhenTheAudioEndsAndACallPausesIt() {
		StoryPlayActivity activity = read(false, true);
		// Auto page is on, so the 5100 ms that ends page 1's audio also turns the page to 2.
		Host.idle(5100);
		assertEquals("2/3", page(activity));

		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Setting the shadow's call state sends nothing by itself, so the state-change broadcast
		// is sent by hand each time.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		// 6000 ms is longer than the 5100 ms that turned page 1, yet the page stays at 2 while the
		// phone rings.
		Host.idle(6000);
		assertEquals("paused while the phone rings", "2/3", page(activity));

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		// Once the call state is idle, page 2's audio goes on and its end turns the page to 3.
		Host.idle(5100);
		assertEquals("3/3", page(activity));
	}

	@Test
	public void textHidesAndShowsAgain() {
		// the text slides away in a view animation whose time the app sets itself: only real
		// frames run it
		ShadowView.setUseRealDrawTraversals(true);
		StoryPlayActivity activity = read(false, false);
		View text = activity.findViewById(R.id.story_text);
		// The click starts the slide; 500 ms of real frames lets it finish, after which the text
		// is GONE and the hide image is shown as the way back.
		text.performClick();
		Host.idle(500);

		assertEquals(View.GONE, text.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.hide_story_img).getVisibility());

		activity.findViewById(R.id.hide_story_img).performClick();
		// Showing the text again takes effect at once, with no idle.
		assertEquals(View.VISIBLE, text.getVisibility());
	}

	@Test
	public void afterTheLastPageTheDialogOffersReadingAgainOrTheBookshelf() {
		StoryPlayActivity activity = read(false, false);
		// Two clicks reach page 3; the third, past the last page, opens the closing dialog.
		for (int i = 0; i < 3; i++) {
			activity.findViewById(R.id.next_page_btn).performClick();
		}
		Dialog closing = ShadowDialog.getLatestDialog();
		// The dialog's message ends with the story name, "play".
		assertEquals("给家长的话：play", ((TextView) closing.findViewById(R.id.message_text)).getText().toString());
		closing.findViewById(R.id.resume_read).performClick();
		// Reading again starts StoryPlayActivity once more on the same story path and finishes
		// this one.
		Intent again = StoryCoverActivityTest.started(activity, StoryPlayActivity.class);
		assertEquals(story.getPath(), again.getStringExtra("story_path"));

		// A second reader is needed because the first is finishing.
		StoryPlayActivity second = read(false, false);
		for (int i = 0; i < 3; i++) {
			second.findViewById(R.id.next_page_btn).performClick();
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.back_story_list).performClick();
		StoryCoverActivityTest.started(second, BookshelfActivity.class);
	}

	@Test
	public void backOnPageOneOrTheBackKeyReturnsToTheCover() {
		StoryPlayActivity activity = read(false, false);
		// Previous on page 1 leaves for the cover instead of turning the page.
		activity.findViewById(R.id.previous_page_btn).performClick();
		assertEquals(story.getPath(),
				StoryCoverActivityTest.started(activity, StoryCoverActivity.class).getStringExtra("story_path"));

		StoryPlayActivity keyed = read(false, false);
		keyed.findViewById(R.id.next_page_btn).performClick();
		// The back key also works from page 2 and carries type 3 back to the cover.
		keyed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(StoryCoverActivityTest.started(keyed, StoryCoverActivity.class).getIntExtra("story_type", 0) == 3);
	}
}
