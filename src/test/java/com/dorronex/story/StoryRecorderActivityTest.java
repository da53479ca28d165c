/*
 * Robolectric tests for the page-by-page recorder screen, StoryRecorderActivity, on a three-page
 * story. The class installs Microphone, a MediaRecorder shadow that refuses prepare without an
 * output file and writes a small file when it starts; it keeps the last started recorder in a
 * static field that the tests read. Each test begins with a screen built in setUp while the
 * choreographer is paused. The tests check the output path for each page, the elapsed-time text,
 * playback of a recording, the automatic stop after 180 seconds, the refusal to record with no
 * free storage, the back dialog and the stop on pause.
 */
package com.dorronex.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StoryRecorderActivityTest.Microphone.class)
public class StoryRecorderActivityTest {

	/**
	 * The device's microphone: as on a phone, it can't be prepared without a file, and a started
	 * recording writes the file it was given.
	 */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * Written only by start; a test that needs to see that nothing started sets it to null
		 * first.
		 */
		static Microphone last;

		@Implementation
		@Override
		protected void prepare() {
			// A prepare call with no output path throws, so a screen that never sets one fails
			// here instead of passing.
			if (getOutputPath() == null) {
				throw new IllegalStateException("No valid output file");
			}
			super.prepare();
		}

		@Implementation
		@Override
		protected void start() {
			super.start();
			last = this;
			try {
				// Writing "amr" to the output path means that, after a start, the recording's file
				// exists on disk for the screen to find.
				Host.write(new File(getOutputPath()), "amr");
			} catch (IOException e) {
				// write's IOException cannot pass through start's signature, so it is rethrown
				// unchecked.
				throw new RuntimeException(e);
			}
		}
	}

	private File story;
	/**
	 * Kept so a test can drive the lifecycle itself, as the pause test does.
	 */
	private ActivityController<StoryRecorderActivity> controller;
	private StoryRecorderActivity activity;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// the record image blinks without end: its frames must come as the clock moves on, not
		// move the clock on themselves
		ShadowChoreographer.setPaused(true);
		story = Host.story("record", 3);
		// The "1/3" counter checked below comes from the story's three pages.
		controller = Robolectric.buildActivity(StoryRecorderActivity.class,
				new Intent().putExtra("story_path", story.getPath()).putExtra("story_type", 1)).setup();
		activity = controller.get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int image(int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void recordsEachPageIntoItsOwnFileAndOffersToPlayIt() {
		assertEquals("1/3", text(R.id.page_count_text));
		assertEquals("record 第1页", text(R.id.story_text));
		// Nothing is recorded on page 1 yet, so the play control stays invisible.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.play_or_stop_img).getVisibility());

		click(R.id.recorder_or_stop_img);
		// Each page records into its own folder: page 1 writes 1/recorder.mp3.
		assertEquals(new File(story, "1/recorder.mp3").getPath(), Microphone.last.getOutputPath());
		assertEquals(R.drawable.stop_recorder_story, image(R.id.recorder_or_stop_img));
		Host.idle(3000);
		// Three seconds on the clock show as 3 in the time text.
		assertEquals("3秒", text(R.id.recorder_or_play_time));

		click(R.id.next_page_btn);
		assertEquals("2/3", text(R.id.page_count_text));
		// Turning the page while recording keeps recording: the last recorder now writes
		// 2/recorder.mp3 and is in the RECORDING state.
		assertEquals(new File(story, "2/recorder.mp3").getPath(), Microphone.last.getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, Microphone.last.getState());

		click(R.id.recorder_or_stop_img);
		// Stopping switches the button to resume and shows the play control for the recorded page.
		assertEquals(R.drawable.resume_recorder_story, image(R.id.recorder_or_stop_img));
		assertEquals(R.drawable.start_play_recording, image(R.id.play_or_stop_img));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.play_or_stop_img).getVisibility());

		click(R.id.previous_page_btn);
		assertEquals("1/3", text(R.id.page_count_text));
		// Back on page 1, its recording's length shows as 5 seconds.
		assertEquals("5秒", text(R.id.recorder_or_play_time));
		click(R.id.play_or_stop_img);
		// Play opens page 1's recording in a media player, and the play image switches to stop.
		assertEquals(DataSource.toDataSource(new File(story, "1/recorder.mp3").getPath()), Host.lastOpened());
		assertEquals(R.drawable.stop_play_recording, image(R.id.play_or_stop_img));
	}

	@Test
	public void thePlayerThatReadsARecordingsLengthIsReleased() throws IOException {
		// Page 2 gets a recording before the turn, so the screen measures its length when the page
		// is reached.
		Host.write(new File(story, "2/recorder.mp3"), "voice");
		click(R.id.next_page_btn);
		assertEquals("5秒", text(R.id.recorder_or_play_time));
		// The newest player, the one that read that length, ends released.
		assertEquals(ShadowMediaPlayer.State.END, Host.players.get(Host.players.size() - 1).getState());
	}

	@Test
	public void aStoryWithNoPageRecordsNothing() throws IOException {
		// A story with zero pages: the record tap must leave the play control hidden and keep the
		// screen open.
		File empty = Host.story("empty", 0);
		StoryRecorderActivity blank = Robolectric.buildActivity(StoryRecorderActivity.class,
				new Intent().putExtra("story_path", empty.getPath()).putExtra("story_type", 1)).setup().get();
		blank.findViewById(R.id.recorder_or_stop_img).performClick();
		assertEquals(View.INVISIBLE, blank.findViewById(R.id.play_or_stop_img).getVisibility());
		assertFalse(blank.isFinishing());
	}

	@Test
	public void aRecordingStopsByItselfAfter180Seconds() {
		click(R.id.recorder_or_stop_img);
		Host.idle(180000);
		// At exactly 180000 ms it is still recording; by 181000 ms the recorder is released and
		// the max-length toast and the resume image show, so the cutoff falls after 180 s and
		// within one more second.
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, Microphone.last.getState());
		Host.idle(1000);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, Microphone.last.getState());
		assertEquals("录制最大长度，自动结束！", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.resume_recorder_story, image(R.id.recorder_or_stop_img));
	}

	@Test
	public void withNoRoomLeftNothingIsRecorded() {
		// The external storage is registered with 100000 blocks in total and only one free and
		// available, so the screen never starts the recorder.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 1, 1);
		// last is static and may still hold a recorder from an earlier test, so it is cleared
		// here.
		Microphone.last = null;
		click(R.id.recorder_or_stop_img);
		assertNull(Microphone.last);
		assertEquals(R.drawable.start_recorder_story, image(R.id.recorder_or_stop_img));
	}

	@Test
	public void backWhileRecordingAsksToContinueOrExit() {
		click(R.id.recorder_or_stop_img);
		click(R.id.back_btn);
		Dialog ask = ShadowDialog.getLatestDialog();
		// Continue closes the dialog, keeps the screen open and leaves the same recorder running.
		ask.findViewById(R.id.continue_recording).performClick();
		assertFalse(ask.isShowing());
		assertFalse(activity.isFinishing());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, Microphone.last.getState());

		// A second back shows a new dialog, and exit finishes the screen.
		click(R.id.back_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_recording).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void leavingTheScreenStopsTheRecorder() {
		click(R.id.recorder_or_stop_img);
		// Pausing while recording releases the recorder and finishes the activity.
		controller.pause();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, Microphone.last.getState());
		assertTrue(activity.isFinishing());
	}
}
