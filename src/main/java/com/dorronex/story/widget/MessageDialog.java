/*
 * Dialog that shows the message_dialog layout with a caller-chosen theme; it sets no listeners of
 * its own.
 */
package com.dorronex.story.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.dorronex.story.R;

/**
 * 故事读完后的对话框：给家长的话、重新阅读、返回书架
 */
public class MessageDialog extends Dialog {

	public MessageDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_dialog);
	}
}
