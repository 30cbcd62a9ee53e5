// Stands in for Tencent weibo sign-in and posting, which can't be reached here: auth() signs in at
// once and stores the token where the Tencent SDK keeps it, addWeibo() keeps the posted text in
// POSTED and reports success.
package com.bh.cig.common;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.weibo.sdk.android.api.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TencentWeiboUtil {

	/** Texts posted so far. */
	public static List<String> POSTED = new ArrayList<String>();

	private static TencentWeiboUtil instance = new TencentWeiboUtil();
	private Context context;
	private Handler handler;

	/** handler gets what 200 when a post succeeds, 400 when it fails. */
	public static TencentWeiboUtil getInstance(Context context, Handler handler) {
		instance.context = context;
		instance.handler = handler;
		return instance;
	}

	public void auth() {
		Util.saveSharePersistent(context, "ACCESS_TOKEN", UUID.randomUUID().toString());
		Toast.makeText(context, "腾讯微博授权成功", Toast.LENGTH_SHORT).show();
	}

	public void initTencentWeibo(WeiboListener listener) {
		listener.init(!TextUtils.isEmpty(Util.getSharePersistent(context, "ACCESS_TOKEN")));
	}

	public void addWeibo(String content, double longitude, double latitude, int syncflag, int compatibleflag) {
		if (TextUtils.isEmpty(Util.getSharePersistent(context, "ACCESS_TOKEN"))) {
			handler.sendEmptyMessage(400);
			return;
		}
		POSTED.add(content);
		handler.sendEmptyMessage(200);
	}
}
