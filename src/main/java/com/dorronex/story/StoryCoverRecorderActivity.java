/*
 * Shows a story's content.png as the screen background, with a back button and a start button that
 * hand off to StoryRecorderActivity. The story path and type arrive as intent extras and are
 * passed on unchanged. Pressing start, or touching the screen where the buttons do not take the
 * touch, launches the recorder and finishes this screen.
 */
package com.dorronex.story;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class StoryCoverRecorderActivity extends Activity{

	private ImageView backBtn;
	private ImageView startRecorder;
	private RelativeLayout layout;
	private String storyPath;
	private int storyType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.story_cover_recorder);
		
		Intent intent=getIntent();
		// A missing type defaults to 0, while a missing path makes the activity call finish().
		storyType=intent.getIntExtra("story_type", 0);
		storyPath=intent.getStringExtra("story_path");
		
		if(storyPath==null){
			finish();
		}
		
		layout=(RelativeLayout)findViewById(R.id.story_cover_recorder_layout);
		backBtn=(ImageView)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		startRecorder=(ImageView)findViewById(R.id.start_recorder);
		startRecorder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				Intent i=new Intent(StoryCoverRecorderActivity.this,StoryRecorderActivity.class);
				i.putExtra("story_type", storyType);
				i.putExtra("story_path", storyPath);
				startActivity(i);
				finish();
			}
			
		});
		
		// The background is decoded from the content.png file inside the story directory.
		layout.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(storyPath + "/content.png")));
	
		
	}
	

	/**
	 * Any touch that reaches the activity starts the recorder on its down event, the same way the
	 * start button does.
	 */
	public boolean onTouchEvent(MotionEvent event){
		if(event.getAction()==MotionEvent.ACTION_DOWN){

			Intent i=new Intent(StoryCoverRecorderActivity.this,StoryRecorderActivity.class);
			i.putExtra("story_path", storyPath);
			i.putExtra("story_type", storyType);
			startActivity(i);
			finish();
		}
		return super.onTouchEvent(event);
	}
}
