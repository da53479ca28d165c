/*
 * Records the microphone to an AMR file with MediaRecorder and plays a file back with MediaPlayer,
 * holding at most one of the two at a time because each start method calls stop before creating
 * its object. stop releases whichever exists and returns state to idle, and playback that reaches
 * its end gets there through onCompletion. sampleStart is set only once a start succeeds and
 * progress measures from it, while sampleLength is set when a recording stops or when playback
 * starts.
 */
package com.dorronex.story.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

/**
 * 录音机：用 MediaRecorder 录制话筒声音，用 MediaPlayer 播放录音
 * state()：0空闲，1录音中，2播放中
 */
public class Recorder implements MediaPlayer.OnCompletionListener {
	private static final String TAG = "Recorder";

	private static final int IDLE_STATE = 0;
	private static final int RECORDING_STATE = 1;
	private static final int PLAYING_STATE = 2;

	private int state = IDLE_STATE;
	private long sampleStart = 0;  //录音或播放开始的时刻
	/**
	 * Whole seconds, truncated: a 2.9 s recording gives 2. stop leaves it unchanged when only a
	 * player was running.
	 */
	private int sampleLength = 0;  //录音的秒数

	private MediaRecorder mediaRecorder = null;
	private MediaPlayer mediaPlayer = null;

	public int state() {
		return state;
	}

	/**
	 * @return 录音或播放开始以来的秒数
	 */
	public int progress() {
		if (state == RECORDING_STATE || state == PLAYING_STATE) {
			return (int) ((SystemClock.elapsedRealtime() - sampleStart) / 1000);
		}
		return 0;
	}

	/**
	 * @return 录音的秒数
	 */
	public int sampleLength() {
		return sampleLength;
	}

	/**
	 * 把话筒的声音录制到 path 文件（AMR格式）
	 */
	public void startRecording(Context context, String path) {
		stop();
		mediaRecorder = new MediaRecorder();
		// MediaRecorder needs this order: audio source, output format, encoder and output file,
		// all before prepare.
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mediaRecorder.setOutputFile(path);
		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			// 话筒被占用或文件无法写入
			Log.e(TAG, "start recording failed : " + path, e);
			// state is already idle from the earlier stop, so a failed start leaves no recorder
			// behind for a later stop to touch.
			mediaRecorder.release();
			mediaRecorder = null;
			return;
		}
		sampleStart = SystemClock.elapsedRealtime();
		state = RECORDING_STATE;
	}

	/**
	 * 播放 path 录音文件，播放完毕回到空闲状态
	 */
	public void startPlayback(String path) {
		stop();
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			Log.e(TAG, "start playback failed : " + path, e);
			mediaPlayer.release();
			mediaPlayer = null;
			return;
		}
		// getDuration is in milliseconds, so a 5,000 ms file gives 5.
		sampleLength = mediaPlayer.getDuration() / 1000;
		sampleStart = SystemClock.elapsedRealtime();
		state = PLAYING_STATE;
	}

	/**
	 * 停止录音或播放
	 */
	public void stop() {
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				// 刚开始就停止时没有录到声音
				Log.e(TAG, "stop recording failed", e);
			}
			mediaRecorder.release();
			mediaRecorder = null;
			sampleLength = (int) ((SystemClock.elapsedRealtime() - sampleStart) / 1000);
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		state = IDLE_STATE;
	}

	public void onCompletion(MediaPlayer mp) {
		stop();
	}
}
