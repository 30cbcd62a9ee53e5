// Stand-in for the Tencent weibo SDK's Util: the SDK's own persisted values (such as the access
// token) in a preferences file of its own.
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

public class Util {

	private static final String PREFERENCES = "tencent_weibo_sdk";

	public static String getSharePersistent(Context context, String key) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void saveSharePersistent(Context context, String key, String value) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
