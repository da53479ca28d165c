/*
 * Holds the data for one story: its id, cover bitmaps, type, directory and archive paths, name and
 * two flags. StoryCoverAdapter reads the cover, the type and both flags to choose between a static
 * cover and a looping download animation. Each field has a plain getter and setter with no checks.
 */
package com.dorronex.story;

import android.graphics.Bitmap;

public class StoryInfo {

	private int storyId;
	private Bitmap cover;
	private Bitmap downCover;
	/**
	 * Compared with the Config story-type constants to pick the badge drawn on the cover.
	 */
	private int storyType;
	private String storyPath;
	private String zippath;
	/**
	 * When this or isUpdateNewStory is true, the adapter shows the animated cover.
	 */
	private boolean isDown;
	private String storyName;
	private boolean isUpdateNewStory;
	
	public int getStoryId() {
		return storyId;
	}
	public void setStoryId(int storyId) {
		this.storyId = storyId;
	}
	public Bitmap getCover() {
		return cover;
	}
	public void setCover(Bitmap cover) {
		this.cover = cover;
	}
	public int getStoryType() {
		return storyType;
	}
	public void setStoryType(int storyType) {
		this.storyType = storyType;
	}
	public String getZippath() {
		return zippath;
	}
	public void setZippath(String zippath) {
		this.zippath = zippath;
	}
	public String getStoryPath() {
		return storyPath;
	}
	public void setStoryPath(String storyPath) {
		this.storyPath = storyPath;
	}
	public boolean isDown() {
		return isDown;
	}
	public void setDown(boolean isDown) {
		this.isDown = isDown;
	}
	public Bitmap getDownCover() {
		return downCover;
	}
	public void setDownCover(Bitmap downCover) {
		this.downCover = downCover;
	}
	public String getStoryName() {
		return storyName;
	}
	public void setStoryName(String storyName) {
		this.storyName = storyName;
	}
	
	public boolean isUpdateNewStory() {
		return isUpdateNewStory;
	}
	public void setUpdateNewStory(boolean isUpdateNewStory) {
		this.isUpdateNewStory = isUpdateNewStory;
	}
	/**
	 * isUpdateNewStory is not included in the string.
	 */
	@Override
	public String toString() {
		return "StoryInfo [storyId=" + storyId + ", cover=" + cover
				+ ", downCover=" + downCover + ", storyType=" + storyType
				+ ", storyPath=" + storyPath + ", zippath=" + zippath
				+ ", isDown=" + isDown + ", storyName=" + storyName + "]";
	}
}
