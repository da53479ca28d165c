/*
 * Holds the app's shared constants: the local story folder, the remote story base URL, story file
 * names that begin with a slash so they can follow a folder path, four numeric story-kind codes,
 * the preferences name and two web API endpoints.
 */
package com.dorronex.story.utils;

//配置文件
public class Config {
    //本地故事书路径
    public static final String FILE_PATH = "/sdcard/Dorronex/story";
    //普通故事路径
    public static final String HTTP_FILE_PATH = "http://203.0.113.13/storyfile/";
    //故事封面路径
    public static final String STORY_COVER_NAME = "/cover.png";
    
    //故事背景路径
    public static final String STORY_BGIMG_NAME = "/bgimg.png";
    
    //故事文本路径
    public static final String STORY_TEXT_NAME = "/text.txt";
    
    //故事文内容本路径
    public static final String STORY_CONTENT_NAME = "/content.png";
    
    //故事音频路径
    public static final String STORY_AUDIO_NAME = "/audio.mp3";
    
    //录音故事音频路径
    public static final String STORY_RECORDER_AUDIO_NAME = "/recorder.mp3";
    
    /**
     * Four distinct integer codes, 1 to 4, one for each story kind named below.
     */
    public static final int LOCAL_STORY = 1;
    
    public static final int HTTP_STORY = 2;
    
    public static final int RECORDER_STORY = 3;
    
    public static final int LOAD_HTTP_STORY = 4;
	
	/**
	 * Name of the shared preferences store.
	 */
	public static final String PREFERENCES_NAME = "DorronexStory";
	
	//获取网络故事URL
	public static final String NETWORK_STORY_PATH = 
		"http://www.storyhub.example/phoneapi/phone_story.php";
	
	
	//获取最新版本号URL
	public static final String REQUEST_VERSION = 
		"http://www.storyhub.example/phoneapi/version.php?appid=3&v=";
	
}
