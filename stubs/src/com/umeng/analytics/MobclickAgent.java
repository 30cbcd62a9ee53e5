// Stand-in for the Umeng analytics SDK's MobclickAgent: reaches no network; events are kept in
// memory and logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	/** Event ids in the order they were reported. */
	public static final List<String> EVENTS = new ArrayList<String>();

	public static void onResume(Context context) {
		Log.i(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "pause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		EVENTS.add(eventId);
		Log.i(TAG, "event " + eventId);
	}
}
