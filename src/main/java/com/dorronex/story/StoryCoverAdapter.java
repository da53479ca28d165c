/*
 * Supplies one ImageView per StoryInfo item to an adapter-backed view, drawing each story's cover.
 * getView builds a cover from the shared focused-book background, the story's cover bitmap and a
 * type badge, then adds a reflection through BitmapUtil. A story flagged as downloading or
 * updating gets a looping three-frame animation instead, with each frame built on a different
 * downloader background and enlarged by big. The list given to the constructor is held by
 * reference, so callers change it and then call notifyDataSetChanged.
 */
package com.dorronex.story;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorronex.story.utils.BitmapUtil;
import com.dorronex.story.utils.Config;

import java.util.List;

public class StoryCoverAdapter extends BaseAdapter { 
	
	private List<StoryInfo> storys;
	private Context context;
	/**
	 * Decoded once in the constructor and reused for every static cover; the animated branch
	 * decodes its own copies instead.
	 */
	private Bitmap bg;
	private Resources res;
	
	public StoryCoverAdapter(Context c,List<StoryInfo> storys) {
		bg = BitmapFactory.decodeResource(c.getResources(), R.drawable.book_focused_bg);
		this.context=c;
		this.storys=storys;
		this.res=c.getResources();
	}

	public int getCount() {
		return storys.size();
	}

	public Object getItem(int position) {
		return storys.get(position);
	}

	/**
	 * Ids follow position, so an item's id shifts when items are inserted or removed before it.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img;
		// Only newly created views get the 50-pixel top padding and fixed bounds; recycled views
		// keep the settings they were created with.
		if (convertView == null) {
			img = new ImageView(context);
			img.setAdjustViewBounds(false);
			img.setPadding(0, 50, 0, 0);
		} else {
			img = (ImageView) convertView;
		}
		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		// Taking the position modulo the list size maps it back into the list: position 7 with 5
		// stories shows story 2.
		StoryInfo story = storys.get(position % storys.size());
		// Items with no cover get no image, and a recycled view is cleared of what it showed
		// before.
		if (story.getCover() != null) {
			// badge for the story type: 1 downloaded, 2 online, 3 recorded, 4 http story
			Bitmap stateIcon = null;
			if (story.getStoryType() == Config.LOCAL_STORY) {
				stateIcon = BitmapFactory.decodeResource(res, R.drawable.state_downloader);
			} else if (story.getStoryType() == Config.HTTP_STORY) {
				stateIcon = BitmapFactory.decodeResource(res, R.drawable.state_online);
			} else if (story.getStoryType() == Config.RECORDER_STORY) {
				stateIcon = BitmapFactory.decodeResource(res, R.drawable.state_recorder);
			} else if (story.getStoryType() == Config.LOAD_HTTP_STORY) {
				stateIcon = BitmapFactory.decodeResource(res, R.drawable.state_load_http_story);
			}
			// A story that is neither downloading nor updating gets one static bitmap, made of
			// background, cover and badge and then reflected; stateIcon stays null for any type
			// not matched above.
			if (!story.isDown() && !story.isUpdateNewStory()) {
				img.setImageBitmap(BitmapUtil.createReflectedImage(BitmapUtil.createBook(bg, story.getCover(), stateIcon)));
			} else {
				
				// The three covers differ only in their downloader background, and they become the
				// animation frames in this order.
				Bitmap cover1=BitmapUtil.createDownloadBook(story.getCover(), BitmapFactory.decodeResource(res, R.drawable.downloader_bg_1));
				Bitmap cover2=BitmapUtil.createDownloadBook(story.getCover(), BitmapFactory.decodeResource(res, R.drawable.downloader_bg_2));
				Bitmap cover3=BitmapUtil.createDownloadBook(story.getCover(), BitmapFactory.decodeResource(res, R.drawable.downloader_bg_3));
				
				Bitmap document1=BitmapUtil.createBook(BitmapFactory.decodeResource(res, R.drawable.book_focused_bg), cover1, stateIcon);
				// Each intermediate cover is recycled as soon as createBook has used it, so it
				// must not be read again.
				cover1.recycle();
				Bitmap document2=BitmapUtil.createBook(BitmapFactory.decodeResource(res, R.drawable.book_focused_bg), cover2, stateIcon);
				cover2.recycle();
				Bitmap document3=BitmapUtil.createBook(BitmapFactory.decodeResource(res, R.drawable.book_focused_bg), cover3, stateIcon);
				cover3.recycle();
				
				System.gc();
				
				AnimationDrawable ani = new AnimationDrawable();  
				ani.setOneShot(false); 
				// Each frame is reflected, enlarged by big and shown for 200 ms; with
				// setOneShot(false) the three frames loop, one cycle every 600 ms.
				ani.addFrame(new BitmapDrawable(big(BitmapUtil.createReflectedImage(document1))), 200);
				document1.recycle();
				ani.addFrame(new BitmapDrawable(big(BitmapUtil.createReflectedImage(document2))), 200);
				document2.recycle();
				ani.addFrame(new BitmapDrawable(big(BitmapUtil.createReflectedImage(document3))), 200);
				document3.recycle();
				System.gc();
				img.setImageDrawable(ani);
				ani.start();	
						
			}
		} else {
			img.setImageDrawable(null);
		}
		return img;
	}
	
	/**
	 * Returns a new bitmap scaled by 1.5 on both axes with filtering, so 100x140 becomes 150x210;
	 * the input bitmap is not recycled.
	 */
	private Bitmap big(Bitmap bitmap){  
        Matrix matrix = new Matrix();  
        matrix.postScale(1.5f,1.5f); //长和宽放大缩小的比例  
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);  
        return resizeBmp;  
    }

}
