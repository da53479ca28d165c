/*
 * Shows a gallery bookshelf of story books found on the SD card. It lets the user fetch and
 * download online stories, and opens a story when its cover is tapped a second time. Every rebuild
 * follows one order: loadStory lists local folders and ends the list with a single fetch entry,
 * then the known online stories are inserted before that last entry and a fresh adapter is set on
 * the gallery. Worker threads run the online fetch and each download, and report back through the
 * handler, which runs on the main thread and updates the list and the covers. The two tab buttons
 * share one gallery and one list; they only change which activity a tapped story opens.
 */
package com.dorronex.story;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvevan.weibo.TokenStore;
import com.dorronex.story.http.Bookshelf;
import com.dorronex.story.http.HttpDownloader;
import com.dorronex.story.utils.BitmapUtil;
import com.dorronex.story.utils.UpdateManager;
import com.dorronex.story.widget.CustomDialog;
import com.dorronex.story.utils.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Handles clicks on the tab and title buttons and taps on gallery items itself; long presses get
 * their own listener in onCreate.
 */
public class BookshelfActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	public static int screenW;

	public static int screenH;

	private static final int MSG_LOAD_HTTP_STORY = 1;

	private static final int MSG_LOAD_HTTP_STORY_OVER = 2;

	private static final String TAG = "DorronexStoryActivity";

	/**
	 * Gallery position of the last tapped item. It is static, so it outlives this activity
	 * instance, and it is reapplied after a finished download rebuilds the list.
	 */
	public static int currentPosition = 0;
	
	/**
	 * Message codes for the handler. A message whose obj is cast to StoryInfo there is cast
	 * without any check.
	 */
	public static final int SHOW_UPDATE_DIALOG = 3;
	public static final int DOWNLOADER_OVER = 4;
	public static final int UPDATE_DOWN = 5;
	public static final int UPDATE_PROGRESS_MAX = 6;

	/**
	 * Entries now on the shelf. After each rebuild its last element is the entry that starts an
	 * online fetch, so only positions below size - 1 are books.
	 */
	private List<StoryInfo> storys;

	/**
	 * All online stories known so far, kept across rebuilds. It is null until the first fetch
	 * starts, and a delete adds to it only once it exists.
	 */
	private List<StoryInfo> httpStorys;

	/**
	 * Result of the latest fetch; a null here after a fetch is reported by the handler as a
	 * connection failure.
	 */
	private List<StoryInfo> newHttpStorys;

	private Bookshelf bookshelf;

	private ImageView babyBookshelf, motherBookshelf, aboutApp, dorronex;
	
	/**
	 * Maps a story id to the cover view animated for its download. Its size caps how many
	 * downloads run at once, and an id is removed when that download ends.
	 */
	private Map<Integer, ImageView> downloadArray;

	private Gallery storyBookshelfGallery, motherStoryBookshelfGallery;

	private StoryCoverAdapter storyCoverAdapter;

	private boolean isBabyStory = true;

	/**
	 * Scratch list of recording folders, refilled by each isRecording call.
	 */
	private List<String> fs;

	/**
	 * Armed by the first back press; any other key, a touch or a click disarms it.
	 */
	private boolean isExit = false;

	/**
	 * True while a fetch runs, so that taps on the fetch entry do not start a second one.
	 */
	private boolean isUpdateHttpStory = false;
	
	private ProgressDialog dialog;
	
	private UpdateManager updateManager;
	
	private HttpDownloader download;
	
	private RelativeLayout titleButton;

	private Resources res;

	/**
	 * Created on the main thread, so every message it handles runs there. This lets worker threads
	 * hand results to code that touches views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			
			case DOWNLOADER_OVER:
				Log.d(TAG, "story downloader over! : "
						+ ((StoryInfo) msg.obj).getStoryId());

				StoryInfo story = (StoryInfo) msg.obj;
				// Rebuilding from disk picks up the story that just finished unpacking. It is then
				// dropped from httpStorys so it is not listed twice, once local and once online. A
				// story that failed (arg1 1) stays online, ready to be tapped again.
				if (msg.arg1 == 1) {
					story.setDown(false);
					Toast.makeText(BookshelfActivity.this, R.string.connection_fail, Toast.LENGTH_SHORT).show();
				} else if (httpStorys != null) {
					httpStorys.remove(story);
				}
				loadStory();
				if (httpStorys != null && httpStorys.size() > 0) {
					storys.addAll(storys.size() - 1, httpStorys);
				}
				storyCoverAdapter = new StoryCoverAdapter(BookshelfActivity.this, storys);
				storyBookshelfGallery.setAdapter(storyCoverAdapter);
				// Restores the last tapped position on the new adapter.
				storyBookshelfGallery.setSelection(currentPosition);
				
				// Frees this story's download slot, so another download can start.
				downloadArray.remove(story.getStoryId());
				break;
			
			case UPDATE_DOWN:
				
				// The download thread sends this just before downFile starts, so the cover shows
				// its downloading animation while the work runs.
				updateDown((StoryInfo) msg.obj);
				Toast.makeText(BookshelfActivity.this, R.string.downloading, Toast.LENGTH_SHORT).show();
				break;
				
			case MSG_LOAD_HTTP_STORY:
				// Set before the fetch so that onItemClick ignores further taps on the fetch entry
				// until MSG_LOAD_HTTP_STORY_OVER clears it. The trailing entry is also flagged as
				// updating.
				isUpdateHttpStory = true;
				updateLoadHttpStoryView((ImageView) msg.obj);
				storys.get(storys.size() - 1).setUpdateNewStory(true);
				loadHttpStory();
				break;

			case MSG_LOAD_HTTP_STORY_OVER:
				Log.d(TAG, "dorronex story load http story over");
				isUpdateHttpStory = false;
				storys.get(storys.size() - 1).setUpdateNewStory(false);
				// There are three outcomes. A null result means the fetch failed, an empty list
				// means nothing new, and otherwise the new stories are kept in httpStorys and
				// shown. In the first two cases the adapter is rebuilt only so the fetch entry is
				// drawn again after its flag is cleared.
				if (newHttpStorys == null) {
					Toast.makeText(BookshelfActivity.this, R.string.connection_fail, Toast.LENGTH_SHORT)
							.show();

					storyCoverAdapter = new StoryCoverAdapter(
							BookshelfActivity.this, storys);
					storyBookshelfGallery.setAdapter(storyCoverAdapter);
				} else if (newHttpStorys.size() == 0) {
					Toast.makeText(BookshelfActivity.this, R.string.no_http_story,
							Toast.LENGTH_SHORT).show();

					storyCoverAdapter = new StoryCoverAdapter(
							BookshelfActivity.this, storys);
					storyBookshelfGallery.setAdapter(storyCoverAdapter);
				} else {
					// The count fills the format string; for example, 3 new stories pass "3" as
					// its argument.
					String message = String.format(getString(R.string.add_http_story), newHttpStorys
							.size()
							+ "");
					Toast.makeText(BookshelfActivity.this, message,
							Toast.LENGTH_SHORT).show();
					httpStorys.addAll(newHttpStorys);
					// Only the new entries are inserted, before the trailing type-4 entry so it stays
					// last; the earlier ones are on the shelf already.
					storys.addAll(storys.size() - 1, newHttpStorys);
					storyCoverAdapter = new StoryCoverAdapter(
							BookshelfActivity.this, storys);
					storyBookshelfGallery.setAdapter(storyCoverAdapter);
					
						
				}

				break;
			
			case SHOW_UPDATE_DIALOG:
				updateManager.createDialog();
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * True only when external storage reports MEDIA_MOUNTED; any other state, read-only included,
	 * counts as missing.
	 */
	private boolean checkSDCard() {

		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookshelf);
		// Which tab to start on. It defaults to the story tab when the extra is absent, and
		// onItemClick passes the value on to the activity it opens.
		isBabyStory = getIntent().getBooleanExtra("is_baby_story", true);

		Log.d(TAG, "dorronex story bookshelf onCreate...");
		
		// The downloader is given the handler so it can post its results back to the main thread.
		download = new HttpDownloader(this, handler);

		downloadArray = new HashMap<Integer, ImageView>();
		
		aboutApp = (ImageView) findViewById(R.id.about_app);
		dorronex = (ImageView) findViewById(R.id.dorronex);
		aboutApp.setOnClickListener(this);
		dorronex.setOnClickListener(this);
		
		titleButton = (RelativeLayout) findViewById(R.id.title_button);
		babyBookshelf = (ImageView) findViewById(R.id.baby_bookshelf);
		motherBookshelf = (ImageView) findViewById(R.id.mother_bookshelf);
		babyBookshelf.setOnClickListener(this);
		motherBookshelf.setOnClickListener(this);

		storyBookshelfGallery = (Gallery) findViewById(R.id.baby_story_bookshelf_gallery);
		motherStoryBookshelfGallery = (Gallery) findViewById(R.id.mother_story_bookshelf_gallery);
		storyBookshelfGallery.setOnItemClickListener(this);
		motherStoryBookshelfGallery.setOnItemClickListener(this);
		// Only the main gallery supports deleting by long press.
		storyBookshelfGallery
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							final View view, final int position, long id) {

						// Only book entries can be deleted. A long press on the trailing fetch
						// entry just rebuilds the adapter.
						if (storys.size() - 1 > position) {
							new AlertDialog.Builder(BookshelfActivity.this)
									.setTitle(R.string.is_delete_story)
									.setPositiveButton(
											R.string.ok,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													delFolder(storys.get(
															position)
															.getStoryPath());
													// With no online list fetched yet, the deleted story
													// simply disappears. Otherwise the entry is turned
													// back into an online story (type 2). Its zip path
													// is built from the folder name, e.g.
													// ".../story/abc" becomes ".../storyfile/abc.zip".
													// It is redrawn in place with the online mark and
													// added to httpStorys, unless it is there already,
													// so later rebuilds keep it.
													if (httpStorys == null) {
														Log.d("DorronexStory",
																"dorronex delete local story!");

														loadStory();
														storyCoverAdapter = new StoryCoverAdapter(
																BookshelfActivity.this,
																storys);
														storyBookshelfGallery
																.setAdapter(storyCoverAdapter);
													} else {
														Log.d("DorronexStory",
																"dorronex delete http story!");
														storys.get(position)
																.setStoryType(Config.HTTP_STORY);
														String storyPath = storys
																.get(position)
																.getStoryPath();
														storys
																.get(position)
																.setZippath(
																		Config.HTTP_FILE_PATH
																				+ storyPath
																						.substring(storyPath
																								.lastIndexOf('/') + 1)
																				+ ".zip");
														Bitmap bookshelf_status_mark2 = BitmapFactory
																.decodeResource(
																		getResources(),
																		R.drawable.state_online);
														Bitmap bitmap = BitmapFactory
																.decodeResource(
																		getResources(),
																		R.drawable.book_focused_bg);
														Bitmap storyCover = BitmapUtil
																.createBook(
																		bitmap,
																		storys
																				.get(
																						position)
																				.getCover(),
																		bookshelf_status_mark2);
														// Redraws only the pressed view, with no bounds
														// adjustment and 50 px top padding, instead of
														// rebuilding the whole gallery.
														ImageView imageView = (ImageView) view;
														imageView
																.setAdjustViewBounds(false);
														imageView
																.setPadding(
																		0,
																		50,
																		0,
																		0);
														imageView
																.setImageBitmap(BitmapUtil
																		.createReflectedImage(storyCover));
														imageView
																.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

														if (!httpStorys.contains(storys.get(position))) {
															httpStorys
																	.add(storys
																			.get(position));
														}
													}
												}
											})
									.setNegativeButton(
											R.string.cancel,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();
						} else {
							storyCoverAdapter = new StoryCoverAdapter(
									BookshelfActivity.this, storys);
							storyBookshelfGallery.setAdapter(storyCoverAdapter);
						}
						return false;
					}
				});
		// The cover-drawing helpers read res, and they run only after onCreate has finished.
		res = getResources();
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Without a mounted card, both tabs are disabled and no list is built.
		if (!checkSDCard()) {
			Toast.makeText(this, R.string.sdcard_not_exist, Toast.LENGTH_LONG)
					.show();
			babyBookshelf.setEnabled(false);
			babyBookshelf.setFocusable(false);
			motherBookshelf.setEnabled(false);
			motherBookshelf.setFocusable(false);
		} else {
			// Reapplies the tab state, since the activity can come back here after opening a
			// story.
			if (isBabyStory) {
				updateBabyStory();
			} else {
				updateMotherStory();
			}
			// Rebuilt on each resume so that stories added or removed while away show up; online
			// stories are then put back before the trailing fetch entry.
			loadStory();
			if (httpStorys != null && httpStorys.size() > 0) {
				storys.addAll(storys.size() - 1, httpStorys);
			}
			storyBookshelfGallery.setAdapter(null);
			storyCoverAdapter = new StoryCoverAdapter(this, storys);
			storyBookshelfGallery.setAdapter(storyCoverAdapter);
		}

	}

	/**
	 * Tells whether a story folder holds a recording. It collects every folder two levels above a
	 * recorder.mp3 under path, then checks whether path starts with one of them. For example, path
	 * /sdcard/Dorronex/story/a with a/p1/recorder.mp3 yields /sdcard/Dorronex/story/a, so the
	 * result is true.
	 */
	private boolean isRecording(String path) {

		fs = new ArrayList<String>();
		File f = new File(path);
		getFileList(f);

		for (int i = 0; i < fs.size(); i++) {
			if (path.startsWith(fs.get(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Replaces storys with a fresh list built from disk, so callers must add httpStorys again
	 * afterwards. A subfolder counts as a story only if it holds cover.png. It is a recorder story
	 * when isRecording finds a recording in it, and a local story otherwise. Entries follow the
	 * order listFiles returns, which Java does not fix. The list always ends with one fetch entry
	 * whose cover is a bundled image.
	 */
	private void loadStory() {

		storys = new Vector<StoryInfo>();

		File[] files = new File("/sdcard/Dorronex/story").listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					String filePath = "/sdcard/Dorronex/story/"
							+ files[i].getName();
					File file = new File(filePath + "/cover.png");
					if (file.exists()) {
						Log.d(TAG, "story file path : " + filePath);
						StoryInfo story = new StoryInfo();
						story.setCover(BitmapFactory.decodeFile(filePath
								+ "/cover.png"));
						story.setStoryPath(filePath);
						if (isRecording(filePath)) {
							story.setStoryType(Config.RECORDER_STORY);
						} else {
							story.setStoryType(Config.LOCAL_STORY);
						}
						storys.add(story);
					}
				}
			}
		}

		StoryInfo story = new StoryInfo();
		story.setCover(BitmapFactory.decodeResource(getResources(),
				R.drawable.load_http_story_cover));
		story.setStoryType(Config.LOAD_HTTP_STORY);
		storys.add(story);
	}

	/**
	 * Starts one online fetch on a new thread. httpStorys is created on first use and passed to
	 * the fetch. newHttpStorys is overwritten with the result before MSG_LOAD_HTTP_STORY_OVER is
	 * sent, so the handler reads it only after the assignment is done.
	 */
	private void loadHttpStory() {

		if (httpStorys == null) {
			httpStorys = new Vector<StoryInfo>();
		}
		if (newHttpStorys == null) {
			newHttpStorys = new ArrayList<StoryInfo>();
		}

		bookshelf = new Bookshelf(this);

		new Thread(new Runnable() {
			@Override
			public void run() {

				newHttpStorys = bookshelf.loadHttpStory(httpStorys);

				handler.sendEmptyMessage(MSG_LOAD_HTTP_STORY_OVER);
			}
		}).start();
	}

	/**
	 * Walks the tree recursively. For each recorder.mp3 it records the folder two levels up. For
	 * example, /sdcard/Dorronex/story/a/p1/recorder.mp3 has parent /sdcard/Dorronex/story/a/p1, and
	 * cutting at its last '/' gives /sdcard/Dorronex/story/a.
	 */
	private void getFileList(File f) {

		File[] files = f.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File temp = files[i];
				if (temp.isFile()) {
					String fileName = temp.getName();
					if ("recorder.mp3".equals(fileName)) {
						fs.add(temp.getAbsolutePath().substring(0,
								temp.getParent().lastIndexOf('/')));
					}
				} else if (temp.isDirectory()) {
					getFileList(temp);
				}
			}
		}
	}

	/**
	 * Shows the story tab pressed and disabled and re-enables the other tab; isBabyStory then
	 * decides in onItemClick which activity opens.
	 */
	private void updateBabyStory() {

		babyBookshelf.setImageResource(R.drawable.baby_bookshelf_press);
		motherBookshelf.setImageResource(R.drawable.mother_recorder);
		babyBookshelf.setEnabled(false);
		babyBookshelf.setFocusable(false);
		motherBookshelf.setEnabled(true);
		motherBookshelf.setFocusable(true);
		isBabyStory = true;
	}

	private void updateMotherStory() {

		babyBookshelf.setImageResource(R.drawable.baby_bookshelf);
		motherBookshelf.setImageResource(R.drawable.mother_recorder_press);
		motherBookshelf.setEnabled(false);
		motherBookshelf.setFocusable(false);
		babyBookshelf.setEnabled(true);
		babyBookshelf.setFocusable(true);
		isBabyStory = false;
	}

	/**
	 * Turns the fetch entry's view into a looping animation of three frames at 200 ms each, a 600
	 * ms cycle. Each frame is the fetch cover over one downloader background, framed with the
	 * updating mark, reflected and scaled by big.
	 */
	private void updateLoadHttpStoryView(ImageView view) {

		Bitmap state_update_http_story = BitmapFactory.decodeResource(
				res, R.drawable.state_update_http_story);

		Bitmap bitmap = BitmapFactory.decodeResource(
				res, R.drawable.load_http_story_cover);

		Bitmap downloaderBg_1 = BitmapFactory.decodeResource(
				res, R.drawable.downloader_bg_1);

		Bitmap downloaderBg_2 = BitmapFactory.decodeResource(
				res, R.drawable.downloader_bg_2);

		Bitmap downloaderBg_3 = BitmapFactory.decodeResource(
				res, R.drawable.downloader_bg_3);

		Bitmap bookBg_1 = BitmapUtil.createDownloadBook(bitmap,
				downloaderBg_1);

		Bitmap bookBg_2 = BitmapUtil.createDownloadBook(bitmap,
				downloaderBg_2);

		Bitmap bookBg_3 = BitmapUtil.createDownloadBook(bitmap,
				downloaderBg_3);

		Bitmap book_1 = BitmapUtil.createBook(BitmapFactory.decodeResource(
				res, R.drawable.book_focused_bg), bookBg_1,
				state_update_http_story);

		Bitmap book_2 = BitmapUtil.createBook(BitmapFactory.decodeResource(
				res, R.drawable.book_focused_bg), bookBg_2,
				state_update_http_story);

		Bitmap book_3 = BitmapUtil.createBook(BitmapFactory.decodeResource(
				res, R.drawable.book_focused_bg), bookBg_3,
				state_update_http_story);
		AnimationDrawable ani = new AnimationDrawable();
		ani.setOneShot(false);
		ani.addFrame(new BitmapDrawable(big(BitmapUtil
				.createReflectedImage(book_1))), 200);
		ani.addFrame(new BitmapDrawable(big(BitmapUtil
				.createReflectedImage(book_2))), 200);
		ani.addFrame(new BitmapDrawable(big(BitmapUtil
				.createReflectedImage(book_3))), 200);
		view.setImageDrawable(ani);
		ani.start();
	}
	
	/**
	 * Marks every list entry with the same story path as downloading and gives it a download
	 * cover. It then animates the view stored for the story id; onItemClick stores that view
	 * before starting the thread, so it is present here.
	 */
	private void updateDown(StoryInfo story){
		Bitmap downBitmap = BitmapUtil.createDownloadBook(story.getCover(), 
				BitmapFactory.decodeResource(res, R.drawable.downloader_bg_1));
		
		for(int i = 0; i < storys.size(); i++){
			if(storys.get(i).getStoryPath() == story.getStoryPath()){
				storys.get(i).setDown(true);
				storys.get(i).setDownCover(downBitmap);
			}
		}
		
		updateCurrentView(downloadArray.get(story.getStoryId()), story);
	}
	
	/**
	 * Turns the matching entries into local stories, redraws their view and frees their slot. Once
	 * no download is left, it rebuilds the gallery and shows a finished toast.
	 */
	private void updateDownOver(StoryInfo story){
		
		for(int i = 0; i < storys.size(); i++){
			if(storys.get(i).getStoryPath() == story.getStoryPath()){
				storys.get(i).setDown(false);
				storys.get(i).setStoryType(Config.LOCAL_STORY);
				storys.get(i).setDownCover(null);
			}
		}
		
		updateCurrentView(downloadArray.get(story.getStoryId()), story);
		downloadArray.remove(story.getStoryId());
		if(downloadArray.size() == 0){
			storyBookshelfGallery.setAdapter(null);
			storyCoverAdapter = new StoryCoverAdapter(this, storys);
			storyBookshelfGallery.setAdapter(storyCoverAdapter);
			Toast.makeText(this, R.string.down_over, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Picks the state mark from the story type: downloader for local, online for online, recorder
	 * for recorder. While downloading, it builds the same three-frame 200 ms loop as the fetch
	 * entry, from the story's own cover. Otherwise it only clears any view animation.
	 */
	private void updateCurrentView(ImageView currentView, StoryInfo story){
		Bitmap stateBitmap = null;
		if(story.getStoryType() == Config.LOCAL_STORY){
			stateBitmap = BitmapFactory.decodeResource(res, R.drawable.state_downloader);
		}else if(story.getStoryType() == Config.HTTP_STORY){
			stateBitmap = BitmapFactory.decodeResource(res, R.drawable.state_online);
		}else if(story.getStoryType() == Config.RECORDER_STORY){
			stateBitmap = BitmapFactory.decodeResource(res, R.drawable.state_recorder);
		}
		if(story.isDown()){
			Bitmap bookBg_1 = BitmapUtil.createDownloadBook(story.getCover(), 
					BitmapFactory.decodeResource(res, R.drawable.downloader_bg_1));

			Bitmap bookBg_2 = BitmapUtil.createDownloadBook(story.getCover(), 
					BitmapFactory.decodeResource(res, R.drawable.downloader_bg_2));

			Bitmap bookBg_3 = BitmapUtil.createDownloadBook(story.getCover(), 
					BitmapFactory.decodeResource(res, R.drawable.downloader_bg_3));

			Bitmap book_1 = BitmapUtil.createBook(BitmapFactory.decodeResource(
					res, R.drawable.book_focused_bg), bookBg_1,
					stateBitmap);

			Bitmap book_2 = BitmapUtil.createBook(BitmapFactory.decodeResource(
					res, R.drawable.book_focused_bg), bookBg_2,
					stateBitmap);

			Bitmap book_3 = BitmapUtil.createBook(BitmapFactory.decodeResource(
					res, R.drawable.book_focused_bg), bookBg_3,
					stateBitmap);
			
			AnimationDrawable ani = new AnimationDrawable();
			ani.setOneShot(false);
			ani.addFrame(new BitmapDrawable(big(BitmapUtil
					.createReflectedImage(book_1))), 200);
			ani.addFrame(new BitmapDrawable(big(BitmapUtil
					.createReflectedImage(book_2))), 200);
			ani.addFrame(new BitmapDrawable(big(BitmapUtil
					.createReflectedImage(book_3))), 200);
			currentView.setImageDrawable(ani);
			ani.start();
		}else{
			currentView.clearAnimation();
		}
		
	}

	/**
	 * Returns a copy scaled by 1.5 on both axes with filtering; for example, 200 by 300 becomes
	 * 300 by 450.
	 */
	private Bitmap big(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postScale(1.5f, 1.5f);
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizeBmp;
	}

	/**
	 * Any click disarms the back-press exit. Both tabs redraw the same gallery from the same list;
	 * they differ only in the title background and in isBabyStory.
	 */
	@Override
	public void onClick(View view) {
		
		isExit = false;

		switch (view.getId()) {
			case R.id.baby_bookshelf:
				titleButton.setBackgroundResource(R.drawable.bookshelf_btn_bg2);
				updateBabyStory();
				storyBookshelfGallery.setAdapter(null);
				storyCoverAdapter = new StoryCoverAdapter(this, storys);
				storyBookshelfGallery.setAdapter(storyCoverAdapter);
				break;
	
			case R.id.mother_bookshelf:
				titleButton.setBackgroundResource(R.drawable.bookshelf_btn_bg1);
				updateMotherStory();
				storyBookshelfGallery.setAdapter(null);
				storyCoverAdapter = new StoryCoverAdapter(this, storys);
				storyBookshelfGallery.setAdapter(storyCoverAdapter);
				break;
			
			case R.id.about_app:
				new CustomDialog(this, R.style.about_app).show();
				break;
				
			case R.id.dorronex:
				Log.d("tag~~~", ">>>------------------onClick dorronex!");
				break;
		}
	}

	/**
	 * Dismisses the progress dialog if it is showing, so it is not left attached to a finished
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		super.onDestroy();
	}

	/**
	 * A tap first only selects. The first tap on a position stores it in currentPosition, and a
	 * second tap on the same position acts on it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d("Dorronex", "dorronex bookshelf onItemClick position : " + position);

		if (currentPosition == position) {

			if (storys.size() > position) {

				final StoryInfo story = storys.get(position);

				// An online story that is not yet downloading starts a download. The check
				// downloadArray.size() <= 2 admits sizes 0, 1 and 2, so at most three downloads
				// run at once; a fourth tap gets a toast instead.
				if (story.getStoryType() == Config.HTTP_STORY && story.getZippath() != ""
						&& !story.isDown()) {
					if (downloadArray.size() <= 2) {
						// Stored before the thread starts, so updateDown finds the view when
						// UPDATE_DOWN arrives.
						downloadArray.put(story.getStoryId(), (ImageView) view);
						new Thread() {
							@Override
							public void run() {
								Message msg = new Message();
								msg.what = UPDATE_DOWN;
								msg.obj = story;
								handler.sendMessage(msg);
								// downFile runs on this worker thread, off the main thread.
								download.downFile(story);
								
							}
						}.start();
					} else {
						Toast
								.makeText(BookshelfActivity.this,
										R.string.download_max_count, Toast.LENGTH_SHORT)
								.show();
					}
					return;
				}

				// A story that is already downloading ignores taps.
				if (story.isDown()) {
					return;
				}

				if (story.getStoryType() == Config.LOAD_HTTP_STORY) {
					if (!isUpdateHttpStory) {
						Message msg = new Message();
						msg.what = MSG_LOAD_HTTP_STORY;
						msg.obj = view;
						handler.sendMessage(msg);
					}
				} else {

					// The story tab opens the reader and the other tab opens the recorder screen.
					// Both receive the type, the folder path and the tab flag.
					if (isBabyStory) {
						Intent intent = new Intent(this,
								StoryCoverActivity.class);
						intent.putExtra("story_type", story.getStoryType());
						intent.putExtra("story_path", story.getStoryPath());
						intent.putExtra("is_baby_story", isBabyStory);
						startActivity(intent);
					} else {
						Intent intent = new Intent(this,
								StoryCoverRecorderActivity.class);
						intent.putExtra("story_type", story.getStoryType());
						intent.putExtra("story_path", story.getStoryPath());
						intent.putExtra("is_baby_story", isBabyStory);
						startActivity(intent);
					}
				}
			}

		} else {
			currentPosition = position;
		}
	}

	/**
	 * Deletes everything under the folder, then the folder itself. Any exception is printed and
	 * not rethrown.
	 */
	private void delFolder(String folderPath)

	{
		try {
			delAllFile(folderPath); //删除完里面所有内容
			new File(folderPath).delete(); //删除空文件夹
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties a directory tree but keeps path itself. A missing path or a plain file makes it
	 * return without doing anything. Child paths are joined with a separator unless path already
	 * ends in one.
	 */
	private void delAllFile(String path)

	{

		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		if (!file.isDirectory()) {
			return;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);

			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				delAllFile(path + "/" + tempList[i]);//先删除文件夹里面的文件
				delFolder(path + "/" + tempList[i]);//再删除空文件夹
			}
		}
	}

	/**
	 * Back needs two presses. The first shows a toast and arms isExit; the second clears the
	 * stored token and finishes. Any other key disarms.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (!isExit) {
				isExit = true;
				Toast.makeText(BookshelfActivity.this, R.string.is_exit,
						Toast.LENGTH_LONG).show();
			} else {
				TokenStore.clear(this);
				finish();
			}
		} else {
			isExit = false;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// A touch disarms the pending exit before default handling runs.
		isExit = false;
		return super.onTouchEvent(event);
	}

}
