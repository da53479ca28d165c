/*
 * Package-private about dialog in the about_app style that shows the about_app_dialog layout. It
 * closes through its close image or through any touch that no child view consumes.
 */
package com.dorronex.story.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dorronex.story.R;

class UseDeclareDialog extends AlertDialog {
	private ImageView closeBtn;

	public UseDeclareDialog(Context context) {
		super(context, R.style.about_app);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_app_dialog);

		closeBtn = (ImageView) findViewById(R.id.dialog_close);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Qualified with the outer class because inside the listener "this" is the
				// listener itself.
				UseDeclareDialog.this.dismiss();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dismiss();
		return super.onTouchEvent(event);
	}

}
