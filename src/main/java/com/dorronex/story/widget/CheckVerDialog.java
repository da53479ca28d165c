/*
 * Update offer shown with a caller-chosen theme: the update button opens apkUrl with an
 * ACTION_VIEW intent started on the context given at construction, and either button then
 * dismisses the dialog.
 */
package com.dorronex.story.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dorronex.story.R;

/**
 * 有新版本时的更新对话框，更新按钮打开新版本的下载地址
 */
public class CheckVerDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private String apkUrl;

	public CheckVerDialog(Context context, int theme, String apkUrl) {
		super(context, theme);
		this.context = context;
		this.apkUrl = apkUrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_ver_dialog);
		findViewById(R.id.update_ver_btn).setOnClickListener(this);
		findViewById(R.id.canceled_ver_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any other click, the cancel button included, only dismisses.
		if (v.getId() == R.id.update_ver_btn) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
		}
		dismiss();
	}
}
