/*
 * Shows a story one page at a time and lets the user record and play back a voice track for each
 * page. onCreate reads the story folder from the intent and counts its subfolders as pages.
 * pageTurning then loads page N's text, background image and any saved recording from the
 * subfolder named N. Record and play taps go through recorderOrStop and palyOrStop, which drive
 * the shared Recorder. After each change updateUi redraws the icons from recorder.state(), and
 * updateTimerView reposts itself every second while recording or playing. Going back a page, the
 * back button and onPause stop the recorder. Going forward while recording restarts recording on
 * the new page.
 */
package com.dorronex.story;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorronex.story.media.Recorder;
import com.dorronex.story.media.RemainingTimeCalculator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 故事录音模块
 * 该类中有：页面加载、显示和语音的录制等
 *
 */

public class StoryRecorderActivity extends Activity implements View.OnClickListener,
		Animation.AnimationListener {

	private final static String TAG = "StoryRecorderActivity"; //Log打印信息标记 
	/**
	 * Passed to the remaining-time calculator each time a recording is started.
	 */
	private static final int BITRATE_AMR = 5900;  //设定录音比特率为5900
	private Recorder recorder;                    //录音机，state()：0空闲，1录音中，2播放中
	private RemainingTimeCalculator mRemainingTimeCalculator;
	
	private RelativeLayout storyRecorderLayout;  //故事录制布局
	private RelativeLayout timeLayout;  		 //故事显示时间布局
	private ImageView previousPageBtn;			 //上一页按钮
	private ImageView nextPageBtn;				 //下一页按钮
	private TextView storyText;					 //故事文本显示
	private TextView pageCountText;				 //页数显示
	private ImageView backBtn;					 //返回键
	private ImageView recorderOrStopImg;		 //录音或停止图标
	private ImageView playOrStopImg;			 //播放或停止图标
	private TextView timerView;					 //录音时长显示
	
	private String storyPath;					 //故事文件路径
	private String storyTextPath;				 //故事文本路径
	private String storyBgimgPath;				 //故事背景图片路径
	private String storyAudioPath;				 //故事录音时的音频文件路径
	private String storyRecorderPath;            //故事录音存放路径
	/**
	 * Page numbers start at 1 and double as folder names, so page 3 reads storyPath/3/text.txt and
	 * storyPath/3/recorder.mp3.
	 */
	private int currentPage = 1;				 //初始化当前页为第一页
	/**
	 * Stays 0 when the story folder has no subfolders; pageTurning then shows nothing.
	 */
	private int storyTotalPage;					 //当前故事总共多少页面

	private AlphaAnimation alpha1, alpha2;		 //录音图标的Alpha透明动画效果
	/**
	 * Kept so the previous page's bitmap can be recycled before the next one is decoded.
	 */
	private Bitmap tempBitmap = null;			 //用来装载故事录音页面的背景图片
	
	/**
	 * Created on the UI thread, so mUpdateTimer also runs there and may touch views.
	 */
	final Handler mHandler = new Handler();      //处理录音时长的显示
	/**
	 * 处理录制时间显示的任务
	 */
	Runnable mUpdateTimer = new Runnable() {
		public void run() {
			updateTimerView();
		}
	};

	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.story_recorder);
		
		storyPath = getIntent().getStringExtra("story_path");   //得到需要进行故事录音的文件路径
		
		initResourceRefs();               //找到当前页面布局中的元素
		// Must run before pageTurning, which compares currentPage with this count.
		getStoryTotalPage(storyPath);     //得到当前故事一共有多少页
		pageTurning();                    //进行页面的翻动操作
	}

	/**
	 * 初始化资源。得到该页面所需要用到的布局和控件等
	 */
	private void initResourceRefs() {
		recorder = new Recorder();
		mRemainingTimeCalculator = new RemainingTimeCalculator();
		
		storyRecorderLayout = (RelativeLayout)findViewById(R.id.story_recorder_layout);
		timeLayout = (RelativeLayout)findViewById(R.id.time_layout);
		previousPageBtn = (ImageView)findViewById(R.id.previous_page_btn);
		nextPageBtn = (ImageView)findViewById(R.id.next_page_btn);
		storyText = (TextView)findViewById(R.id.story_text);
		pageCountText = (TextView)findViewById(R.id.page_count_text);
		backBtn = (ImageView)findViewById(R.id.back_btn);
		recorderOrStopImg = (ImageView)findViewById(R.id.recorder_or_stop_img);
		playOrStopImg = (ImageView)findViewById(R.id.play_or_stop_img);
		timerView = (TextView)findViewById(R.id.recorder_or_play_time);
		
		backBtn.setOnClickListener(this);
		previousPageBtn.setOnClickListener(this);
		nextPageBtn.setOnClickListener(this);
		recorderOrStopImg.setOnClickListener(this);
		playOrStopImg.setOnClickListener(this);
	}
	
	/**
	 * 得到某个故事文件夹下面一共含有多少个文件夹
	 * @param storyPath 当前故事文件夹所在路径
	 */
	private void getStoryTotalPage(String storyPath) {
		File file = new File(storyPath);
		File[] files = file.listFiles();
		// Only directories count as pages; plain files in the story folder are skipped.
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				storyTotalPage++;
			}
		}
		Log.d(TAG, "story total page : " + storyTotalPage);
	}
	
	/**
	 * 根据当前页数跳转到对应的页面
	 */
	private void pageTurning() {
		// With storyTotalPage 0 this is false for page 1, so no paths are set and
		// storyRecorderPath stays null.
		if (currentPage <= storyTotalPage) {
			storyTextPath = storyPath + "/" + currentPage + "/text.txt";
			storyBgimgPath = storyPath + "/" + currentPage + "/bgimg.png";
			storyAudioPath = storyPath + "/" + currentPage + "/audio.mp3";
			storyRecorderPath = storyPath + "/" + currentPage + "/recorder.mp3";
			Log.d(TAG, "story paly text path : " + storyTextPath);		
			Log.d(TAG, "story paly bgimg path : " + storyBgimgPath);		
			Log.d(TAG, "story paly audio path : " + storyAudioPath);	
			Log.d(TAG, "story paly recorder path : " + storyRecorderPath);
			
			// The background is detached before the old bitmap is recycled, so the layout never
			// draws a recycled bitmap.
			storyRecorderLayout.setBackgroundDrawable(null);
			if (tempBitmap != null) {
				tempBitmap.recycle();
				tempBitmap = null;
				System.gc();
			}
			tempBitmap = BitmapFactory.decodeFile(storyBgimgPath);
			storyRecorderLayout.setBackgroundDrawable(new BitmapDrawable(tempBitmap));
			
			storyRecorderLayout.setBackgroundDrawable(new BitmapDrawable(tempBitmap));

			// Shows, for example, "2/5" on the second of five pages.
			pageCountText.setText(currentPage + "/" + storyTotalPage);
			storyText.setText("");
			storyText.setText(loadText(storyTextPath));
			
			// Page 1 hides "previous" and the last page hides "next"; a one-page story hides both.
			if (currentPage == 1) {
				previousPageBtn.setVisibility(View.INVISIBLE);
			} else if (currentPage > 1) {
				previousPageBtn.setVisibility(View.VISIBLE);
			}
			if (currentPage == storyTotalPage) {
				nextPageBtn.setVisibility(View.INVISIBLE);
			} else {
				nextPageBtn.setVisibility(View.VISIBLE);
			}
			
			/*
			 * 初始化录音时间
			 */
			File file = new File(storyRecorderPath);
			// This player only reads the saved recording's length and is released right after.
			// getDuration() is in milliseconds, so 12500 ms shows as "12秒".
			MediaPlayer mPlayer = null;
			// The timer text is filled in only for an existing recording; otherwise updateUi hides
			// the timer.
			if (file.exists()) {
				mPlayer = new MediaPlayer();
				try {
					mPlayer.setDataSource(storyRecorderPath);
					mPlayer.prepare();
					timerView.setText(mPlayer.getDuration() / 1000 + "秒");
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mPlayer.release();
			}
			// The idle icons depend on whether this page already has a recording.
			updateUi();
		}
	}
	
	/**
	 * 加载文件缓存中的故事文件
	 * @param filePath 文件地址
	 * @return 故事文本内容
	 */
	private String loadText(String filePath) {  
        // Reads the file line by line as UTF-8 and joins the lines with "\n". If the file cannot
        // be opened or read, whatever was read so far is returned, which is an empty string for a
        // missing file.
        StringBuffer sb = new StringBuffer();  
        try {  
            InputStreamReader input = new InputStreamReader(new FileInputStream(new File(filePath)), "UTF-8");  
            BufferedReader reader = new BufferedReader(input);
  
            String str;  
            while ((str = reader.readLine()) != null) {  
                sb.append(str);
                sb.append("\n");
            }
            reader.close();
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }
  
        String storyText = sb.toString();
        // readLine drops line ends, so a file "a", "b" builds "a\nb\n"; removing the final newline
        // gives "a\nb".
        if (storyText.endsWith("\n")) {
        	storyText = storyText.substring(0, storyText.length() - 1);
        }
        return storyText;  
    }
	
	/**
	 * 进行录音或停止录音
	 */
	private void recorderOrStop() {
		// From idle, recording starts only if external storage is mounted and the calculator
		// reports free space. Otherwise nothing starts and updateUi redraws the idle state. Any
		// other state is stopped.
		if (recorder.state() == 0) {
			mRemainingTimeCalculator.reset();
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				
				if (mRemainingTimeCalculator.diskSpaceAvailable()) {
					// Pauses background music before the microphone is used.
					stopAudioPlayback();
					mRemainingTimeCalculator.setBitRate(BITRATE_AMR);
					// Records into the current page's recorder.mp3 path, so each page keeps its
					// own track.
					recorder.startRecording(this, storyRecorderPath);
					// Starts the once-a-second timer chain.
					updateTimerView();
				}
			}			
		} else {
			recorder.stop();
		}
		updateUi();
	}
	
	/**
	 * stop playback of audio background when recording or playback recording
	 */
	private void stopAudioPlayback() {
		// Sent as a broadcast with a "pause" command; no reply is awaited.
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		sendBroadcast(i);
	}
	
	/**
	 * 进行播放录音文件和停止播放
	 */
	private void palyOrStop() {
		// Playing stops. Otherwise playback starts; updateUi disables the play icon while
		// recording, so this branch is reached from idle.
		if (recorder.state() == 2) {
			recorder.stop();
		} else {
			recorder.startPlayback(storyRecorderPath);
			updateTimerView();
		}
		updateUi();
	}
	
	/**
	 * 录音与播放录音时候的页面图标和按钮的更新
	 */
	private void updateUi() {
		if (recorder.state() == 0) {
			playOrStopImg.clearAnimation();
			// A story with no page has no recording path, and so no recording.
			if (storyRecorderPath != null && new File(storyRecorderPath).exists()) {
				timeLayout.setBackgroundResource(R.drawable.recorder_time_bg);
				recorderOrStopImg.setImageResource(R.drawable.resume_recorder_story);
				recorderOrStopImg.setImageResource(R.drawable.resume_recorder_story);
				playOrStopImg.setImageResource(R.drawable.start_play_recording);  //显示开始播放录音图标
				playOrStopImg.setVisibility(View.VISIBLE);
				timerView.setVisibility(View.VISIBLE);
				playOrStopImg.setEnabled(true);
				playOrStopImg.setFocusable(true);
			} else {
				recorderOrStopImg.setImageResource(R.drawable.start_recorder_story);
				timeLayout.setBackgroundResource(R.drawable.current_not_recorder);
				playOrStopImg.setVisibility(View.INVISIBLE);
				timerView.setVisibility(View.INVISIBLE);
			}
		} else if (recorder.state() == 1) {
			timeLayout.setBackgroundResource(R.drawable.recorder_time_bg);
			playOrStopImg.setVisibility(View.VISIBLE);
			playOrStopImg.setImageResource(R.drawable.recording_state);
			timerView.setVisibility(View.VISIBLE);
			
			recorderOrStopImg.setImageResource(R.drawable.stop_recorder_story);
			
			// A fresh pair is built each time recording starts. onAnimationEnd swaps them, so the
			// icon pulses between half and full opacity every 500 ms.
			alpha1 = new AlphaAnimation(0.5f, 1.0f);
			alpha2 = new AlphaAnimation(1.0f, 0.5f);
			alpha1.setDuration(500);
			alpha2.setDuration(500);
			alpha1.setAnimationListener(this);
			alpha2.setAnimationListener(this);
			
			playOrStopImg.startAnimation(alpha1);
			
			// Disabled while recording, so a tap cannot start playback.
			playOrStopImg.setEnabled(false);
			playOrStopImg.setFocusable(false);
		} else if (recorder.state() == 2) {
			// Only the play icon changes; the other views keep their idle look.
			playOrStopImg.setImageResource(R.drawable.stop_play_recording);  //正在播放录音时显示图标为停止播放录音
		}
	}
	
	/**
	 * 设置录音时间与播放时长的计时器
	 */
	private void updateTimerView() {
		// While recording or playing, the current progress is shown; when idle, the length of the
		// last sample is shown.
		int state = recorder.state();
		boolean ongoing = state == 1 || state == 2;
		long time = ongoing ? recorder.progress() : recorder.sampleLength();
		//检测录音或者播放时间是否大于最长时间，是则停止，否则显示时间
		if (time > 180) {  
			recorder.stop();
			Toast.makeText(this, "录制最大长度，自动结束！", Toast.LENGTH_SHORT).show();
			updateUi();
		} else {
			String timeStr = time + "秒";
			timerView.setText(timeStr);

			// Each call schedules one more run 1000 ms later, so the chain ends by itself once the
			// recorder is idle.
			if (ongoing)
				mHandler.postDelayed(mUpdateTimer, 1000);
		}
	}
	
	/**
	 * 上一页按钮单击事件处理
	 */
	private void previousPage() {
		// Stops any recording or playback even on page 1, where the page does not change.
		recorder.stop();
		updateUi();
		if (currentPage > 1) {
			currentPage--;
			pageTurning();
		}
	}
	
	/**
	 * 下一页按钮单击事件处理
	 */
	private void nextPage() {
		// On the last page nothing happens, and a running recording is left as it is.
		if (currentPage < storyTotalPage) {
			currentPage++;
			// The page is turned first, so storyRecorderPath already names the new page when
			// recording restarts.
			pageTurning();
			// Recording is stopped and started again so that the new page gets its own file; the
			// restart happens only if stop left the recorder idle.
			if (recorder.state() == 1) {
				recorder.stop();
				if (recorder.state() == 0) {
					recorderOrStop();
				}
			}
			updateUi();
		}
	}

	/**
	 * 单击事件的触发监听
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recorder_or_stop_img:
			recorderOrStop();
			break;
			
		case R.id.play_or_stop_img:
			palyOrStop();
			break;
			
	    //如果是在录音时点击返回键，则需要进行提示选择是否退出录音
		case R.id.back_btn:
			// While recording, leaving needs confirmation; otherwise the recorder is stopped and
			// the activity ends.
			if (recorder.state() == 1) {
				ExitRecording exitRecording = new ExitRecording(this, R.style.exit_recording);
				exitRecording.show();
			} else {
				recorder.stop();
				finish();
			}
			break;
			
		case R.id.previous_page_btn:
			previousPage();
			break;
			
		case R.id.next_page_btn:
			nextPage();
			break;
		}
		
	}
	
	/**
	 * Other keys, and Back when not recording, go to the default handler, which finishes the
	 * activity on Back.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While recording the dialog is shown and the key is consumed, so the dialog decides
			// whether the activity finishes.
			if (recorder.state() == 1) {
				ExitRecording exitRecording = new ExitRecording(this, R.style.exit_recording);
				exitRecording.show();
				return true;
			} 
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 进入后台不在属于显示当前界面，需要停止录音
	 */
	protected void onPause() {
		// Leaving the screen stops any recording or playback and ends the activity, so nothing
		// keeps running in the background.
		super.onPause();
		recorder.stop();
		finish();
	}

	public void onAnimationStart(Animation animation) {
		
	}

	/**
	 * Each fade starts the other when it ends, which keeps the recording icon pulsing until
	 * clearAnimation in updateUi.
	 */
	public void onAnimationEnd(Animation animation) {
		if (animation.hashCode() == alpha1.hashCode()) {
			playOrStopImg.startAnimation(alpha2);
		} else {
			playOrStopImg.startAnimation(alpha1);
		}
	}

	public void onAnimationRepeat(Animation animation) {
		
	}
	
	/**
	 * 退出录音对话框
	 */
	class ExitRecording extends AlertDialog implements
			android.view.View.OnClickListener {
		private ImageView continueRecording;
		private ImageView exitRecording;

		protected ExitRecording(Context context, int theme) {
			super(context, theme);
		}

		/**
		 * Builds the dialog's view from its layout the first time the dialog is shown.
		 */
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.exit_recording_dialog);
			continueRecording = (ImageView) findViewById(R.id.continue_recording);
			exitRecording = (ImageView) findViewById(R.id.exit_recording);
			continueRecording.setOnClickListener(this);
			exitRecording.setOnClickListener(this);
		}

		public void onClick(View v) {
			// Continue only closes the dialog, so recording goes on. Exit also finishes the outer
			// activity, whose onPause then stops the recorder.
			if (v == continueRecording) {
				this.dismiss();
			} else {
				this.dismiss();
				finish();
			}
		}
	}

}
