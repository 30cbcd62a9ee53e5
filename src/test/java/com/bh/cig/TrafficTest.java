package com.bh.cig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bh.cig.activity.AbbreviationActivity;
import com.bh.cig.activity.LimitLineActivity;
import com.bh.cig.activity.LimitSelectCityActivity;
import com.bh.cig.activity.SelectVolatCityActivity;
import com.bh.cig.activity.TicketDetailActivity;
import com.bh.cig.activity.TicketQueryActivity;
import com.bh.cig.activity.TicketWebActivity;
import com.bh.cig.databasevo.City;
import com.bh.cig.databasevo.LicencePlate;
import com.bh.cig.entity.DriverData;
import com.bh.cig.parserimpl.LimitLineParserImpl;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.SharedPreferencesUtil;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

public class TrafficTest extends ServerTestBase {

	/**
	 * Runs after the base class setup, so it overrides queryCity with 北京 and again drops the
	 * cached preferences, keeping a city picked in one test out of the next.
	 */
	@Before
	public void forgetCities() {
		Contant.limitCity = null;
		Contant.queryCity = "北京";
		ReflectionHelpers.setStaticField(SharedPreferencesUtil.class, "saveInfo", null);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so successive calls walk through the
	 * started screens in order.
	 */
	private static Intent next(Activity a, Class<?> screen) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The seed's restricted end digits of the city for a weekday (0 = Sunday), or null. */
	private JSONArray digits(String city, int day) throws Exception {
		// Searches the seed by city name. The week object is keyed by weekday as a string, and
		// optJSONArray gives null for a day without a key.
		JSONArray cities = server.store.seed.getJSONArray("limitCities");
		for (int i = 0; i < cities.length(); i++) {
			if (cities.getJSONObject(i).getString("name").equals(city)) {
				return cities.getJSONObject(i).getJSONObject("week").optJSONArray(String.valueOf(day));
			}
		}
		return null;
	}

	/**
	 * The note is filled only once the limit reply has been handled, so an empty note means the
	 * screen is still loading.
	 */
	private LimitLineActivity limitLine() {
		LimitLineActivity a = Robolectric.buildActivity(LimitLineActivity.class).setup().get();
		until(() -> text(a, R.id.limit_note).length() > 0);
		return a;
	}

	@Test
	public void limitLineShowsTodayTomorrowTheWeekAndTheRuleNote() throws Exception {
		LimitLineActivity a = limitLine();
		assertEquals("北京", text(a, R.id.top_title_action));
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and minus one matches the seed's
		// keys; for example, Wednesday 4 becomes 3.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		// Weekdays show their two digits; the weekend, and the day after Friday, show no restriction.
		if (today >= 1 && today <= 5) {
			assertEquals(digits("北京", today).getString(0), text(a, R.id.limit_today_num1));
			assertEquals(digits("北京", today).getString(1), text(a, R.id.limit_today_num2));
		} else {
			assertEquals(View.VISIBLE, a.findViewById(R.id.limit_today_num3).getVisibility());
		}
		// Days past Friday fold to 0: Friday 5 gives 6, which is over 5, so it becomes 0, and
		// Saturday does the same; Sunday 0 gives Monday 1.
		int tomorrow = today + 1 > 5 ? 0 : today + 1;
		if (tomorrow > 0) {
			assertEquals(digits("北京", tomorrow).getString(1), text(a, R.id.limit_tomorrow_num2));
		} else {
			assertEquals(View.VISIBLE, a.findViewById(R.id.limit_tomorrow_num3).getVisibility());
		}
		// These cells of the week table don't depend on today.
		assertEquals("1", text(a, R.id.limit_date1));
		assertEquals("0", text(a, R.id.limit_date10));

		// The dialog's note must match the note of the first seed city.
		a.findViewById(R.id.limit_more).performClick();
		String note = server.store.seed.getJSONArray("limitCities").getJSONObject(0).getString("note");
		assertEquals(note, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.upkeepNoteView)).getText().toString());
	}

	@Test
	public void pickedCityIsShownWithItsLayoutAndKeptForNextTime() throws Exception {
		LimitLineActivity a = limitLine();
		a.findViewById(R.id.top_title_layout).performClick();
		// The picker is built from the intent the limit screen started, so it receives that
		// screen's extras.
		LimitSelectCityActivity pick = Robolectric.buildActivity(LimitSelectCityActivity.class, next(a, LimitSelectCityActivity.class)).setup().get();
		ListView list = (ListView) pick.findViewById(R.id.limit_select_city_list);
		until(() -> list.getAdapter() != null);
		// The city list arrives from the server with four cities, and position 2 is the one shown
		// afterwards as 长春.
		assertEquals(4, list.getAdapter().getCount());
		list.performItemClick(null, 2, 2);
		// receiveResult delivers the picker's result intent to the limit screen as if it had come
		// back from startActivityForResult.
		shadowOf(a).receiveResult(new Intent(a, LimitSelectCityActivity.class), Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		until(() -> a.findViewById(R.id.limitLine_changchun).getVisibility() == View.VISIBLE);

		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		Button city = (Button) a.findViewById(R.id.top_title_action);
		assertEquals("长春", city.getText().toString());
		assertTrue(city.isEnabled());
		// Changchun's layout shows a single digit per day, in the fourth today cell.
		assertEquals(digits("长春", today).getString(0), text(a, R.id.limit_today_num4));
		assertEquals("0", text(a, R.id.limit_changchun_date7));

		// A new limit screen shows 长春 before its reply arrives, so the pick outlives the screen
		// that made it.
		LimitLineActivity again = Robolectric.buildActivity(LimitLineActivity.class).setup().get();
		assertEquals("长春", text(again, R.id.top_title_action));
		until(() -> again.findViewById(R.id.limitLine_changchun).getVisibility() == View.VISIBLE);
	}

	@Test
	public void lanzhouShowsTwoDigitsForEveryDay() throws Exception {
		// limitCity is set before the screen is built, so its request and layout use Lanzhou.
		Contant.limitCity = new LicencePlate();
		Contant.limitCity.set_id(4);
		Contant.limitCity.setCity_name("兰州");
		LimitLineActivity a = limitLine();
		assertEquals(View.VISIBLE, a.findViewById(R.id.limitLine_lanzhou).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.limitLine_common).getVisibility());
		// Modulo 7 gives tomorrow's zero-based day; for example, Saturday 7 becomes Sunday 0 and
		// Wednesday 4 becomes Thursday 4. There is no weekend branch because every day has digits.
		int tomorrow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7;
		assertEquals(digits("兰州", tomorrow).getString(1), text(a, R.id.limit_tomorrow_num2));
		// Two cells of Lanzhou's week table hold fixed digits whatever the day.
		assertEquals("5", text(a, R.id.limit_lanzhou_date13));
		assertEquals("0", text(a, R.id.limit_lanzhou_date14));
	}

	@Test
	public void lanzhouAndChangchunShowADashForADayWithoutItsDigits() throws Exception {
		// Today has no entry and tomorrow a single digit, in both cities.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		// The seed is edited in place before the screens request it, and entries 2 and 3 are the
		// two cities checked below.
		JSONArray cities = server.store.seed.getJSONArray("limitCities");
		for (int c = 2; c <= 3; c++) {
			cities.getJSONObject(c).getJSONObject("week").remove(String.valueOf(today));
			// Tomorrow's key wraps with modulo 7, so Saturday 6 gives Sunday 0.
			cities.getJSONObject(c).getJSONObject("week").put(String.valueOf((today + 1) % 7), new JSONArray().put(7));
		}
		Contant.limitCity = new LicencePlate();
		Contant.limitCity.set_id(4);
		Contant.limitCity.setCity_name("兰州");
		LimitLineActivity a = limitLine();
		// Each missing digit shows a dash: a day with no entry gives two dashes, and a one-digit
		// entry gives its digit and then a dash.
		assertEquals("--", text(a, R.id.limit_today_num1) + text(a, R.id.limit_today_num2));
		assertEquals("7-", text(a, R.id.limit_tomorrow_num1) + text(a, R.id.limit_tomorrow_num2));

		// The same plate object is switched to Changchun, and a new screen reads it.
		Contant.limitCity.set_id(3);
		Contant.limitCity.setCity_name("长春");
		LimitLineActivity c = limitLine();
		// Changchun's single cell shows one dash for the missing day.
		assertEquals("-", text(c, R.id.limit_today_num4));
		assertEquals("7", text(c, R.id.limit_tomorrow_num4));
	}

	@Test
	public void abbreviationGridListsTheProvincesAndReturnsThePick() throws Exception {
		AbbreviationActivity a = Robolectric.buildActivity(AbbreviationActivity.class).setup().get();
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.abbGridView);
		// The grid has 32 cells, and the last one, at position 31, holds no plate.
		assertEquals(32, grid.getAdapter().getCount());
		// A recycled row shows its new position's plate and enabled state.
		View row = grid.getAdapter().getView(31, grid.getAdapter().getView(0, null, grid), grid);
		// Position 31 renders blank and disabled even when the recycled row came from enabled
		// position 0.
		assertEquals("", ((TextView) row.findViewById(R.id.abbTextView)).getText().toString());
		assertFalse(row.isEnabled());
		row = grid.getAdapter().getView(8, row, grid);
		assertEquals("沪", ((TextView) row.findViewById(R.id.abbTextView)).getText().toString());
		assertTrue(row.isEnabled());
		grid.performItemClick(null, 31, 31);
		// A disabled cell sets no result. The enabled 沪 cell at position 8 returns its short name,
		// full name and id 9, then finishes.
		assertNull(shadowOf(a).getResultIntent());
		grid.performItemClick(null, 8, 8);
		Intent result = shadowOf(a).getResultIntent();
		assertEquals("沪", result.getStringExtra("cityName"));
		assertEquals("上海", result.getStringExtra("cityFullName"));
		assertEquals(9, result.getIntExtra("cityId", 0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void ticketQueryFindsThePlatesTicketsAndTheDetailShowsTheTotals() throws Exception {
		TicketQueryActivity q = Robolectric.buildActivity(TicketQueryActivity.class).setup().get();
		q.findViewById(R.id.ticket_cityselect).performClick();
		AbbreviationActivity abb = Robolectric.buildActivity(AbbreviationActivity.class, next(q, AbbreviationActivity.class)).setup().get();
		((AdapterView<?>) abb.findViewById(R.id.abbGridView)).performItemClick(null, 0, 0);
		// Position 0 of the grid puts 京 in front of the plate field.
		shadowOf(q).receiveResult(new Intent(q, AbbreviationActivity.class), Activity.RESULT_OK, shadowOf(abb).getResultIntent());
		assertEquals("京", text(q, R.id.ticket_cityname));
		((EditText) q.findViewById(R.id.ticket_input_num)).setText("a12345");
		((EditText) q.findViewById(R.id.ticket_input_vinNum)).setText("E12345");
		q.findViewById(R.id.ticket_input_check).performClick();
		// The detail screen starts only after the server answers the query.
		until(() -> shadowOf(q).peekNextStartedActivity() != null);

		TicketDetailActivity d = Robolectric.buildActivity(TicketDetailActivity.class, next(q, TicketDetailActivity.class)).setup().get();
		// The plate is shown as typed, lowercase letter included, after the province prefix.
		assertEquals("京a12345", text(d, R.id.ticket_detail_carNum));
		assertEquals("2", text(d, R.id.ticket_detail_undealNum));
		assertEquals("5", text(d, R.id.ticket_detail_unpayPrice));
		ListView list = (ListView) d.findViewById(R.id.ticket_detail_list);
		// There are three ticket rows, and row 0 is built straight from the adapter to read its
		// address and punish value.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("长安街西单路口", ((TextView) row.findViewById(R.id.ticket_detail_item_address)).getText().toString());
		assertEquals("3", ((TextView) row.findViewById(R.id.ticket_detail_item_punish)).getText().toString());
	}

	@Test
	public void ticketFormChecksAndTheServersAnswers() throws Exception {
		TicketQueryActivity q = Robolectric.buildActivity(TicketQueryActivity.class).setup().get();
		TextView prefix = (TextView) q.findViewById(R.id.ticket_cityname);
		EditText num = (EditText) q.findViewById(R.id.ticket_input_num);
		EditText engine = (EditText) q.findViewById(R.id.ticket_input_vinNum);
		View check = q.findViewById(R.id.ticket_input_check);
		// Both checks happen at once, before any request: an empty plate, then an empty engine
		// number under the form's starting prefix, each raise a toast.
		check.performClick();
		assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
		num.setText("A12345");
		check.performClick();
		assertEquals("请输入发动机号", ShadowToast.getTextOfLatestToast());
		// Each case: prefix, number, engine number, the answer the form shows.
		String[][] cases = { { "京", "A12345", "X99999", "车牌号与发动机号不符" }, { "粤", "C24680", "", "没有查到违章记录" } };
		// The first case is a plate with the wrong engine number, and the second a Guangdong plate
		// with none, for which the server finds no tickets.
		for (String[] c : cases) {
			// Clearing the toasts lets until wait for this case's server answer instead of
			// matching the previous toast.
			ShadowToast.reset();
			prefix.setText(c[0]);
			num.setText(c[1]);
			engine.setText(c[2]);
			check.performClick();
			until(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// Outside Beijing the engine number may be left out.
		prefix.setText("沪");
		num.setText("B67890");
		engine.setText("");
		check.performClick();
		until(() -> shadowOf(q).peekNextStartedActivity() != null);
		// The detail intent carries the tickets as a serialized list under "list", and this plate
		// has one.
		assertEquals(1, ((java.util.List<?>) next(q, TicketDetailActivity.class).getSerializableExtra("list")).size());
	}

	@Test
	public void otherCityOpensItsPageIsRememberedForHomeAndBackReturnsToIt() throws Exception {
		Contant.queryCity = "上海"; // a page seen before the Beijing form
		TicketQueryActivity q = Robolectric.buildActivity(TicketQueryActivity.class).setup().get();
		// The title opens the province picker, and the query form finishes itself.
		q.findViewById(R.id.top_title_layout).performClick();
		Intent toPicker = next(q, SelectVolatCityActivity.class);
		assertTrue(q.isFinishing());

		// Back on the province list returns to the Beijing form.
		SelectVolatCityActivity back = Robolectric.buildActivity(SelectVolatCityActivity.class, toPicker).setup().get();
		// Back from the form's picker returns to the form set to 北京, not to the 上海 page seen
		// before.
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("北京", next(back, TicketQueryActivity.class).getStringExtra("cityName"));

		// A fresh picker built from the same intent is used for the pick.
		SelectVolatCityActivity pick = Robolectric.buildActivity(SelectVolatCityActivity.class, toPicker).setup().get();
		ListView list = (ListView) pick.findViewById(R.id.cityListView);
		// The first list holds three rows. Clicking row 0 replaces it with four City rows, 北京
		// first, and row 2 opens the 上海 page.
		until(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 0, 0);
		until(() -> list.getAdapter().getCount() == 4);
		assertEquals("北京", ((City) list.getAdapter().getItem(0)).getCity_name());
		list.performItemClick(null, 2, 2);
		Intent web = next(pick, TicketWebActivity.class);
		String url = server.url("/wz/31.html");
		assertEquals("上海", web.getStringExtra("cityName"));
		assertEquals(url, web.getStringExtra("url"));

		// The web screen loads the intent's URL into its WebView and titles itself with the city.
		TicketWebActivity page = Robolectric.buildActivity(TicketWebActivity.class, web).setup().get();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals("上海", text(page, R.id.top_title_action));

		// Home's tile 09 now opens the page of 上海.
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		Activity home = index.getLocalActivityManager().getActivity("home");
		// The home tab is fetched by its id "home" from the local activity manager, and tile 09
		// now opens the last page picked.
		home.findViewById(R.id.home_selection_09).performClick();
		assertEquals(url, next(home, TicketWebActivity.class).getStringExtra("url"));

		// From the page, the picker's back opens the same page again.
		page.findViewById(R.id.top_title_layout).performClick();
		SelectVolatCityActivity again = Robolectric.buildActivity(SelectVolatCityActivity.class, next(page, SelectVolatCityActivity.class)).setup().get();
		// Reached from a page, the picker's back button reopens that page rather than the Beijing
		// form.
		again.findViewById(R.id.top_title_back).performClick();
		Intent reopened = next(again, TicketWebActivity.class);
		assertEquals("上海", reopened.getStringExtra("cityName"));
		assertEquals(url, reopened.getStringExtra("url"));
	}

	@Test
	public void aLimitReplyWithoutADataKeyKeepsItsCode() {
		// The rule object sits under msg, and the parser still reports code 1000 and reads the
		// note from it.
		DriverData rule = new LimitLineParserImpl().parseData("{\"code\":1000,\"msg\":{\"name\":\"北京\",\"cityid\":\"1\",\"note\":\"尾号限行\"}}");
		assertEquals(1000, rule.getCode());
		assertEquals("尾号限行", rule.getNote());
	}
}
