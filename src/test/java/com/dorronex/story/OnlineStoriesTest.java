/*
 * Robolectric tests that fetch the online story list from the bookshelf's last cell and then
 * download the stories it lists. Each test is backed by a local HTTP service: the StandInServer
 * over a folder, or in one test a bare HttpServer. Each test starts with the one local story made
 * in setUp, opens the bookshelf, and triggers a load with loadMore, which double-taps the final
 * adapter position and waits on the app's threads before toasts and covers are read. The
 * assertions treat story type 1 as a story on the device, 2 as one only listed online, and 4 as
 * the load-more cell.
 */
package com.dorronex.story;

import static com.dorronex.story.BookshelfActivityTest.cover;
import static com.dorronex.story.BookshelfActivityTest.position;
import static com.dorronex.story.BookshelfActivityTest.shelf;
import static com.dorronex.story.BookshelfActivityTest.tapTwice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The story service, played by the stand-in in stubs/; a wide screen lays out every cover. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class OnlineStoriesTest {
	/**
	 * A fresh folder for each test; tests that build their own online catalogue make story folders
	 * here and serve them.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Set by the tests that start the StandInServer, and set back to null by any test that stops
	 * it itself, so tearDown stops only a server still running.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// With this single one-page story and the load-more cell, the shelf holds two entries
		// before any load.
		Host.story("local", 1);
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	private static void loadMore(BookshelfActivity activity) throws Exception {
		// The load-more cell sits at the adapter's last position, so count - 1 reaches it even
		// after earlier loads have grown the shelf; the wait lets the background fetch post its
		// toast before the caller reads it.
		tapTwice(activity, shelf(activity).getAdapter().getCount() - 1);
		Host.awaitAppThreads();
	}

	@Test
	public void loadMoreListsNewOnlineStoriesBeforeItselfOrSaysWhyNot() throws Exception {
		// The list served from stubs/stories holds three new stories, story_20 to story_22, as the
		// assertions below show.
		server = StandInServer.start(new File("stubs/stories"));
		BookshelfActivity activity = BookshelfActivityTest.open(true);

		loadMore(activity);
		// The add toast is formatted with the number of stories added, here "3".
		assertEquals(String.format(activity.getString(R.string.add_http_story), "3"), ShadowToast.getTextOfLatestToast());
		// 5 = the local story, the three online ones and the load-more cell.
		assertEquals(5, shelf(activity).getAdapter().getCount());
		for (String story : new String[] {"story_20", "story_21", "story_22"}) {
			// position looks each story up by its folder under Host.STORIES, which works even
			// though these stories are not yet downloaded.
			assertEquals(2, cover(activity, position(activity, new File(Host.STORIES, story))).getStoryType());
		}
		// Position 0 is still the local story and position 4 the load-more cell, so the new
		// entries went in between them.
		assertEquals(1, cover(activity, 0).getStoryType());
		assertEquals(4, cover(activity, 4).getStoryType());

		// A second load against the same list finds nothing new: the no-story toast shows and the
		// count stays at 5.
		loadMore(activity);
		assertEquals(activity.getString(R.string.no_http_story), ShadowToast.getTextOfLatestToast());
		assertEquals(5, shelf(activity).getAdapter().getCount());

		// Stopping the server here makes the third load fail to connect, and nulling the field
		// keeps tearDown from stopping it a second time.
		server.stop();
		server = null;
		loadMore(activity);
		assertEquals(activity.getString(R.string.connection_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onAWapNetworkTheListComesThroughItsProxy() throws Exception {
		server = StandInServer.start(new File("stubs/stories"));
		// After the switch to a WAP network, the same toast with "3" is expected as on a direct
		// connection.
		Host.wapNetwork();
		BookshelfActivity activity = BookshelfActivityTest.open(true);

		loadMore(activity);
		assertEquals(String.format(activity.getString(R.string.add_http_story), "3"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void entriesWhoseImageNamesNoStoryFolderAreSkipped() throws Exception {
		String files = com.dorronex.story.utils.Config.HTTP_FILE_PATH;
		// The first entry's img is "covers/a/cover.png", which lacks the HTTP_FILE_PATH prefix.
		// The second is a bare "cover.png" with no folder. Only storyid 3, with the prefix and the
		// folder "good", should be added, which gives the count "1".
		byte[] list = ("{\"storylist\":[{\"storyid\":1,\"img\":\"covers/a/cover.png\",\"zippath\":\"a.zip\"},"
				+ "{\"storyid\":2,\"img\":\"cover.png\",\"zippath\":\"b.zip\"},"
				+ "{\"storyid\":3,\"img\":\"" + files + "good/cover.png\",\"zippath\":\""
				+ files + "good.zip\"}]}").getBytes("UTF-8");
		// Real cover bytes, taken from a story made in the temp folder, answer every request that
		// is not for the list.
		byte[] cover = Files.readAllBytes(new File(Host.story(folder.getRoot(), "good", 1), "cover.png").toPath());
		// The server is bound on the loopback address at port 80, the default HTTP port, so it
		// answers URLs that give no port.
		HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		service.createContext("/", exchange -> {
			// A path ending in .php gets the JSON list; any other path, such as a cover download,
			// gets the cover bytes.
			byte[] body = exchange.getRequestURI().getPath().endsWith(".php") ? list : cover;
			// The body length is sent up front, so the whole array must be written before close.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		service.start();
		try {
			BookshelfActivity activity = BookshelfActivityTest.open(true);
			loadMore(activity);
			assertEquals(String.format(activity.getString(R.string.add_http_story), "1"), ShadowToast.getTextOfLatestToast());
		} finally {
			// This runs even when an assertion fails, so port 80 is freed for later tests.
			service.stop(0);
		}
	}

	@Test
	public void aStoryThatFailsToDownloadOrUnpackStaysOnlineAndSaysSo() throws Exception {
		Host.story(folder.getRoot(), "gone", 1);
		Host.story(folder.getRoot(), "blocked", 1);
		// Both stories are in the served folder when the list is fetched, so both are listed
		// online.
		server = StandInServer.start(folder.getRoot());
		BookshelfActivity activity = BookshelfActivityTest.open(true);
		loadMore(activity);
		// After listing, "gone" is removed from the served folder so its download fails, and a
		// plain file now sits where "blocked" would unpack, so its unpacking fails.
		Host.deleteTree(new File(folder.getRoot(), "gone"));
		Host.write(new File(Host.STORIES, "blocked"), "a file where the story's folder goes");

		for (String name : new String[] {"gone", "blocked"}) {
			File story = new File(Host.STORIES, name);
			// The reset makes sure the toast read below comes from this story's tap alone.
			ShadowToast.reset();
			tapTwice(activity, position(activity, story));
			Host.awaitAppThreads();
			// Each failure shows connection_fail and leaves the cover at type 2 with isDown false;
			// the story name in each message tells which case failed.
			assertEquals(name, activity.getString(R.string.connection_fail), ShadowToast.getTextOfLatestToast());
			assertEquals(name, 2, cover(activity, position(activity, story)).getStoryType());
			assertFalse(name, cover(activity, position(activity, story)).isDown());
		}
	}

	@Test
	public void aLaterLoadAddsOnlyTheStoriesThatAreNew() throws Exception {
		Host.story(folder.getRoot(), "online_1", 1);
		server = StandInServer.start(folder.getRoot());
		BookshelfActivity activity = BookshelfActivityTest.open(true);
		loadMore(activity);
		// online_2 appears in the served folder only after the first load, so the second load sees
		// exactly one new entry.
		Host.story(folder.getRoot(), "online_2", 1);

		loadMore(activity);
		assertEquals(String.format(activity.getString(R.string.add_http_story), "1"), ShadowToast.getTextOfLatestToast());
		// 4 entries, in the order the message names.
		assertEquals("local, online_1, online_2, load more", 4, shelf(activity).getAdapter().getCount());
	}

	@Test
	public void aTappedOnlineStoryIsDownloadedAndAFourthAtOnceIsRefused() throws Exception {
		for (int i = 1; i <= 4; i++) {
			// Four two-page stories, all listed online after the load below.
			Host.story(folder.getRoot(), "online_" + i, 2);
		}
		server = StandInServer.start(folder.getRoot());
		BookshelfActivity activity = BookshelfActivityTest.open(true);
		loadMore(activity);

		for (int i = 1; i <= 3; i++) {
			// The three taps start three downloads without waiting in between, so the fourth tap
			// comes while they are still running.
			tapTwice(activity, position(activity, new File(Host.STORIES, "online_" + i)));
		}
		tapTwice(activity, position(activity, new File(Host.STORIES, "online_4")));
		// The fourth tap is refused with download_max_count, so at most three downloads run at
		// once.
		assertEquals(activity.getString(R.string.download_max_count), ShadowToast.getTextOfLatestToast());

		Host.awaitAppThreads();
		for (int i = 1; i <= 3; i++) {
			File story = new File(Host.STORIES, "online_" + i);
			// 2/text.txt exists only if the second page of the story was unpacked as well.
			assertTrue(new File(story, "2/text.txt").exists());
			assertEquals(1, cover(activity, position(activity, story)).getStoryType());
		}
		assertEquals(2, cover(activity, position(activity, new File(Host.STORIES, "online_4"))).getStoryType());
		// 6 = local, four online entries and load more: a download changes the cover's type, not
		// the number of cells.
		assertEquals(6, shelf(activity).getAdapter().getCount());
	}
}
