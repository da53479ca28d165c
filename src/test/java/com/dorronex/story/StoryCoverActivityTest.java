/*
 * Robolectric tests for the two cover screens, StoryCoverActivity and StoryCoverRecorderActivity.
 * Each is opened on a two-page story made in setUp, with that story's path and a story type in the
 * intent. The helpers read which resource an ImageView was built from, send a bare touch-down, and
 * check which activity a screen started and that the screen is finishing; touch and started are
 * static so the reader tests reuse them. The tests check which controls each story type shows,
 * that the voice and auto-page choices are kept per story and handed to the reader as extras, and
 * the record and back actions.
 */
package com.dorronex.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoryCoverActivityTest {
	/**
	 * One test reassigns this field in the middle, so later open calls point at a second story.
	 */
	private File story;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		story = Host.story("cover", 2);
	}

	private <T extends Activity> T open(Class<T> screen, int type) {
		// The tests use types 1 and 3; type 3 is the one that shows the original-voice row.
		Intent intent = new Intent().putExtra("story_path", story.getPath()).putExtra("story_type", type);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static int shownImage(Activity activity, int id) {
		// Returns the id of the resource the drawable was created from, so a test can tell a
		// pressed image from an unpressed one without comparing bitmaps.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static void touch(Activity activity) {
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (160, 200), with no up event following it.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 200, 0));
	}

	/**
	 * Fails unless the next started activity is the given screen and the source activity is
	 * finishing; it returns the intent so callers can check its extras.
	 */
	static Intent started(Activity activity, Class<?> screen) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		return next;
	}

	@Test
	public void showsContentAndOffersTheOriginalVoiceOnlyForARecordedStory() {
		StoryCoverActivity plain = open(StoryCoverActivity.class, 1);
		BitmapDrawable background = (BitmapDrawable) plain.findViewById(R.id.story_cover_layout).getBackground();
		// A 320-pixel-wide bitmap as the layout's background; the same width is checked on the
		// recorder cover.
		assertEquals(320, background.getBitmap().getWidth());
		assertEquals(View.INVISIBLE, plain.findViewById(R.id.originally_voice_play_layout).getVisibility());
		assertEquals(View.VISIBLE, plain.findViewById(R.id.start_recording).getVisibility());

		// Type 3 reverses both controls: the original-voice row shows and the record button is
		// gone.
		StoryCoverActivity recorded = open(StoryCoverActivity.class, 3);
		assertEquals(View.VISIBLE, recorded.findViewById(R.id.originally_voice_play_layout).getVisibility());
		assertEquals(View.GONE, recorded.findViewById(R.id.start_recording).getVisibility());
	}

	@Test
	public void voiceAndAutoPageChoicesAreKeptPerStoryAndHandedToTheReader() throws Exception {
		StoryCoverActivity first = open(StoryCoverActivity.class, 3);
		((CheckBox) first.findViewById(R.id.auto_pager_play_check_box)).setChecked(false);
		// Unchecking auto-page and choosing the original voice here must outlive this screen,
		// since the next screen reads them back.
		first.findViewById(R.id.radio_group_original).performClick();

		StoryCoverActivity again = open(StoryCoverActivity.class, 3);
		assertEquals(R.drawable.original_read_radio_group_press, shownImage(again, R.id.radio_group_original));
		assertEquals(R.drawable.mother_read_radio_group, shownImage(again, R.id.radio_group_mother));
		assertFalse(((CheckBox) again.findViewById(R.id.auto_pager_play_check_box)).isChecked());
		again.findViewById(R.id.start_play).performClick();
		// Each get call's default is the opposite of the expected value, so a missing extra fails
		// the test.
		Intent read = started(again, StoryPlayActivity.class);
		assertEquals(story.getPath(), read.getStringExtra("story_path"));
		assertEquals(3, read.getIntExtra("story_type", 0));
		assertTrue(read.getBooleanExtra("is_originally_voice", false));
		assertFalse(read.getBooleanExtra("is_auto_page", true));

		// A second story, "other", opened with the same type, must not inherit those choices: it
		// shows the mother voice pressed and auto-page checked.
		story = Host.story("other", 1);
		StoryCoverActivity other = open(StoryCoverActivity.class, 3);
		assertEquals(R.drawable.mother_read_radio_group_press, shownImage(other, R.id.radio_group_mother));
		assertTrue(((CheckBox) other.findViewById(R.id.auto_pager_play_check_box)).isChecked());
		// Here a touch anywhere, not the play button, starts the reader.
		touch(other);
		assertFalse(started(other, StoryPlayActivity.class).getBooleanExtra("is_originally_voice", true));
	}

	@Test
	public void recordOpensTheRecorderAndBackCloses() {
		StoryCoverActivity cover = open(StoryCoverActivity.class, 1);
		cover.findViewById(R.id.start_recording).performClick();
		assertEquals(story.getPath(), started(cover, StoryRecorderActivity.class).getStringExtra("story_path"));

		// A new screen is opened because the first one is finishing after it started the recorder.
		StoryCoverActivity back = open(StoryCoverActivity.class, 1);
		back.findViewById(R.id.back_btn).performClick();
		assertTrue(back.isFinishing());
	}

	@Test
	public void recorderCoverOpensTheRecorderByButtonOrTouch() {
		StoryCoverRecorderActivity cover = open(StoryCoverRecorderActivity.class, 1);
		// The recorder cover uses its own layout id but shows the same 320-wide cover background.
		assertEquals(320, ((BitmapDrawable) cover.findViewById(R.id.story_cover_recorder_layout).getBackground())
				.getBitmap().getWidth());
		cover.findViewById(R.id.start_recorder).performClick();
		assertEquals(story.getPath(), started(cover, StoryRecorderActivity.class).getStringExtra("story_path"));

		// A second instance, since the first one finished when it opened the recorder.
		StoryCoverRecorderActivity touched = open(StoryCoverRecorderActivity.class, 1);
		touch(touched);
		assertEquals(story.getPath(), started(touched, StoryRecorderActivity.class).getStringExtra("story_path"));
	}
}
