// Stands in for Sina weibo sign-in and status posting, which can't be reached here: auth() signs
// in at once and stores a token, update() keeps the posted text in POSTED and reports success.
package com.bh.cig.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.bh.cig.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SinaWeiBo {

	public static final String PREF_SINA_ACCESS_TOKEN = "PREF_SINA_ACCESS_TOKEN";

	/** Texts posted so far. */
	public static List<String> POSTED = new ArrayList<String>();

	private static SinaWeiBo instance = new SinaWeiBo();
	private Context context;
	private Handler handler;

	public static SinaWeiBo getInstance(Context context) {
		instance.context = context;
		return instance;
	}

	/** handler gets what 200 when a post succeeds, 400 when it fails. */
	public static SinaWeiBo getInstance(Context context, Handler handler) {
		instance.context = context;
		instance.handler = handler;
		return instance;
	}

	public void auth() {
		SharedPreferencesUtil.getInstance(context).setString(PREF_SINA_ACCESS_TOKEN, UUID.randomUUID().toString());
		Toast.makeText(context, "新浪微博授权成功", Toast.LENGTH_SHORT).show();
	}

	/** No single sign-on screen is opened by auth(), so nothing comes back here. */
	public void authCallBack(int requestCode, int resultCode, Intent data) {
	}

	public void initSinaWeibo(WeiboListener listener) {
		listener.init(!TextUtils.isEmpty(token()));
	}

	public void update(String text, String lat, String lon) {
		if (TextUtils.isEmpty(token())) {
			handler.sendEmptyMessage(400);
			return;
		}
		POSTED.add(text);
		handler.sendEmptyMessage(200);
	}

	private String token() {
		return SharedPreferencesUtil.getInstance(context).getString(PREF_SINA_ACCESS_TOKEN, "");
	}
}
