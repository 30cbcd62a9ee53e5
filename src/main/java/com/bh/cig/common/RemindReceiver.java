package com.bh.cig.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bh.cig.service.CityService;
import com.bh.cig.service.RemindService;

/**
 * Started by the start screen's "com.bh.start.service" broadcast; starts the notice polling and
 * the city import services.
 */
public class RemindReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.bh.start.service".equals(intent.getAction())) {
			context.startService(new Intent(context, RemindService.class));
			context.startService(new Intent(context, CityService.class));
		}
	}
}
