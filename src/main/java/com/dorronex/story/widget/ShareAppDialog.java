/*
 * Shows a four-row share list, each row an icon from ICONS with the name at the same index in the
 * operate string array, and acts on the tapped row by its position. The first two rows start the
 * system send screens with the weibo share text; the last two hand off to QWeibo and SinaWeibo.
 * Every tap ends by dismissing the dialog.
 */
package com.dorronex.story.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dorronex.story.R;
import com.dorronex.story.weibo.QWeibo;
import com.dorronex.story.weibo.SinaWeibo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享应用：邮件、短信、腾讯微博、新浪微博
 */
public class ShareAppDialog extends Dialog implements AdapterView.OnItemClickListener {
	/**
	 * Rows are matched by position, so this order must match both the operate array and the cases
	 * in onItemClick.
	 */
	private static final int[] ICONS = {R.drawable.share_email, R.drawable.share_mms,
			R.drawable.share_qweibo, R.drawable.share_sinaweibo};
	private Context context;

	public ShareAppDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_app_dialog);

		String[] names = context.getResources().getStringArray(R.array.operate);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < ICONS.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("icon", ICONS[i]);
			// operate needs at least ICONS.length entries or this throws
			// ArrayIndexOutOfBoundsException; any extra names are ignored.
			item.put("name", names[i]);
			items.add(item);
		}
		ListView shareList = (ListView) findViewById(R.id.share_list);
		shareList.setAdapter(new SimpleAdapter(context, items, android.R.layout.activity_list_item,
				new String[] {"icon", "name"}, new int[] {android.R.id.icon, android.R.id.text1}));
		shareList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0: // 邮件
			// ACTION_SENDTO with a bare mailto: is handled by mail apps and leaves the recipient
			// empty.
			Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			email.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_title));
			email.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.weibo));
			context.startActivity(email);
			break;
		case 1: // 短信
			Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			sms.putExtra("sms_body", context.getString(R.string.weibo));
			context.startActivity(sms);
			break;
		case 2: // 腾讯微博
			new QWeibo(context).sendQWeibo();
			break;
		case 3: // 新浪微博
			new SinaWeibo(context).sendSinaWeibo();
			break;
		}
		// A position outside 0 to 3 still dismisses, doing nothing else.
		dismiss();
	}
}
