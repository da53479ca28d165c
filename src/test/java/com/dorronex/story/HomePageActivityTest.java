/*
 * One Robolectric test of HomePageActivity: the use-declare button shows a dialog that a touch
 * closes, and each shelf button starts BookshelfActivity with is_baby_story false for the mother
 * shelf and true for the baby shelf.
 */
package com.dorronex.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

	@Test
	public void useDeclareOpensAndClosesOnTouchAndShelvesOpenTheirBookshelf() {
		HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class).setup().get();

		activity.findViewById(R.id.home_page_use_declare).performClick();
		Dialog useDeclare = ShadowDialog.getLatestDialog();
		assertTrue(useDeclare.isShowing());
		long now = SystemClock.uptimeMillis();
		// Only an ACTION_DOWN at (5, 5) is sent, with no up event, and it must already close the
		// dialog.
		useDeclare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertFalse(useDeclare.isShowing());

		activity.findViewById(R.id.home_page_mother_bookshelf).performClick();
		Intent mother = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookshelfActivity.class.getName(), mother.getComponent().getClassName());
		// Each default is the opposite of the expected value, so a missing extra fails the check.
		assertFalse(mother.getBooleanExtra("is_baby_story", true));

		activity.findViewById(R.id.home_page_baby_bookshlef).performClick();
		assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("is_baby_story", false));
	}
}
