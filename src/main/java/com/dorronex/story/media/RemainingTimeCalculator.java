/*
 * Tells whether external storage, less one block, still has room for one second of recording at
 * the bit rate given to setBitRate; reset puts that rate back to zero.
 */
package com.dorronex.story.media;

import android.os.Environment;
import android.os.StatFs;

/**
 * 录音前检查外部存储的剩余空间
 */
public class RemainingTimeCalculator {

	private int bitRate;  //录音比特率（每秒位数）

	/**
	 * 新的录音开始前清除上次的比特率
	 */
	public void reset() {
		bitRate = 0;
	}

	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}

	/**
	 * @return 外部存储除保留的一块外，是否还够录一秒
	 */
	public boolean diskSpaceAvailable() {
		StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		long blockSize = fs.getBlockSize();
		return fs.getAvailableBlocks() * blockSize > blockSize + bitRate / 8;
	}
}
