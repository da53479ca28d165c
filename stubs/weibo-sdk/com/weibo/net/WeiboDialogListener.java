// Stand-in for Sina's weibo SDK (a sign-in and posting service no registry serves): only what the app calls.
package com.weibo.net;

import android.os.Bundle;

public interface WeiboDialogListener {
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onError(DialogError e);

	void onCancel();
}
