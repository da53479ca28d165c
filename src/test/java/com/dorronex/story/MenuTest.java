/*
 * Robolectric tests of the bookshelf's menu dialog and what it opens, against a local server
 * started from stubs/stories that records feedback and posts and serves releases the test sets.
 * Each test starts on a fresh Host device with the baby shelf open. Helpers open the menu through
 * about_app, click a dialog item and return the newest dialog, or tap a share row and wait for the
 * app's threads.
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
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.dorronex.story.weibo.EditContent;
import com.dorronex.story.weibo.SinaWeiboSend;
import com.dorronex.story.weibo.WebViewActivity;
import com.dorronex.story.widget.CheckVerDialog;
import com.dorronex.story.widget.CustomDialog;
import com.dorronex.story.widget.FeedbackDialog;
import com.dorronex.story.widget.ShareAppDialog;
import com.lanvevan.weibo.Oauth;
import com.lanvevan.weibo.TokenStore;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The bookshelf's menu and what it opens, against the stand-in servers in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private StandInServer server;
	private BookshelfActivity activity;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		server = StandInServer.start(new File("stubs/stories"));
		activity = BookshelfActivityTest.open(true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Dialog menu() {
		activity.findViewById(R.id.about_app).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		// The shelf's about_app button opens a CustomDialog menu; about_app inside that menu opens
		// UseDeclareDialog.
		assertTrue(menu instanceof CustomDialog && menu.isShowing());
		return menu;
	}

	private static Dialog choose(Dialog dialog, int item) {
		dialog.findViewById(item).performClick();
		// idle(0) runs what the click posted, so the dialog it opens is the latest one when read.
		Host.idle(0);
		return ShadowDialog.getLatestDialog();
	}

	private Dialog share(int item) throws Exception {
		Dialog share = choose(menu(), R.id.share_app);
		assertTrue(share instanceof ShareAppDialog);
		ListView list = (ListView) share.findViewById(R.id.share_list);
		list.performItemClick(list.getChildAt(item), item, item);
		// Waiting for the app's threads lets any work a share row starts finish before the caller
		// checks results.
		Host.awaitAppThreads();
		return share;
	}

	@Test
	public void menuOpensEachDialogAndClosesByButtonOrTouch() {
		Dialog menu = menu();
		assertTrue(choose(menu, R.id.share_app) instanceof ShareAppDialog);
		assertTrue(choose(menu, R.id.feedback) instanceof FeedbackDialog);
		Dialog about = choose(menu, R.id.about_app);
		assertEquals("UseDeclareDialog", about.getClass().getSimpleName());
		about.findViewById(R.id.dialog_close).performClick();
		assertFalse(about.isShowing());

		// The menu stays showing under the dialogs it opened and closes here by its own close
		// button.
		menu.findViewById(R.id.dialog_close).performClick();
		assertFalse(menu.isShowing());
		Dialog again = menu();
		long now = SystemClock.uptimeMillis();
		// An ACTION_DOWN at (-10, -10), outside the dialog, closes a fresh menu as well.
		again.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, -10, -10, 0));
		assertFalse(again.isShowing());
	}

	@Test
	public void feedbackSendsProblemAndContactButAnEmptyProblemOnlyAsksForOne() throws Exception {
		Dialog feedback = choose(menu(), R.id.feedback);
		((EditText) feedback.findViewById(R.id.contact)).setText("mama@example.com");
		// With only the contact filled, submitting asks for a problem by toast, keeps the dialog
		// open and sends nothing.
		feedback.findViewById(R.id.feedback_submit).performClick();
		assertEquals("请输入反馈建议.", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isShowing());
		assertTrue(server.feedback().isEmpty());

		((EditText) feedback.findViewById(R.id.problem_or_proposal)).setText("希望多一些动物故事");
		feedback.findViewById(R.id.feedback_submit).performClick();
		assertFalse(feedback.isShowing());
		Host.awaitAppThreads();
		assertEquals(Arrays.asList("希望多一些动物故事", "mama@example.com"), Arrays.asList(server.feedback().get(0)));
	}

	@Test
	public void checkVersionOffersANewerVersionsLinkOrSaysItIsCurrent() throws Exception {
		// Release 2 is expected to count as newer and release 1 as not, judged by the update
		// dialog and the current_latest_ver toast each leads to.
		server.release(2, "http://www.storyhub.example/apk/story-2.apk");
		choose(menu(), R.id.check_ver);
		Host.awaitAppThreads();
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update instanceof CheckVerDialog && update.isShowing());
		update.findViewById(R.id.update_ver_btn).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.storyhub.example/apk/story-2.apk", view.getDataString());
		assertFalse(update.isShowing());

		server.release(1, "http://www.storyhub.example/apk/story-1.apk");
		choose(menu(), R.id.check_ver);
		Host.awaitAppThreads();
		assertEquals(activity.getString(R.string.current_latest_ver), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emailAndSmsOpenTheSystemSendScreensWithTheShareText() throws Exception {
		// Rows 0 and 1 are email and SMS, in the order of the share dialog's icons.
		share(0);
		Intent email = shadowOf(activity).getNextStartedActivity();
		assertEquals("mailto:", email.getDataString());
		assertEquals(activity.getString(R.string.email_title), email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(activity.getString(R.string.weibo), email.getStringExtra(Intent.EXTRA_TEXT));

		share(1);
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals("smsto:", sms.getDataString());
		assertEquals(activity.getString(R.string.weibo), sms.getStringExtra("sms_body"));
	}

	private EditContent editor(String verifier) {
		return Robolectric.buildActivity(EditContent.class, new Intent().putExtra("oauth_verifier", verifier))
				.setup().get();
	}

	@Test
	public void tencentWeiboSignsInThroughTheAuthorizePageAndPostsTheTypedText() throws Exception {
		share(2);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		WebView view = (WebView) web.findViewById(R.id.webview);
		// The page loaded is exactly the url extra the share step passed.
		assertEquals(page.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
		// Calling the client's onPageStarted with an address carrying oauth_verifier=123456 is
		// enough to move on to EditContent and finish the page.
		shadowOf(view).getWebViewClient().onPageStarted(view,
				"http://www.storyhub.example/?oauth_token=t&oauth_verifier=123456", null);
		Intent edit = shadowOf(web).getNextStartedActivity();
		assertEquals("123456", edit.getStringExtra("oauth_verifier"));
		assertTrue(web.isFinishing());

		// Started activities are only recorded, so EditContent is built here with the same
		// verifier.
		EditContent editor = editor("123456");
		EditText text = (EditText) editor.findViewById(R.id.qqcontent);
		// Typing and then clearing checks that the send button follows the text and is disabled
		// when it is empty.
		text.setText("宝");
		text.setText("");
		assertFalse("nothing to send", editor.findViewById(R.id.sendweibo).isEnabled());
		text.setText("宝宝今天读完了三本书");
		assertTrue(editor.findViewById(R.id.sendweibo).isEnabled());
		editor.findViewById(R.id.sendweibo).performClick();
		Host.awaitAppThreads();
		assertEquals(editor.getString(R.string.send_sucess), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("宝宝今天读完了三本书"), server.posts());
	}

	@Test
	public void aRefusedAccessTokenSaysSendFailedAndPostsNothing() throws Exception {
		// A token the server never issued is stored before the editor opens, so the send is
		// refused.
		Oauth unknown = new Oauth();
		unknown.setOauthToken("never-handed-out");
		unknown.setOauthTokenSecret("secret");
		TokenStore.store(activity, unknown);

		EditContent editor = editor("123456");
		editor.findViewById(R.id.sendweibo).performClick();
		Host.awaitAppThreads();
		assertEquals(editor.getString(R.string.send_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(server.posts().isEmpty());
	}

	@Test
	public void sinaWeiboSharesThroughTheSdkAndAgainWithTheStoredToken() throws Exception {
		share(3);
		// Building SinaWeiboSend again makes the second share, expected to use the stored token;
		// the two shares must leave two lines in sina_weibo_shared.txt.
		Robolectric.buildActivity(SinaWeiboSend.class).setup();

		List<String> shared = Files.readAllLines(new File(activity.getFilesDir(), "sina_weibo_shared.txt").toPath());
		assertEquals(2, shared.size());
		for (String post : shared) {
			// Each line ends with a tab and the weibo share text.
			assertTrue(post, post.endsWith("\t" + activity.getString(R.string.weibo)));
		}
	}
}
