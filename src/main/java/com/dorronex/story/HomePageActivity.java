/*
 * Shows the home screen with three image buttons: two open BookshelfActivity with the
 * "is_baby_story" extra set to false or true, and the third shows a usage dialog. The back key
 * only finishes the activity when pressed twice in a row. isExit records the first back press, and
 * any click, other key or touch on the screen clears it again.
 */
package com.dorronex.story;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * 应用主界面
 */
public class HomePageActivity extends Activity implements View.OnClickListener {

	private ImageView useDeclare;
	private ImageView motherBookshelf;
	private ImageView babyBookshelf;

	/**
	 * Set by the first back press and cleared by any other input, so only two consecutive back
	 * presses close the screen.
	 */
	private boolean isExit = false;

	private UseDeclareDialog useDeclareDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page);
		// 初始化资源引用
		useDeclare = (ImageView) findViewById(R.id.home_page_use_declare);
		motherBookshelf = (ImageView) findViewById(R.id.home_page_mother_bookshelf);
		babyBookshelf = (ImageView) findViewById(R.id.home_page_baby_bookshlef);

		// 添加监听器
		useDeclare.setOnClickListener(this);
		motherBookshelf.setOnClickListener(this);
		babyBookshelf.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A click in between two back presses cancels the pending exit.
		isExit = false;
		// Both bookshelf buttons share this intent and differ only in the boolean extra.
		Intent intent = new Intent(this, BookshelfActivity.class);
		switch (v.getId()) {
		case R.id.home_page_use_declare:
			// A new dialog is built on every press rather than reusing the previous instance.
			useDeclareDialog = new UseDeclareDialog(this, R.style.use_declare);
			useDeclareDialog.show();
			break;
		case R.id.home_page_mother_bookshelf:
			intent.putExtra("is_baby_story", false);
			startActivity(intent);
			break;
		case R.id.home_page_baby_bookshlef:
			intent.putExtra("is_baby_story", true);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * @description 自定义使用说明对话框类
	 */
	class UseDeclareDialog extends AlertDialog {

		public UseDeclareDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Any touch on the dialog closes it, then the event still goes to the default
			// handling.
			dismiss();
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// The first back press only arms the exit and shows a toast. The second one finishes
			// the activity.
			if (!isExit) {
				isExit = true;
				Toast.makeText(this, R.string.is_exit, Toast.LENGTH_LONG).show();
			} else {
				finish();
			}
		} else {
			// Any other key disarms the pending exit.
			isExit = false;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that no child view consumes also cancels the pending exit.
		isExit = false;
		return super.onTouchEvent(event);
	}

}
