/*
 * Shows the cover of one picture book. The book folder path, type and baby flag come from the
 * intent, and the background is the folder's content.png. Settings are kept in a preferences file
 * named after the folder. They hold whether the original voice is chosen and whether pages turn
 * automatically. Two image buttons act as a radio pair and save both settings when the choice
 * changes. The start button, or any touch-down that reaches the activity, opens StoryPlayActivity
 * with those settings. The recording button opens StoryRecorderActivity. Both then finish this
 * screen.
 */
package com.dorronex.story;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorronex.story.utils.Config;

/**
 * 绘本封面
 * 
 */
public class StoryCoverActivity extends Activity implements View.OnClickListener {
	private final static String TAG = "StoryCoverActivity";
	/**
	 * Folder of the current book, without a trailing file name. Files and the preferences name are
	 * derived from it.
	 */
	private String storyPath;
	private int storyType;
	private boolean isBabyStory;
	private ImageView backBtn;
	private ImageView radioGroupMother;
	private ImageView radioGroupOriginal;
	private ImageView startPlay;
	private ImageView startRecording;
	private RelativeLayout layout;
	private CheckBox autoPager;
	private SharedPreferences sharedPreferences;
	private LinearLayout originallyVoicePlay;
	/**
	 * True when the original voice is selected. It mirrors the "is_originally_voice" preference.
	 */
	private boolean isOriginal = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.story_cover);
		Intent intent = getIntent();
		storyPath = intent.getStringExtra("story_path");
		// If the extras are missing, the type defaults to Config.LOCAL_STORY and the baby flag
		// defaults to true.
		storyType = intent.getIntExtra("story_type", Config.LOCAL_STORY);
		isBabyStory = intent.getBooleanExtra("is_baby_story", true);

		Log.d(TAG, "story cover onCreate storyPath : " + storyPath
				+ ", is baby bookshelf : " + isBabyStory);
		// Without a path there is nothing to show, and the substring call in initResourceRefs
		// would throw on null. The early return prevents that.
		if (null == storyPath) {
			finish();
			return;
		}
		// 初始化资源引用
		initResourceRefs();

		// 设置背景图片
		Bitmap bitmap = BitmapFactory.decodeFile(storyPath + "/content.png");
		// The cover image is read from content.png directly inside the book folder.
		layout.setBackgroundDrawable(new BitmapDrawable(bitmap));
	}

	/**
	 * @description 初始化资源引用并添加监听器
	 */
	private void initResourceRefs() {
		layout = (RelativeLayout) findViewById(R.id.story_cover_layout);
		originallyVoicePlay = (LinearLayout) findViewById(R.id.originally_voice_play_layout);

		backBtn = (ImageView) findViewById(R.id.back_btn);
		startRecording = (ImageView) findViewById(R.id.start_recording);
		// 原声选项只在类型 3 的绘本中显示，此类绘本不提供录音
		if (Config.RECORDER_STORY != storyType) {
			// INVISIBLE keeps the voice option's space in the layout, while the recording button
			// below is removed entirely with GONE.
			originallyVoicePlay.setVisibility(View.INVISIBLE);
		} else {
			startRecording.setVisibility(View.GONE);
		}

		autoPager = (CheckBox) findViewById(R.id.auto_pager_play_check_box);
		startPlay = (ImageView) findViewById(R.id.start_play);
		radioGroupMother = (ImageView) findViewById(R.id.radio_group_mother);
		radioGroupOriginal = (ImageView) findViewById(R.id.radio_group_original);
		// 添加监听器
		backBtn.setOnClickListener(this);
		startRecording.setOnClickListener(this);
		radioGroupMother.setOnClickListener(this);
		radioGroupOriginal.setOnClickListener(this);
		startPlay.setOnClickListener(this);

		// The preferences name is the last path segment, so "/books/story7" gives "story7" and
		// each book keeps its own settings.
		sharedPreferences = getSharedPreferences(storyPath
				.substring(storyPath.lastIndexOf('/') + 1), Context.MODE_PRIVATE);
		// With nothing saved, the mother's voice is selected and auto paging is on.
		isOriginal = sharedPreferences.getBoolean("is_originally_voice", false);
		// The "_press" image marks whichever option is currently selected.
		if (isOriginal) {
			radioGroupMother.setImageResource(R.drawable.mother_read_radio_group);
			radioGroupOriginal
					.setImageResource(R.drawable.original_read_radio_group_press);
		} else {
			radioGroupMother
					.setImageResource(R.drawable.mother_read_radio_group_press);
			radioGroupOriginal.setImageResource(R.drawable.original_read_radio_group);
		}
		autoPager.setChecked(sharedPreferences.getBoolean("is_auto_page", true));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn: // 返回绘本列表界面
			finish();
			break;
		case R.id.radio_group_mother: // 母亲讲述
			// Nothing happens if the mother option is already selected. Otherwise the images swap
			// and both settings are written, including the current checkbox state.
			if (isOriginal) {
				radioGroupMother
						.setImageResource(R.drawable.mother_read_radio_group_press);
				radioGroupOriginal
						.setImageResource(R.drawable.original_read_radio_group);
				isOriginal = false;
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("is_originally_voice", isOriginal);
				editor.putBoolean("is_auto_page", autoPager.isChecked());
				// commit writes synchronously, so the values are stored before the user can leave.
				editor.commit();
			}
			break;
		case R.id.radio_group_original: // 原声
			// This mirrors the mother case. It only acts when switching away from the mother
			// voice.
			if (!isOriginal) {
				radioGroupMother.setImageResource(R.drawable.mother_read_radio_group);
				radioGroupOriginal
						.setImageResource(R.drawable.original_read_radio_group_press);
				isOriginal = true;
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("is_originally_voice", isOriginal);
				editor.putBoolean("is_auto_page", autoPager.isChecked());
				editor.commit();
			}
			break;
		case R.id.start_play: // 切换到朗读界面
			Intent intent = new Intent(this, StoryPlayActivity.class);
			intent.putExtra("story_path", storyPath);
			// Only recorder-type books pass the saved voice choice. Every other type always gets
			// false.
			if (Config.RECORDER_STORY == storyType) {
				intent.putExtra("is_originally_voice", isOriginal);
			} else {
				intent.putExtra("is_originally_voice", false);
			}
			intent.putExtra("story_type", storyType);
			intent.putExtra("is_auto_page", autoPager.isChecked());
			startActivity(intent);
			// Finishing removes the cover, so backing out of playback skips it.
			finish();
			break;
		case R.id.start_recording: // 切换到录音界面
			Intent recorderIntent = new Intent(this, StoryRecorderActivity.class);
			recorderIntent.putExtra("story_type", storyType);
			recorderIntent.putExtra("story_path", storyPath);
			// The baby flag is forwarded only to the recording screen.
			recorderIntent.putExtra("is_baby_story", isBabyStory);
			startActivity(recorderIntent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch-down anywhere no child view handles starts playback with the same extras as the
		// start button. The two blocks must be changed together.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Intent intent = new Intent(this, StoryPlayActivity.class);
			intent.putExtra("story_path", storyPath);
			if (Config.RECORDER_STORY == storyType) {
				intent.putExtra("is_originally_voice", isOriginal);
			} else {
				intent.putExtra("is_originally_voice", false);
			}
			intent.putExtra("story_type", storyType);
			intent.putExtra("is_auto_page", autoPager.isChecked());
			startActivity(intent);
			finish();
		}
		return super.onTouchEvent(event);
	}
}
