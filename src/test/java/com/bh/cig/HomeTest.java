/*
 * Checks the home screen's login state, its tiles and the daily sign-in against the test server.
 * The tests read and edit the JSONObject that loggedIn returns as the server's copy of the user,
 * and Contant.loginUser as the client's copy. Resuming with pause().resume() makes the home screen
 * show changed state. UpdateUser.isLoading is the static flag the tests wait on before reading
 * refreshed user data. Sign-in goes through the mood dialog that sign drives.
 */
package com.bh.cig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bh.cig.activity.ActiveMessageActivity;
import com.bh.cig.activity.AssistantActivity;
import com.bh.cig.activity.AttachmentPriceActivity;
import com.bh.cig.activity.BookingFormActivity;
import com.bh.cig.activity.DealersInquiresActivity;
import com.bh.cig.activity.ExchangeCenterActivity;
import com.bh.cig.activity.HomeActivity;
import com.bh.cig.activity.InsuranceActivity;
import com.bh.cig.activity.IntegralActivity;
import com.bh.cig.activity.LimitLineActivity;
import com.bh.cig.activity.LoginActivity;
import com.bh.cig.activity.MaintenanceActivity;
import com.bh.cig.activity.NoteBookActivity;
import com.bh.cig.activity.OwnerCertificationActivity;
import com.bh.cig.activity.TicketQueryActivity;
import com.bh.cig.activity.TicketWebActivity;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeTest extends ServerTestBase {

	/**
	 * Today's date in the yyyy-MM-dd form the server stores as sinhtmldate, computed once when the
	 * class loads.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	/**
	 * Pops the next started intent and returns its class name. It throws if nothing was started.
	 */
	private static String started(ShadowActivity shadow) {
		return shadow.getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void homeShowsStatusRefreshesOnReturnAndOpensTiles() throws Exception {
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = c.get();
		ShadowActivity shadow = shadowOf(home);
		// While logged out, the unlogin layout is shown and its login button opens LoginActivity.
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_unlogin_layout).getVisibility());
		home.findViewById(R.id.home_login).performClick();
		assertEquals(LoginActivity.class.getName(), started(shadow));

		JSONObject u = loggedIn("driver5");
		// Only the server copy gets the mood. The first resume still shows an empty mood because
		// the refresh has not finished; the second resume, after UpdateUser stops loading, shows
		// the new mood.
		u.put("sinhtml", "［车管家签到］早上好");
		c.pause().resume();
		assertEquals(View.GONE, home.findViewById(R.id.home_unlogin_layout).getVisibility());
		assertEquals("driver5", text(home, R.id.home_username));
		assertEquals("", text(home, R.id.home_moodtext));
		until(() -> !UpdateUser.isLoading);
		c.pause().resume();
		assertEquals("［车管家签到］早上好", text(home, R.id.home_moodtext));

		// tiles and screens are parallel arrays: tile i must start screens[i].
		int[] tiles = { R.id.home_selection_01, R.id.home_selection_04, R.id.home_selection_05, R.id.home_selection_06,
				R.id.home_selection_07, R.id.home_selection_08, R.id.home_selection_09, R.id.home_selection_11 };
		Class<?>[] screens = { DealersInquiresActivity.class, BookingFormActivity.class, ActiveMessageActivity.class,
				ExchangeCenterActivity.class, AssistantActivity.class, LimitLineActivity.class, TicketQueryActivity.class,
				AttachmentPriceActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			home.findViewById(tiles[i]).performClick();
			assertEquals(screens[i].getName(), started(shadow));
		}
		// Violations of a city other than Beijing open that city's web page.
		SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(home);
		// With a saved city other than Beijing and its URL, the violations tile opens
		// TicketWebActivity with that URL instead of TicketQueryActivity.
		prefs.setString("TicketQueryCity", "上海");
		prefs.setString("TicketQueryurl", "http://portal.example/wz/sh");
		home.findViewById(R.id.home_selection_09).performClick();
		Intent web = shadow.getNextStartedActivity();
		assertEquals(TicketWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://portal.example/wz/sh", web.getStringExtra("url"));
	}

	@Test
	public void ownerTilesAskForLoginCertificationOrPatience() throws Exception {
		int[] tiles = { R.id.home_selection_02, R.id.home_selection_03, R.id.home_selection_10, R.id.home_selection_12 };
		Class<?>[] screens = { MaintenanceActivity.class, InsuranceActivity.class, NoteBookActivity.class,
				IntegralActivity.class };
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(home);
		// While logged out, each owner tile opens login with isShowText set.
		for (int id : tiles) {
			home.findViewById(id).performClick();
			Intent login = shadow.getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			assertTrue(login.getBooleanExtra("isShowText", false));
		}
		JSONObject u = loggedIn("owner1");
		for (int i = 0; i < tiles.length; i++) {
			// isCarowner decides the outcome: 4 opens certification with isCenter, 2 shows the
			// owner_audit toast and starts nothing, 1 opens the tile's screen. It is set on both
			// the server copy and Contant.loginUser.
			for (String status : new String[] { "4", "2", "1" }) {
				u.put("isCarowner", status);
				Contant.loginUser.setIsCarowner(status);
				// Clears earlier toasts so the check for status 2 sees only the toast from this
				// click.
				ShadowToast.reset();
				home.findViewById(tiles[i]).performClick();
				Intent next = shadow.getNextStartedActivity();
				if (status.equals("4")) {
					assertEquals(OwnerCertificationActivity.class.getName(), next.getComponent().getClassName());
					assertTrue(next.getBooleanExtra("isCenter", false));
				} else if (status.equals("2")) {
					assertNull(next);
					assertEquals(home.getString(R.string.owner_audit), ShadowToast.getTextOfLatestToast());
				} else {
					assertEquals(screens[i].getName(), next.getComponent().getClassName());
				}
			}
		}
	}

	/** Opens the mood dialog, picks the mood picture n (1 to 8) if n > 0, types the text and signs. */
	private static void sign(HomeActivity home, int n, String mood) {
		home.findViewById(R.id.home_unsign_layout).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		if (n > 0) {
			// The mood pictures are looked up by the name alert_moodPic_n, built from n at run
			// time.
			d.findViewById(home.getResources().getIdentifier("alert_moodPic_" + n, "id", home.getPackageName()))
					.performClick();
		}
		((EditText) d.findViewById(R.id.alert_input_mood)).setText(mood);
		d.findViewById(R.id.alert_signBt).performClick();
	}

	@Test
	public void signInRecordsTheMoodAndPointsAndHomeStaysSigned() throws Exception {
		JSONObject u = loggedIn("signer");
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = c.get();
		until(() -> !UpdateUser.isLoading);
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_unsign_layout).getVisibility());

		// Picture 7 and a mood text. The server stores the text with full-width characters while
		// the home screen shows half-width ones, and the credit becomes 50.
		sign(home, 7, "去4S店保养");
		until(() -> home.findViewById(R.id.home_signed_layout).getVisibility() == View.VISIBLE);
		assertEquals("[车管家签到]去4S店保养", text(home, R.id.home_moodtext));
		assertEquals("［车管家签到］去４Ｓ店保养", u.getString("sinhtml"));
		assertEquals(TODAY, u.getString("sinhtmldate"));
		assertEquals(50, u.getInt("credit"));

		c.pause().resume();
		assertEquals(View.GONE, home.findViewById(R.id.home_unsign_layout).getVisibility());
		assertEquals("[车管家签到]去4S店保养", text(home, R.id.home_moodtext));
	}

	@Test
	public void signInNeedsAMoodAndIsRefusedASecondTimeTheSameDay() throws Exception {
		JSONObject u = loggedIn("twice");
		// Signed today on another phone; this one has not heard of it yet.
		u.put("sinhtml", "［车管家签到］开心").put("sinhtmldate", TODAY).put("credit", 50);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		until(() -> !UpdateUser.isLoading);

		// n = 0 picks no picture, so the client refuses with 请选择心情 before any request is sent.
		sign(home, 0, "");
		assertEquals("请选择心情", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// With a picture but an empty text the request is sent, and its toast arrives later. The
		// server refuses a second sign-in on the same day and leaves credit and mood unchanged.
		sign(home, 1, "");
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("您今天已经签到过了，明天再来吧", ShadowToast.getTextOfLatestToast());
		assertEquals(50, u.getInt("credit"));
		assertEquals("［车管家签到］开心", u.getString("sinhtml"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_unsign_layout).getVisibility());
	}
}
