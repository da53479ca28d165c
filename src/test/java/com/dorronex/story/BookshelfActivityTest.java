/*
 * Robolectric tests of BookshelfActivity on a fresh Host device holding two two-page stories,
 * where only "recorded" has a recorder.mp3. Helpers open a shelf by the is_baby_story extra, read
 * covers from the Gallery's adapter, find a story by path and tap covers.
 * BookshelfActivity.currentPosition is static and a first tap on a cover that is not current only
 * makes it current, so taps check it first.
 */
package com.dorronex.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.Adapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lanvevan.weibo.Oauth;
import com.lanvevan.weibo.TokenStore;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookshelfActivityTest {
	private File plain;
	private File recorded;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		plain = Host.story("plain", 2);
		recorded = Host.story("recorded", 2);
		// This file sets "recorded" apart; the listing test expects its type to be 3 against
		// plain's 1.
		Host.write(new File(recorded, "2/recorder.mp3"), "voice");
	}

	static BookshelfActivity open(boolean babyShelf) {
		Intent intent = new Intent().putExtra("is_baby_story", babyShelf);
		return Robolectric.buildActivity(BookshelfActivity.class, intent).setup().get();
	}

	static Gallery shelf(BookshelfActivity activity) {
		return (Gallery) activity.findViewById(R.id.baby_story_bookshelf_gallery);
	}

	static StoryInfo cover(BookshelfActivity activity, int position) {
		return (StoryInfo) shelf(activity).getAdapter().getItem(position);
	}

	static int position(BookshelfActivity activity, File story) {
		Adapter covers = shelf(activity).getAdapter();
		for (int i = 0; i < covers.getCount(); i++) {
			// Found by path because the tests do not rely on the order of the two story covers.
			if (story.getPath().equals(((StoryInfo) covers.getItem(i)).getStoryPath())) {
				return i;
			}
		}
		throw new AssertionError("no cover for " + story);
	}

	/** Taps a cover twice: the first tap makes it current, unless it already is. */
	static void tapTwice(BookshelfActivity activity, int position) {
		if (BookshelfActivity.currentPosition != position) {
			tap(activity, position);
		}
		tap(activity, position);
	}

	static void tap(BookshelfActivity activity, int position) {
		Gallery shelf = shelf(activity);
		// getChildAt takes an index among visible children, so the adapter position is shifted by
		// the first visible one.
		shelf.performItemClick(shelf.getChildAt(position - shelf.getFirstVisiblePosition()), position, position);
	}

	@Test
	public void listsEachStoryWithItsBadgeAndTheLoadMoreCoverLast() {
		BookshelfActivity activity = open(true);

		// Two stories plus the load-more cover make three; that last cover has type 4 at position
		// 2.
		assertEquals(3, shelf(activity).getAdapter().getCount());
		assertEquals(1, cover(activity, position(activity, plain)).getStoryType());
		assertEquals(3, cover(activity, position(activity, recorded)).getStoryType());
		assertEquals(4, cover(activity, 2).getStoryType());
	}

	@Test
	public void secondTapOpensTheStoryForItsShelf() {
		BookshelfActivity activity = open(false);
		ImageView motherButton = (ImageView) activity.findViewById(R.id.mother_bookshelf);
		assertEquals(R.drawable.mother_recorder_press, shadowOf(motherButton.getDrawable()).getCreatedFromResId());
		int story = position(activity, recorded);
		tap(activity, story);
		// At position 0 the cover is already current after Host.setUp, so one tap opens it.
		if (story != 0) {
			assertNull("a first tap only makes a cover current", shadowOf(activity).getNextStartedActivity());
			tap(activity, story);
		}
		Intent recorder = shadowOf(activity).getNextStartedActivity();
		assertEquals(StoryCoverRecorderActivity.class.getName(), recorder.getComponent().getClassName());
		assertEquals(recorded.getPath(), recorder.getStringExtra("story_path"));

		// Switching to the baby shelf keeps the cover current, so one tap opens StoryCoverActivity
		// with the story's type 3.
		activity.findViewById(R.id.baby_bookshelf).performClick();
		tap(activity, story);
		Intent cover = shadowOf(activity).getNextStartedActivity();
		assertEquals(StoryCoverActivity.class.getName(), cover.getComponent().getClassName());
		assertEquals(recorded.getPath(), cover.getStringExtra("story_path"));
		assertEquals(3, cover.getIntExtra("story_type", 0));
	}

	@Test
	public void withoutMountedStorageWarnsAndBuildsNoList() {
		// Set after Host.setUp mounted storage and before the activity is built, so onCreate sees
		// it removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		BookshelfActivity activity = open(true);

		assertEquals(activity.getString(R.string.sdcard_not_exist), ShadowToast.getTextOfLatestToast());
		assertNull(shelf(activity).getAdapter());
		assertFalse(activity.findViewById(R.id.mother_bookshelf).isEnabled());
	}

	@Test
	public void longPressDeletesOnOkAndKeepsOnCancel() {
		BookshelfActivity activity = open(true);
		Gallery shelf = shelf(activity);

		int position = position(activity, plain);
		// The listener is called directly; getChildAt(position) takes the first visible position
		// to be 0.
		shelf.getOnItemLongClickListener().onItemLongClick(shelf, shelf.getChildAt(position), position, position);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle(0);
		assertTrue(plain.exists());

		shelf.getOnItemLongClickListener().onItemLongClick(shelf, shelf.getChildAt(position), position, position);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(0);
		assertFalse(plain.exists());
		assertEquals(2, shelf(activity).getAdapter().getCount());
		assertEquals(recorded.getPath(), cover(activity, 0).getStoryPath());
	}

	@Test
	public void backTwiceWarnsThenClosesAndForgetsTheWeiboToken() {
		BookshelfActivity activity = open(true);
		Oauth oauth = new Oauth();
		oauth.setOauthToken("token");
		oauth.setOauthTokenSecret("secret");
		// The stored token lets the last assertion check that closing clears it: fetch(...)[0]
		// must then be null.
		TokenStore.store(activity, oauth);

		// The first back press only shows is_exit; a second one right after finishes the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(activity.getString(R.string.is_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertNull(TokenStore.fetch(activity)[0]);
	}
}
