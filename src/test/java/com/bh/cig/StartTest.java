package com.bh.cig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.bh.cig.activity.MainActivity;
import com.bh.cig.service.CityService;
import com.bh.cig.service.RemindService;
import com.bh.cig.utils.Contant;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import stubserver.StubServer;

public class StartTest extends ServerTestBase {

	@Test
	public void splashRestoresLoginStartsServicesAndOpensHome() throws Exception {
		JSONObject u = server.store.createUser("driver1", "abc12345", "13812345678", "");
		Application app = RuntimeEnvironment.getApplication();
		// The splash restores the login from this file, which holds the server's success envelope
		// around the rendered account and is written in private mode 0.
		try (FileOutputStream out = app.openFileOutput("userMessage.xml", 0)) {
			out.write(StubServer.ok(server.store.render(u)).getBytes("UTF-8"));
		}

		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(Contant.isLogin());
		assertEquals("driver1", Contant.loginUser.getUserName());
		ShadowActivity shadow = shadowOf(splash);
		// The splash starts its next screen after setup returns, so the test idles the looper
		// until that screen appears.
		until(() -> shadow.peekNextStartedActivity() != null);
		Intent next = shadow.getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		Set<String> services = new HashSet<String>();
		// Drains every started service into a set, so the assertions hold whatever order the
		// splash starts them in and whatever other services it starts.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			services.add(i.getComponent().getClassName());
		}
		assertTrue(services.contains(RemindService.class.getName()));
		assertTrue(services.contains(CityService.class.getName()));

		IndexActivity index = Robolectric.buildActivity(IndexActivity.class, next).setup().get();
		assertEquals(app.getString(R.string.home_title), ((TextView) index.findViewById(R.id.top_title_title)).getText().toString());
		android.app.Activity home = index.getLocalActivityManager().getActivity("home");
		assertEquals("driver1", ((TextView) home.findViewById(R.id.home_username)).getText().toString());
		assertEquals(2, ((ViewPager) home.findViewById(R.id.home_viewpager)).getAdapter().getCount());
		assertEquals(View.VISIBLE, index.findViewById(R.id.menu_home).getVisibility());
	}
}
