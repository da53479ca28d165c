/*
 * Plays a picture-book story page by page from a folder whose numbered subfolders each hold
 * text.txt, bgimg.png, audio.mp3 and optionally recorder.mp3. onCreate counts the subfolders,
 * starts at page 1 and calls readStory, which loads the page's background and text and hands off
 * to startPlayMedia. When isAutoPage is set, each track's completion calls nextPage, so pages
 * advance on their own until the count is passed and a closing dialog with forparent.txt appears.
 * Buttons, flings and taps on the left or right third of the screen all lead to previousPage and
 * nextPage, which stop the current player before changing currentPage. A broadcast receiver pauses
 * audio while the phone rings and resumes it when the call state returns to idle, using the shared
 * isPlay and mediaPlayer fields, while isGone tracks the slide-out state of the text panel.
 */
package com.dorronex.story;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorronex.story.utils.Config;
import com.dorronex.story.widget.MessageDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 播放故事页功能实现
 */
public class StoryPlayActivity extends Activity implements View.OnClickListener, GestureDetector.OnGestureListener,
        View.OnTouchListener {
    private static final String TAG = "StoryPlayActivity";

    /**
     * The three play states pick the audio source in startPlayMedia: AUTO chooses between the
     * recording and the original by isOriginallyVoice and whether recorder.mp3 exists, RECORDER
     * always uses recorder.mp3, and ORIGINALLY always uses audio.mp3.
     */
    private static final int PLAY_STATE_AUTO = 0;

    private static final int PLAY_STATE_RECORDER = 1;

    private static final int PLAY_STATE_ORIGINALLY = 2;

    /**
     * readStory resets it to PLAY_STATE_AUTO for every page before playback starts.
     */
    private int autoState = PLAY_STATE_AUTO; // 播放模式

    private MessageDialog dialog;

    private RelativeLayout storyPlayLayout;

    private TextView storyText;

    /* 控制播放进度 */
    private MediaPlayer mediaPlayer;

    /**
     * True while a player has been started, and also after pauseMedia, so that startPlayMedia
     * resumes the existing player instead of creating one; stopMedia clears it.
     */
    private boolean isPlay = false;

    /**
     * Page number, 1-based once onCreate has run; a value of storyTotalPage + 1 means the story
     * has ended and readStory shows the closing dialog instead of a page.
     */
    private int currentPage = 0;

    private ImageView backBtn;

    private ImageView previousPageBtn;

    private ImageView nextPageBtn;

    /**
     * Number of subdirectories in storyPath, counted once in onCreate.
     */
    private int storyTotalPage; // 故事总页数

    private TextView currentPageText;

    private String storyPath;

    /**
     * When true, the completion listener set in startPlayMedia turns to the next page as each
     * page's audio ends; the intent extra defaults to true.
     */
    private boolean isAutoPage;

    /**
     * Passed back unchanged to StoryCoverActivity when leaving through the first page or the back
     * key.
     */
    private int storyType;

    private PhoneStatReceiver phone; // 电话事件广播接收

    /**
     * Background bitmap of the current page; readStory recycles it before decoding the next one,
     * so only one page image is held at a time.
     */
    private Bitmap tempBitmap;

    private String storyTextPath;

    private String storyBgimgPath;

    private String storyAudioPath;

    private String storyRecorderPath;

    // 故事文字显示、隐藏
    private GestureDetector detector;

    private RelativeLayout storyTextLayout;

    private ImageView hideStoryBtn;

    // 用于显示故事文字消失
    private Animation pushUpIn = null;

    private Animation pushUpOut = null;

    /**
     * True while the text panel has been slid out; the tap handlers and onFling read it to decide
     * whether to show the panel again.
     */
    private boolean isGone = false;

    /**
     * resumeRead and backStoryList live inside the end-of-story dialog and are bound each time
     * that dialog is shown.
     */
    private ImageView resumeRead;

    private ImageView backStoryList;

    /**
     * When true, startPlayMedia plays audio.mp3 in the auto state even if a recorder.mp3 exists.
     */
    private boolean isOriginallyVoice; // 是否使用原声

    /**
     * onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the stock music player to pause before this activity starts its own audio.
        stopAudioPlayback();
        setContentView(R.layout.story_play);

        Intent intent = getIntent();
        storyPath = intent.getStringExtra("story_path");
        isAutoPage = intent.getBooleanExtra("is_auto_page", true);
        storyType = intent.getIntExtra("story_type", Config.LOCAL_STORY);
        isOriginallyVoice = intent.getBooleanExtra("is_originally_voice", false);
        Log.d(TAG, "story cover onCreate" + " storyPath : " + storyPath + ", is auto page : " + isAutoPage);

        // 电话监听
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        phone = new PhoneStatReceiver();
        // The receiver is registered here and unregistered in onDestroy; while registered it can
        // pause and resume mediaPlayer.
        this.registerReceiver(phone, filter);

        // init
        initResourceRefs();

        // 故事本共多少页
        getStoryTotalPage(storyPath);

        // 默认播放第一页
        currentPage++;
        // currentPage has just gone from 0 to 1, so this shows and plays the first page.
        readStory();
    }

    /**
     * 通知系统音乐播放器暂停
     */
    private void stopAudioPlayback() {
        // Sends the pause command as a plain broadcast; nothing here waits for or checks a reply.
        Intent inten = new Intent("com.android.music.musicservicecommand");
        inten.putExtra("command", "pause");
        this.sendBroadcast(inten);
    }

    /**
     * initResourceRefs
     */
    private void initResourceRefs() {
        // The detector calls back into this activity's gesture methods; onTouch feeds it every
        // touch on the story layout.
        detector = new GestureDetector(this);
        storyPlayLayout = (RelativeLayout) this.findViewById(R.id.story_play_layout);
        storyPlayLayout.setOnTouchListener(this);
        storyPlayLayout.setOnTouchListener(this);
        storyPlayLayout.setFocusable(true);
        // The layout is clickable and long-clickable so it keeps receiving the rest of a gesture
        // even though onDown returns false and the touch listener does not consume the down event.
        storyPlayLayout.setClickable(true);
        storyPlayLayout.setLongClickable(true);
        detector.setIsLongpressEnabled(true);

        backBtn = (ImageView) this.findViewById(R.id.back_btn);
        previousPageBtn = (ImageView) this.findViewById(R.id.previous_page_btn);
        nextPageBtn = (ImageView) this.findViewById(R.id.next_page_btn);
        hideStoryBtn = (ImageView) this.findViewById(R.id.hide_story_img);
        storyText = (TextView) this.findViewById(R.id.story_text);
        currentPageText = (TextView) this.findViewById(R.id.current_page_text);

        storyText.setOnClickListener(this);
        hideStoryBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        previousPageBtn.setOnClickListener(this);
        nextPageBtn.setOnClickListener(this);

        storyTextLayout = (RelativeLayout) this.findViewById(R.id.story_text_layout);

        // Both animations are loaded once and reused for every hide and show of the text panel.
        pushUpIn = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
        pushUpOut = AnimationUtils.loadAnimation(this, R.anim.push_up_out);
    }

    /**
     * 获取故事总共页数
     * 
     * @param path 故事目录
     */
    private void getStoryTotalPage(String path) {
        // Every subdirectory counts as one page whatever its name, while readStory expects them to
        // be named 1, 2, 3 and so on; plain files are not counted, so folders 1 to 5 plus
        // forparent.txt give storyTotalPage = 5.
        File file = new File(path);
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                storyTotalPage++;
            }
        }
        Log.d(TAG, "story total page : " + storyTotalPage);
    }

    /**
     * 读故事
     */
    private void readStory() {
        // Past the last page: with 5 pages, nextPage from page 5 sets currentPage to 6, and this
        // branch shows the parent note instead of a page, with no audio started.
        if (currentPage > storyTotalPage) {
            dialog = new MessageDialog(this, R.style.MessageDialog);
            // The dialog cannot be cancelled, so it closes only through the resume or bookshelf
            // buttons handled in onClick.
            dialog.setCancelable(false);
            dialog.show();
            TextView contentText = (TextView) dialog.findViewById(R.id.message_text);
            // The closing note is read from forparent.txt in the story's top folder.
            contentText.setText(loadText(storyPath + "/forparent.txt"));
            resumeRead = (ImageView) dialog.findViewById(R.id.resume_read);
            backStoryList = (ImageView) dialog.findViewById(R.id.back_story_list);
            resumeRead.setOnClickListener(this);
            backStoryList.setOnClickListener(this);
        } else {
            storyTextPath = storyPath + "/" + currentPage + "/" + "text.txt";
            storyBgimgPath = storyPath + "/" + currentPage + "/" + "bgimg.png";
            storyAudioPath = storyPath + "/" + currentPage + "/" + "audio.mp3";
            storyRecorderPath = storyPath + "/" + currentPage + "/" + "recorder.mp3";

            Log.d(TAG, "story paly text path : " + storyTextPath);
            Log.d(TAG, "story paly bgimg path : " + storyBgimgPath);
            Log.d(TAG, "story paly audio path : " + storyAudioPath);
            Log.d(TAG, "story paly recorder path : " + storyRecorderPath);

            // The background is cleared before the old bitmap is recycled so the layout never
            // holds a drawable backed by a recycled bitmap.
            storyPlayLayout.setBackgroundDrawable(null);
            if (tempBitmap != null) {
                tempBitmap.recycle();
                tempBitmap = null;
                System.gc();
            }
            // decodeFile returns null for a missing or undecodable image, which leaves the page
            // with an empty BitmapDrawable background.
            tempBitmap = BitmapFactory.decodeFile(storyBgimgPath);
            storyPlayLayout.setBackgroundDrawable(new BitmapDrawable(tempBitmap));

            // Shows, for example, "3/12" for the third of twelve pages.
            currentPageText.setText(currentPage + "/" + storyTotalPage);

            storyText.setText("");
            storyText.setText(loadText(storyTextPath));
            autoState = PLAY_STATE_AUTO; // 每页从录音开始播放
            // isPlay is false here on the first page and after stopMedia in a page change, so this
            // creates a fresh player for the new page.
            startPlayMedia();
        }
    }

    /**
     * 加载text
     */
    private String loadText(final String storyTextPath) {
        // Reads the file line by line as UTF-8, joining lines with a newline; if the file is
        // missing the exception is only printed and an empty string is returned, and a read error
        // returns whatever lines came before it.
        StringBuffer sb = new StringBuffer();
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(new File(storyTextPath)),
                    "UTF-8");
            BufferedReader input = new BufferedReader(inputStreamReader);
            String str = null;
            while ((str = input.readLine()) != null) {
                sb.append(str);
                sb.append("\n");
            }
            input.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String storyTextValue = sb.toString();
        // Each line got a trailing newline, so the last one is removed: lines "a" and "b" build
        // "a\nb\n" and return "a\nb".
        if (storyTextValue.endsWith("\n")) {
            storyTextValue = storyTextValue.substring(0, storyTextValue.length() - 1);
        }
        return storyTextValue;
    }

    /**
     * startPlayMedia
     */
    private void startPlayMedia() {
        Log.d(TAG, "story play start play media!");
        try {
            // isPlay false means there is no paused player to resume, so a new one is built and
            // prepared; true resumes the existing player from where pauseMedia left it.
            if (!isPlay) {
                mediaPlayer = new MediaPlayer(); // mediaPlayer每次都要重新创建
                mediaPlayer.reset();
                if (autoState == PLAY_STATE_AUTO) {
                    if (isOriginallyVoice) {
                        mediaPlayer.setDataSource(storyAudioPath); // 用原声
                    } else {
                        // Without the original-voice option, a recording made for this page wins
                        // when present: page 2 with storyPath/2/recorder.mp3 plays it, otherwise
                        // storyPath/2/audio.mp3.
                        File recorderFile = new File(storyRecorderPath);
                        if (recorderFile.exists()) {
                            mediaPlayer.setDataSource(storyRecorderPath);
                        } else {
                            mediaPlayer.setDataSource(storyAudioPath);
                        }
                    }
                } else if (autoState == PLAY_STATE_RECORDER) {
                    mediaPlayer.setDataSource(storyRecorderPath);
                } else if (autoState == PLAY_STATE_ORIGINALLY) {
                    mediaPlayer.setDataSource(storyAudioPath);
                }

                // prepare() is synchronous and throws IOException for a missing or unreadable
                // file. In that case the page shows but plays no audio, the player is released and
                // isPlay stays unchanged.
                mediaPlayer.prepare();
                // The listener is set before start so the end of each page's track can trigger
                // nextPage when auto paging is on; with it off, playback stops after the page and
                // waits for the user.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        if (isAutoPage) { // 如果是连续播放就自动播放下一页。
                            nextPage();
                        }
                    }
                });
                mediaPlayer.start();
            } else {
                // Resumes the player kept by pauseMedia.
                mediaPlayer.start();
            }
            isPlay = true;
        } catch (IOException e) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 停止播放
     */
    private void stopMedia() {
        isPlay = false;
        // The player is stopped if it is playing, and released and dropped in any case.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 暂停播放
     */
    private void pauseMedia() {
        // isPlay stays true after a pause so that startPlayMedia resumes this same player, for
        // example when a call ends; with no player, it builds a new one.
        isPlay = mediaPlayer != null;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * 上一页
     */
    private void previousPage() {
        // Stopping first means audio ends whether the user moves back a page or leaves for the
        // cover screen.
        stopMedia();
        // On page 1 there is no earlier page, so going back returns to StoryCoverActivity for the
        // same story and closes this one.
        if (currentPage > 1) {
            currentPage--;
            readStory();
        } else {
            Intent intent = new Intent(this, StoryCoverActivity.class);
            intent.putExtra("story_type", storyType);
            intent.putExtra("story_path", storyPath);
            intent.putExtra("is_baby_story", true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 下一页
     */
    private void nextPage() {
        // currentPage may go one past storyTotalPage, which makes readStory show the end dialog;
        // once there, further calls do nothing and the dialog's buttons take over.
        if (currentPage <= storyTotalPage) {
            stopMedia();
            currentPage++;
            readStory();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Clicks from disabled views are ignored.
        if (v.isEnabled()) {
            switch (v.getId()) {
            // Restarts this activity from page 1 of the same story, carrying over the auto-page
            // flag.
            case R.id.resume_read:
                dialog.dismiss();
                intent.setClass(this, StoryPlayActivity.class);
                intent.putExtra("story_path", storyPath);
                intent.putExtra("is_auto_page", isAutoPage);
                startActivity(intent);
                finish();
                break;
            case R.id.back_story_list:
                dialog.dismiss();
                intent.setClass(this, BookshelfActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.back_btn:
                stopMedia();
                finish();
                break;
            case R.id.previous_page_btn:
                previousPage();
                break;
            case R.id.next_page_btn:
                nextPage();
                break;
            // Tapping the text slides the panel out: the layout is made invisible right away and
            // the shared animationListener restores it when pushUpOut ends.
            case R.id.story_text:
                AnimationSet as1 = new AnimationSet(true);
                as1.addAnimation(pushUpOut);
                storyTextLayout.setAnimation(pushUpOut);

                pushUpOut.setAnimationListener(animationListener);

                storyTextLayout.setVisibility(View.INVISIBLE);
                as1.startNow();
                isGone = true;
                break;
            case R.id.hide_story_img:
                // The same button toggles: if the text was hidden, it is shown with pushUpIn;
                // otherwise it is hidden exactly as a tap on the text does.
                if (isGone) {
                    AnimationSet as2 = new AnimationSet(true);
                    as2.addAnimation(pushUpIn);
                    storyTextLayout.setAnimation(pushUpIn);
                    storyText.setVisibility(View.VISIBLE);
                    as2.startNow();
                    isGone = false;
                } else {
                    AnimationSet as3 = new AnimationSet(true);
                    as3.addAnimation(pushUpOut);
                    storyTextLayout.setAnimation(pushUpOut);

                    pushUpOut.setAnimationListener(animationListener);

                    storyTextLayout.setVisibility(View.INVISIBLE);
                    as3.startNow();
                    isGone = true;
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * 处理按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // The back key stops audio and returns to the story's cover screen with the same extras
        // previousPage passes, rather than simply closing.
        case KeyEvent.KEYCODE_BACK:
            stopMedia();
            Intent intent = new Intent(this, StoryCoverActivity.class);
            intent.putExtra("story_type", storyType);
            intent.putExtra("story_path", storyPath);
            intent.putExtra("is_baby_story", true);
            startActivity(intent);
            finish();
            break;
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 处理电话事件
     */
    class PhoneStatReceiver extends BroadcastReceiver {
        private static final String TAG = "PhoneStatReceiver";

        /**
         * Set while the phone is ringing so later states can be logged as an accepted or ended
         * incoming call; an outgoing call clears it.
         */
        boolean incomingFlag = false;

        String incoming_number = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // An outgoing call only logs the number; it does not pause playback.
            if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) { // 如果是去电
                incomingFlag = false;
                String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                Log.i(TAG, "call OUT:" + phoneNumber);
            } else { // 如果是来电
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // The call state is read from TelephonyManager rather than from the broadcast
                // extras.
                switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    incomingFlag = true;
                    incoming_number = intent.getStringExtra("incoming_number");
                    Log.i(TAG, "RINGING :" + incoming_number);
                    // Only ringing pauses playback; answering the call leaves the paused player as
                    // it is.
                    pauseMedia();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (incomingFlag) {
                        Log.i(TAG, "incoming ACCEPT :" + incoming_number);
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // Idle resumes the paused player through startPlayMedia, whether or not a call
                    // was ringing before; if nothing was paused, it builds a new player for the
                    // current page.
                    startPlayMedia(); // 电话拨打完毕
                    if (incomingFlag) {
                        Log.i(TAG, "incoming IDLE");
                    }
                    break;
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the player and unregistering the receiver here end both the audio and the call
        // handling with the activity.
        super.onDestroy();
        stopMedia();
        if (phone != null) {
            unregisterReceiver(phone);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling counts only if it travels more than 150 pixels and is faster than 200 pixels per
        // second along that axis; horizontal checks come first, so a swipe from x=500 to x=300 at
        // 400 px/s turns to the next page even if it also moves down.
        if ((e1.getX() - e2.getX() > 150) && Math.abs(velocityX) > 200) { // 左移，向下一页
            nextPage();
        } else if ((e2.getX() - e1.getX() > 150) && Math.abs(velocityX) > 200) { // 右移，向上一页
            previousPage();
        } else if ((e2.getY() - e1.getY() > 150) && Math.abs(velocityY) > 200) { // down, 隐藏intro text

            Log.d("tag~~~", ">>>------------------Fling down");
            // A downward fling hides the text panel the same way a tap on the text does.
            AnimationSet as = new AnimationSet(true);
            as.addAnimation(pushUpOut);
            storyTextLayout.setAnimation(pushUpOut);
            pushUpOut.setAnimationListener(animationListener);

            storyTextLayout.setVisibility(View.INVISIBLE);
            as.startNow();
            isGone = true;
        } else if ((e1.getY() - e2.getY() > 150) && Math.abs(velocityY) > 200) { // up--显示intro text
            // An upward fling only shows the panel if it was hidden.
            if (isGone) {
                AnimationSet alphaAnimation = new AnimationSet(true);
                alphaAnimation.addAnimation(pushUpIn);
                storyTextLayout.setAnimation(pushUpIn);
                storyText.setVisibility(View.VISIBLE);
                alphaAnimation.startNow();
                isGone = false;
            }
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.GestureDetector.OnGestureListener#onLongPress(android. view.MotionEvent)
     */
    @Override
    public void onLongPress(MotionEvent e) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.GestureDetector.OnGestureListener#onScroll(android.view .MotionEvent,
     * android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.GestureDetector.OnGestureListener#onShowPress(android.view .MotionEvent)
     */
    @Override
    public void onShowPress(MotionEvent e) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.GestureDetector.OnGestureListener#onSingleTapUp(android .view.MotionEvent)
     * 点击屏幕左侧三分之一播放上一页，点击右侧三分之一播放下一页
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // The tap is split by screen width in thirds: on a 720-pixel display, x below 240 goes
        // back a page, x above 480 goes forward, and the middle does nothing; integer division
        // rounds down, so on 1000 pixels the limits are 333 and 666.
        Display display = this.getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        if (e.getX() < screenWidth / 3) { // 点击三分之一之前是该，播放上一首
            previousPage();
        } else if (e.getX() > (screenWidth / 3) * 2) {
            nextPage(); // 点击三分之一之后的屏幕就该播放下一首
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch on the story layout goes through the gesture detector, which calls onFling
        // and onSingleTapUp above.
        return detector.onTouchEvent(event);
    }

    // 切换page故事消失或显示的动画
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation arg0) {
        }

        public void onAnimationRepeat(Animation arg0) {
        }

        // When a hide animation ends the layout is made visible again while the text view becomes
        // GONE, so the show paths only need to set storyText back to VISIBLE.
        public void onAnimationEnd(Animation arg0) {
            storyTextLayout.setVisibility(View.VISIBLE);
            storyText.setVisibility(View.GONE);
        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

}
