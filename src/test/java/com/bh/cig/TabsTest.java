/*
 * Drives the tab host IndexActivity. Its bottom menu swaps the hosted screen and the title, the
 * center tab sends a logged-out user to login, the handle toggles the menu panel, and the first
 * back press only warns.
 */
package com.bh.cig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bh.cig.activity.CenterActivity;
import com.bh.cig.activity.HomeActivity;
import com.bh.cig.activity.LoginActivity;
import com.bh.cig.activity.MoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TabsTest extends ServerTestBase {

	@Test
	public void eachTabOpensItsScreenAndCenterAsksForLoginFirst() throws Exception {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		LocalActivityManager tabs = index.getLocalActivityManager();
		TextView title = (TextView) index.findViewById(R.id.top_title_title);

		index.findViewById(R.id.menu_product).performClick();
		assertEquals(index.getString(R.string.home_forum_text), title.getText().toString());
		// The product tab's title is the forum text, and its screen holds the forum web view.
		assertNotNull(tabs.getCurrentActivity().findViewById(R.id.forum_webView));

		index.findViewById(R.id.menu_userinfo).performClick();
		assertEquals(index.getString(R.string.home_more_text), title.getText().toString());
		assertTrue(tabs.getCurrentActivity() instanceof MoreActivity);

		// While logged out, the center tab starts LoginActivity flagged isCenterText and leaves
		// the More screen in place.
		index.findViewById(R.id.menu_shoppingcart).performClick();
		Intent login = shadowOf(index).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("isCenterText", false));
		assertTrue(tabs.getCurrentActivity() instanceof MoreActivity);

		// loggedIn only sets the static login state, so the same click now opens the center
		// screen.
		loggedIn("driver2");
		index.findViewById(R.id.menu_shoppingcart).performClick();
		assertTrue(tabs.getCurrentActivity() instanceof CenterActivity);
		// The center screen is shown without the shared title bar.
		assertEquals(View.GONE, index.findViewById(R.id.top_title).getVisibility());

		index.findViewById(R.id.menu_home).performClick();
		assertTrue(tabs.getCurrentActivity() instanceof HomeActivity);
		assertEquals(index.getString(R.string.home_title), title.getText().toString());
	}

	@Test
	public void handleHidesAndShowsTheMenuAndBackAsksForASecondPress() throws Exception {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		View menu = index.findViewById(R.id.content);
		// The starting visibility is read rather than assumed, so the test checks that each handle
		// click flips it whatever state the layout begins in.
		boolean shown = menu.isShown();
		index.findViewById(R.id.handle).performClick();
		assertEquals(!shown, menu.isShown());
		index.findViewById(R.id.handle).performClick();
		assertEquals(shown, menu.isShown());

		// The first back press shows the press-again-to-exit toast and leaves the activity
		// running.
		index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(!index.isFinishing());
	}
}
