/*
 * Tests the points screens for a logged-in owner against the test server. These are the per-dealer
 * points list, the exchange centre with its tabs and paging, ordering a physical gift or a dealer
 * service, the refusals, and the records of exchanges and prizes. Most tests log in the seed user
 * 10001 and open the centre through tap(), which keeps the activity in centre for later taps. Each
 * order is checked both on screen and in the server's JSON, where credit and stock must drop.
 */
package com.bh.cig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bh.cig.activity.DealerSelectActivity;
import com.bh.cig.activity.ExchangeCenterActivity;
import com.bh.cig.activity.ExchangeRecordActivity;
import com.bh.cig.activity.IntegralActivity;
import com.bh.cig.activity.OwnerCertificationActivity;
import com.bh.cig.activity.OwnerServiceActivity;
import com.bh.cig.activity.RealGiftActivity;
import com.bh.cig.entity.Dealer;
import com.bh.cig.entity.ExchangeCenter;
import com.bh.cig.parserimpl.UserParserImpl;
import com.bh.cig.utils.Contant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

public class PointsTest extends ServerTestBase {

	/** Logs in the seed's verified owner (uid 10001: 500 马力, points at two dealers, one prize). */
	private JSONObject owner() throws Exception {
		JSONObject u = server.store.user("10001");
		// Passes the seed user through the same parser the app uses on a server reply, so the
		// logged-in user matches what a real login would hold.
		Contant.loginUser = new UserParserImpl().parseData(StubServer.ok(server.store.render(u)));
		Contant.isLogin = true;
		return u;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static ListView list(Activity a, int id, int rows) {
		ListView list = (ListView) a.findViewById(id);
		// Waits for the exact row count, so a list still loading a later page is not taken as
		// done.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	/**
	 * Set by tap(), so a test can go on tapping the exchange centre that produced the last intent.
	 */
	private ExchangeCenterActivity centre;

	/** Opens the exchange centre, waits for its first list and the user's credit, shows a tab (0: stay on "all")
	 * and taps a row. */
	private Intent tap(int tab, int rows, int row) {
		centre = Robolectric.buildActivity(ExchangeCenterActivity.class).setup().get();
		ListView shown = (ListView) centre.findViewById(R.id.changecenterListView);
		// The activity's credit stays at -1 until the user's credit has loaded. Waiting for it
		// keeps a tapped row from carrying an unset credit.
		until(() -> (Integer) ReflectionHelpers.getField(centre, "credit") != -1 && shown.getAdapter().getCount() > 0);
		if (tab != 0) {
			centre.findViewById(tab).performClick();
		}
		ListView list = list(centre, R.id.changecenterListView, rows);
		// The tap passes a null view and relies only on the row position.
		list.performItemClick(null, row, 0);
		return shadowOf(centre).getNextStartedActivity();
	}

	private RealGiftActivity orderGift(Intent gift, String name, String phone, String address) {
		RealGiftActivity a = Robolectric.buildActivity(RealGiftActivity.class, gift).setup().get();
		((EditText) a.findViewById(R.id.real_gift_name)).setText(name);
		((EditText) a.findViewById(R.id.real_gift_phone)).setText(phone);
		((EditText) a.findViewById(R.id.real_gift_address)).setText(address);
		a.findViewById(R.id.real_gift_button).performClick();
		return a;
	}

	/**
	 * The toast follows a server reply, so it is polled for. An older toast with the same text
	 * would match at once.
	 */
	private static void toast(String text) {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private JSONObject gift(String id) throws Exception {
		JSONArray gifts = server.store.seed.getJSONArray("gifts");
		// Has no end condition; an unknown id ends in a JSONException once the index passes the
		// end of the array.
		for (int i = 0;; i++) {
			if (gifts.getJSONObject(i).getString("id").equals(id)) {
				return gifts.getJSONObject(i);
			}
		}
	}

	@Test
	public void memberPointsShowDealerPointsEndDateAndType() throws Exception {
		owner();
		IntegralActivity a = Robolectric.buildActivity(IntegralActivity.class).setup().get();
		ListView list = list(a, R.id.integral_listview, 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("北京东方4S店", text(row, R.id.integral_dealername));
		assertEquals("1200", text(row, R.id.integral_int));
		assertEquals("2014-12-31", text(row, R.id.integral_endtime));
		assertEquals("金卡会员", text(row, R.id.integral_member_type));
		// The second dealer has no end date, so the screen shows "暂无".
		assertEquals("暂无", text(list.getAdapter().getView(1, null, list), R.id.integral_endtime));

		loggedIn("nopoints");
		IntegralActivity none = Robolectric.buildActivity(IntegralActivity.class).setup().get();
		until(() -> none.findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE);
		// A user with no points gets the no-data block, and the list is hidden.
		assertEquals(View.GONE, none.findViewById(R.id.integral_listview).getVisibility());
	}

	@Test
	public void exchangeCentreListsTabsPagedAndOpensTheTappedItemWithTheCredit() throws Exception {
		owner();
		JSONArray gifts = server.store.seed.getJSONArray("gifts");
		for (int i = 0; i < 20; i++) {
			// Adds 20 copies of the first gift, with ids "90" to "919" and names 礼品0 to 礼品19, so
			// the "all" list runs past one page.
			gifts.put(new JSONObject(gifts.getJSONObject(0).toString()).put("id", "9" + i).put("name", "礼品" + i));
		}
		Intent open = tap(0, 20, 0);
		assertEquals(RealGiftActivity.class.getName(), open.getComponent().getClassName());
		ExchangeCenter first = (ExchangeCenter) open.getSerializableExtra("gift");
		assertEquals("车载充电器", first.getName());
		// The tapped gift carries the owner's 500 credit read when the centre opened.
		assertEquals(500, first.getAllCredit());

		ListView list = (ListView) centre.findViewById(R.id.changecenterListView);
		ImageView picture = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.changecenter_item_img);
		// Row pictures load asynchronously; the test waits until the 96-pixel-wide bitmap is set.
		until(() -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 96);
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		// Reports the last of the 20 rows as on screen and then the scroll as stopped, which makes
		// the list ask for the next page.
		scroll.onScroll(list, 0, 20, 20);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The first page had 20 rows, and the second page brings the total to 26. Row 25 is the
		// last copy, 礼品19, so the copies come after the seed gifts.
		list(centre, R.id.changecenterListView, 26);
		assertEquals("礼品19", text(list.getAdapter().getView(25, null, list), R.id.changecenter_item_name));
		list.performItemClick(null, 3, 0);
		open = shadowOf(centre).getNextStartedActivity();
		// Row 3 of "all" is a service, so it opens the service order screen, not the gift screen.
		assertEquals(OwnerServiceActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("免费洗车一次", ((ExchangeCenter) open.getSerializableExtra("gift")).getName());

		centre.findViewById(R.id.changecenter_ownerservice).performClick();
		list(centre, R.id.changecenterListView, 3);
		assertEquals("四轮定位", text(list.getAdapter().getView(2, null, list), R.id.changecenter_item_name));
		// The service tab lists three services; the third, 四轮定位, costs 40.
		assertEquals("40", text(list.getAdapter().getView(2, null, list), R.id.changecenter_item_num));
	}

	@Test
	public void realGiftOrderTakesCreditAndStock() throws Exception {
		JSONObject u = owner();
		RealGiftActivity a = orderGift(tap(R.id.changecenter_gift, 3, 0), "张伟", "13900001111", "北京市朝阳区某路1号");
		assertEquals("300", text(a.getWindow().getDecorView(), R.id.real_gift_giftprice));
		toast("兑换成功,消耗马力数:300");
		assertTrue(a.isFinishing());
		// Ordering the 300 charger takes the owner's 500 down to 200, and the gift's stock on the
		// server drops to 19.
		assertEquals(200, u.getInt("credit"));
		assertEquals("19", gift("31").getString("count"));
	}

	@Test
	public void serviceOrderAtTheChosenDealer() throws Exception {
		JSONObject u = owner();
		OwnerServiceActivity a = Robolectric.buildActivity(OwnerServiceActivity.class,
				tap(R.id.changecenter_ownerservice, 3, 0)).setup().get();
		a.findViewById(R.id.owner_service_spinner_layout).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(DealerSelectActivity.class.getName(), pick.getComponent().getClassName());
		Dealer dealer = new Dealer();
		dealer.setName("北京东方4S店");
		// Stands in for the dealer picker returning a Dealer that has only a name set.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("dealer", dealer));
		assertEquals("北京东方4S店", text(a.getWindow().getDecorView(), R.id.owner_service_dealertext));
		((EditText) a.findViewById(R.id.owner_service_name)).setText("李娜");
		((EditText) a.findViewById(R.id.owner_service_phone)).setText("13900002222");
		a.findViewById(R.id.owner_service_button).performClick();
		toast("兑换成功,消耗马力数:100");
		// The 100 service takes the owner from 500 to 400 and leaves the service's stock at 99.
		assertEquals(400, u.getInt("credit"));
		assertEquals("99", gift("41").getString("count"));
	}

	@Test
	public void ordersAreRefusedForShortCreditAndMissingFields() throws Exception {
		JSONObject u = owner();
		// This charger intent is kept for the later orders, and it still carries the credit read
		// when it was opened.
		Intent charger = tap(R.id.changecenter_gift, 3, 0);
		// The second gift costs more than the credit shown, so the order is refused on screen.
		orderGift(tap(R.id.changecenter_gift, 3, 1), "张伟", "13900001111", "北京");
		toast("您的马力数不足!");
		// An empty address is refused before anything is sent.
		orderGift(charger, "张伟", "13900001111", "");
		toast("请输入邮寄地址");
		OwnerServiceActivity service = Robolectric.buildActivity(OwnerServiceActivity.class,
				tap(R.id.changecenter_ownerservice, 3, 0)).setup().get();
		((EditText) service.findViewById(R.id.owner_service_name)).setText("李娜");
		((EditText) service.findViewById(R.id.owner_service_phone)).setText("13900002222");
		// Name and phone are filled, but no dealer has been chosen.
		service.findViewById(R.id.owner_service_button).performClick();
		toast("请选择经销商");

		// The screen's credit is the one read on opening the centre; the server checks the balance of the moment.
		u.put("credit", 100);
		// The refusal that follows has the same text as the earlier one, so toasts are cleared;
		// otherwise toast() would match the old one at once.
		ShadowToast.reset();
		orderGift(charger, "张伟", "13900001111", "北京");
		toast("您的马力数不足!");
	}

	@Test
	public void myExchangesAndPrizesForOwnersOnly() throws Exception {
		owner();
		orderGift(tap(R.id.changecenter_gift, 3, 0), "张伟", "13900001111", "北京");
		toast("兑换成功,消耗马力数:300");
		// For an owner, tapping the title bar opens the exchange records.
		centre.findViewById(R.id.top_title_layout).performClick();
		Intent open = shadowOf(centre).getNextStartedActivity();
		assertEquals(ExchangeRecordActivity.class.getName(), open.getComponent().getClassName());
		ExchangeRecordActivity a = Robolectric.buildActivity(ExchangeRecordActivity.class, open).setup().get();
		ListView list = list(a, R.id.exchange_record_list, 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("车载充电器", text(row, R.id.exchange_record_item_name));
		// The charger ordered above is the only exchange, at 300.
		assertEquals("300", text(row, R.id.exchange_record_item_price));

		a.findViewById(R.id.exchange_record_right).performClick();
		until(() -> list.getAdapter().getCount() == 1);
		row = list.getAdapter().getView(0, null, list);
		assertEquals("车载冰箱", text(row, R.id.exchange_record_item_name));
		// The right tab lists prizes, here 车载冰箱 from the 五一自驾游 event, instead of exchanges.
		assertEquals("五一自驾游", text(row, R.id.exchange_record_item_price_texts));

		loggedIn("notowner");
		centre.findViewById(R.id.top_title_layout).performClick();
		// Once a non-owner is logged in, the same tap opens owner certification instead.
		assertEquals(OwnerCertificationActivity.class.getName(),
				shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
	}
}
