/*
 * Tests the background services against the test server. RemindService polls for the user's
 * notices, posts each one as a notification, settles a pending owner certification against the
 * seed cars and clears a login the server no longer knows. CityService fills the city table from
 * the area list and stops itself. Remind tests build the service once and trigger further polls by
 * sending its handler the timer's message. They destroy the service in finally, so no poll runs
 * into the next test.
 */
package com.bh.cig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.bh.cig.dbhelper.DatabaseHelper;
import com.bh.cig.service.CityService;
import com.bh.cig.service.RemindService;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class RemindTest extends ServerTestBase {

	private List<Notification> notifications() {
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Polls once at start; poll() sends the timer's message again rather than waiting 10 s. */
	private ServiceController<RemindService> remind;

	private void poll() {
		// Sends the same message the service's timer would, so a poll runs at once.
		ReflectionHelpers.<Handler>getField(remind.get(), "handler").sendEmptyMessage(Global.NET_ENABLED_CODE);
	}

	@Test
	public void noticesArePostedOnceAndCertificationIsDecidedFromTheSeedCars() throws Exception {
		JSONObject u = loggedIn("driver7");
		// The user is awaiting certification ("2") with a VIN that appears among the seed cars.
		u.put("isCarowner", "2").put("verifyName", "李娜").put("verifyVin", "LVSHCAMB2CE067890");
		Contant.loginUser.setIsCarowner("2");
		server.store.notice(u.getString("uid"), "年审提醒", "您的爱车下月需要年审");
		remind = Robolectric.buildService(RemindService.class).create();
		try {
			until(() -> notifications().size() == 2);
			// A matching VIN certifies the owner ("1") both in the app and on the server.
			assertEquals("1", Contant.loginUser.getIsCarowner());
			assertEquals("1", u.getString("isCarowner"));
			assertEquals("您的爱车下月需要年审", notifications().get(0).tickerText.toString());

			server.store.notice(u.getString("uid"), "活动提醒", "周末试驾活动开始报名");
			poll();
			until(() -> notifications().size() >= 3);
			// Waiting for at least three and then asserting exactly three shows that the earlier
			// notices were not posted again by the second poll.
			assertEquals(3, notifications().size());
		} finally {
			remind.destroy();
		}
	}

	@Test
	public void certificationWithUnknownVinIsRefusedAndAnExpiredLoginIsCleared() throws Exception {
		JSONObject u = loggedIn("driver8");
		u.put("isCarowner", "2").put("verifyName", "李娜").put("verifyVin", "LVSHCAMB2CE000000");
		remind = Robolectric.buildService(RemindService.class).create();
		try {
			until(() -> notifications().size() == 1);
			// An unknown VIN marks the certification as refused ("3").
			assertEquals("3", Contant.loginUser.getIsCarowner());
			assertEquals("3", u.getString("isCarowner"));

			server.store.users.remove(u.getString("uid"));
			poll();
			// After the user is removed from the server, the next poll logs the app out.
			until(() -> !Contant.isLogin());
		} finally {
			remind.destroy();
		}
	}

	private static int count(Cursor c) {
		// Closes the cursor right after counting, so each query below leaves none open.
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void cityServiceFillsTheCityTableFromTheAreaList() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int rows = 0;
		JSONArray areas = server.store.seed.getJSONArray("areas");
		for (int i = 0; i < areas.length(); i++) {
			// One row per province plus one per city in it.
			rows += 1 + areas.getJSONObject(i).getJSONArray("cities").length();
		}
		Robolectric.buildService(CityService.class).create();
		// The service stops itself after the last province's cities; Beijing's are asked for twice.
		int[] stops = { 0 };
		// The lambda can only change an array element, so stops[0] adds up each stop seen across
		// polls until the second one.
		until(() -> (stops[0] += shadowOf(app).getNextStoppedService() != null ? 1 : 0) == 2);
		DatabaseHelper db = new DatabaseHelper(app);
		assertEquals(rows, count(db.select("city", null)));
		// Four cities belong to the province with id 1020.
		assertEquals(4, count(db.select("city", null, "belong = ?", new String[] { "1020" })));
		db.close();
		assertEquals(1001, Contant.cityId);
		// The service also records the finished upgrade in isupgrade.xml and sets the current city
		// to 1001.
		assertFalse(app.getFileStreamPath("isupgrade.xml").length() == 0);
	}
}
