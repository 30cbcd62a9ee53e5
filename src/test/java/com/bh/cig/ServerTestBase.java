package com.bh.cig;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.bh.cig.parserimpl.UserParserImpl;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stand-in server for each test and points the app at it with the cig.server setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		System.setProperty("cig.server", server.base());
		Contant.isLogin = false;
		Contant.loginUser = null;
		Contant.token = null;
		Contant.currentCity = null;
		Contant.limitCity = null;
		Contant.queryCity = com.bh.cig.utils.Global.CITY;
		App.listActivity.clear();
		App.isGoHome = false;
		UpdateUser.isLoading = false;
		// The app keeps its preferences in a static that would outlive this test's application.
		ReflectionHelpers.setStaticField(SharedPreferencesUtil.class, "saveInfo", null);
		// An ActivityGroup launches its tabs through ActivityThread.startActivityNow, which on SDK 35 asks the
		// SDK sandbox about each intent; Robolectric's package manager can't answer, and the app uses no sandbox.
		ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS",
				new com.android.sdksandbox.flags.CustomFeatureFlags((name, flag) -> false));
	}

	@After
	public void stopServer() throws Exception {
		// A request still under way would answer into the next test; it ends here first.
		java.util.concurrent.CountDownLatch drained = new java.util.concurrent.CountDownLatch(1);
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
		drained.await();
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
		System.clearProperty("cig.server");
	}

	/** What the user sees of a view: a picture of it, in colour where the test runs in native graphics mode. */
	protected static Bitmap drawn(View v) {
		Bitmap picture = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(picture));
		return picture;
	}

	/** The colour in a picture of the map dy pixels below a point (markers stand above their point). */
	protected static int colourAt(Bitmap picture, MapView map, GeoPoint point, int dy) {
		Point p = map.getProjection().toPixels(point, new Point());
		return picture.getPixel(p.x, p.y + dy);
	}

	/** Runs the main looper until the condition holds: the app's requests answer on background threads. */
	protected static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	/** Accepts the confirmation dialog on screen. */
	protected static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A new account on the stand-in, logged in the way the app keeps a login after member/public_login. */
	protected JSONObject loggedIn(String name) throws Exception {
		JSONObject u = server.store.createUser(name, "abc12345", "13812345678", name + "@example.com");
		String body = StubServer.ok(server.store.render(u));
		Contant.loginUser = new UserParserImpl().parseData(body);
		Contant.isLogin = true;
		return u;
	}
}
