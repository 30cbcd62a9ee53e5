/*
 * Tests service booking and maintenance history against the server inherited from ServerTestBase.
 * Users are seeded and logged in through owner, which also rebuilds Contant.loginUser from the
 * server's rendering of the user, so the session and the server hold the same fields. The booking
 * form loads its service types in the background, and form waits for them. Service types, dates
 * and times are picked in AlertDialogs, while the car model, plate prefix and dealer come back as
 * activity results fed in with receiveResult. Bookings land in the user's bookings array on the
 * server, and the history tests read the user's maintains array through a paged list.
 */
package com.bh.cig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bh.cig.activity.AbbreviationActivity;
import com.bh.cig.activity.BookingFormActivity;
import com.bh.cig.activity.DealerSelectActivity;
import com.bh.cig.activity.LoginActivity;
import com.bh.cig.activity.MaintainDetailActivity;
import com.bh.cig.activity.MaintenanceActivity;
import com.bh.cig.activity.OwnerCertificationActivity;
import com.bh.cig.activity.ServiceHistoryActivity;
import com.bh.cig.entity.Dealer;
import com.bh.cig.entity.Demio;
import com.bh.cig.entity.MaintainList;
import com.bh.cig.parserimpl.MaintainListParserImpl;
import com.bh.cig.parserimpl.UserParserImpl;
import com.bh.cig.utils.Contant;
import com.bh.framework.utils.PackageUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import stubserver.StubServer;

public class BookingTest extends ServerTestBase {

	/** A logged-in verified owner whose car is the SUV model, plate 沪B67890. */
	private JSONObject owner(String name, String isCarowner) throws Exception {
		// The server user gets isCarowner, carType and carNumbers, then is rendered and parsed as
		// a login reply; in these tests isCarowner 1 can book, 2 is refused as under review and 4
		// is sent to certification.
		JSONObject u = loggedIn(name);
		u.put("isCarowner", isCarowner).put("carType", "SUV").put("carNumbers", "沪B67890");
		Contant.loginUser = new UserParserImpl().parseData(StubServer.ok(server.store.render(u)));
		return u;
	}

	private BookingFormActivity form() {
		// Returns only after the form's bookServiceTypeList field, read by reflection, is filled,
		// since pickServiceType needs the types.
		BookingFormActivity form = Robolectric.buildActivity(BookingFormActivity.class).setup().get();
		until(() -> ReflectionHelpers.getField(form, "bookServiceTypeList") != null);
		return form;
	}

	private static void pickServiceType(BookingFormActivity form, int position) {
		// Opens the service type dialog and clicks the row at position in its selectListView,
		// building that row's view from the adapter because performItemClick needs one.
		form.findViewById(R.id.serviceDemioSpinner).performClick();
		ListView types = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.selectListView);
		types.performItemClick(types.getAdapter().getView(position, null, types), position, 0);
	}

	private static String day(int fromToday) {
		// Formats today plus fromToday days as yyyy-MM-dd, the format the booking dates use;
		// day(3) is three days from today.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static String submitToast(BookingFormActivity form) {
		// Clears earlier toasts first, so a null result means the click showed none.
		ShadowToast.reset();
		form.findViewById(R.id.submit_button).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void ownerBooksAServiceWithThePrefilledCarAndTheChosenSlot() throws Exception {
		JSONObject u = owner("booker", "1");
		// currentCity is cleared, and the car types fetched from the server's getcartypes endpoint
		// are saved as car_type.json, so the form has them stored on the device.
		Contant.currentCity = null;
		PackageUtils.saveStringToData(RuntimeEnvironment.getApplication(), "car_type.json",
				new String(new java.net.URL(server.url("/v2/index.php/openapi/getcartypes?type=a")).openStream().readAllBytes(), "UTF-8"));
		BookingFormActivity form = form();
		// The stored plate 沪B67890 is split into the prefix button 沪 and the number B67890.
		assertEquals("SUV", text(form, R.id.car_name_textView));
		assertEquals("沪", text(form, R.id.abbreviationBtn));
		assertEquals("B67890", text(form, R.id.carNumEditText));
		form.findViewById(R.id.abbreviationBtn).performClick();
		Intent plate = shadowOf(form).getNextStartedActivityForResult().intent;
		AbbreviationActivity prefixes = Robolectric.buildActivity(AbbreviationActivity.class, plate).setup().get();
		((GridView) prefixes.findViewById(R.id.abbGridView)).performItemClick(null, 18, 0);
		shadowOf(form).receiveResult(plate, Activity.RESULT_OK, shadowOf(prefixes).getResultIntent());
		assertEquals("粤", text(form, R.id.abbreviationBtn));
		type(form, R.id.carNumEditText, "C24680");
		type(form, R.id.mileEditText, "12000");
		pickServiceType(form, 0);
		assertEquals("常规保养", text(form, R.id.demioSpinner));

		form.findViewById(R.id.dealerDemioSpinner).performClick();
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(DealerSelectActivity.class.getName(), pick.getComponent().getClassName());
		DealerSelectActivity dealers = Robolectric.buildActivity(DealerSelectActivity.class, pick).setup().get();
		ListView lv = (ListView) dealers.findViewById(R.id.dealerListView);
		// The dealer list fills after a request; the first dealer is then chosen.
		until(() -> lv.getAdapter() != null);
		lv.performItemClick(null, 0, 0);
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(dealers).getResultIntent());
		assertEquals("北京东方汽车销售服务有限公司", text(form, R.id.dealerSpinner));

		form.findViewById(R.id.dateSpinnerLayout).performClick();
		// Item 2 in the date dialog is day(3) and item 2 in the time dialog is 14:00-15:00, as the
		// saved booking shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		form.findViewById(R.id.timeSpinnerLayout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		type(form, R.id.nameEditText, "张伟");
		type(form, R.id.phoneEditText, "13912345678");
		form.findViewById(R.id.submit_button).performClick();
		until(() -> form.getString(R.string.booking_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(form.isFinishing());

		// The booking saved on the server holds the chosen date and slot, car type 3, dealer 101
		// and the plate joined from prefix and number.
		JSONObject booking = u.getJSONArray("bookings").getJSONObject(0);
		assertEquals(day(3), booking.getString("ordertime"));
		assertEquals("14:00-15:00", booking.getString("hourstime"));
		assertEquals("3", booking.getString("cartype"));
		assertEquals("101", booking.getString("dealerid"));
		assertEquals("粤C24680", booking.getString("carsna"));
	}

	@Test
	public void formSendsStrangersToLoginAndNonOwnersToCertificationAndRefusesMissingFields() throws Exception {
		BookingFormActivity form = form();
		// With nobody logged in, submit only starts the login screen.
		form.findViewById(R.id.submit_button).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

		// With isCarowner 4, submit starts certification with isCenter true.
		owner("applicant", "4");
		form.findViewById(R.id.submit_button).performClick();
		Intent certify = shadowOf(form).getNextStartedActivity();
		assertEquals(OwnerCertificationActivity.class.getName(), certify.getComponent().getClassName());
		assertTrue(certify.getBooleanExtra("isCenter", false));
		Contant.loginUser.setIsCarowner("1");
		// From here the fields are checked in order, each missing or bad one giving its own toast:
		// car model, a plate of full length (B678 is refused, B67890 accepted), mileage, service
		// type and dealer.
		assertEquals(form.getString(R.string.car_demio), submitToast(form));
		Demio model = new Demio();
		model.setId("2");
		model.setName("两厢车");
		form.findViewById(R.id.imageview_calc_top).performClick();
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("carType", model));
		type(form, R.id.carNumEditText, "B678");
		assertEquals("请输入正确的车牌号", submitToast(form));
		type(form, R.id.carNumEditText, "B67890");
		assertEquals(form.getString(R.string.car_mile), submitToast(form));
		type(form, R.id.mileEditText, "800");
		assertEquals("请选择服务类型", submitToast(form));
		pickServiceType(form, 0);
		assertEquals("请选择经销商", submitToast(form));
		Contant.loginUser.setIsCarowner("2");
		// With every field filled, an owner under review (2) is refused with owner_audit.
		assertEquals(form.getString(R.string.owner_audit), submitToast(form));
	}

	@Test
	public void fullDatesAndSoonSlotsAreNotOfferedNamedSlotsAreAndAFullSlotIsRefused() throws Exception {
		JSONObject u = owner("late", "1");
		// Day 2 is full at every dealer, day 3's afternoon at dealer 101 only.
		JSONArray taken = new JSONArray();
		JSONArray dealers = server.store.seed.getJSONArray("dealers");
		for (int i = 0; i < dealers.length(); i++) {
			// Each dealer gets both slots on day(2) taken, all with idtype 2.
			for (String slot : new String[] { "09:00-11:00", "14:00-16:00" }) {
				taken.put(new JSONObject().put("dealerid", dealers.getJSONObject(i).getString("uid")).put("idtype", "2").put("ordertime", day(2))
						.put("hourstime", slot));
			}
		}
		taken.put(new JSONObject().put("dealerid", "101").put("idtype", "2").put("ordertime", day(3)).put("hourstime", "14:00-16:00"));
		// The bookings belong to another user, so the booking user has no bookings array until a
		// submit succeeds.
		server.store.createUser("early", "abc12345", "13700000000", "").put("bookings", taken);

		BookingFormActivity form = form();
		pickServiceType(form, 1);
		form.findViewById(R.id.dateSpinnerLayout).performClick();
		AlertDialog dates = ShadowAlertDialog.getLatestAlertDialog();
		// day(2) is left out because every dealer is full that day, so six dates remain and the
		// first two are day(1) and day(3).
		assertEquals(6, shadowOf(dates).getItems().length);
		assertEquals(day(1), shadowOf(dates).getItems()[0]);
		assertEquals(day(3), shadowOf(dates).getItems()[1]);
		shadowOf(dates).clickOnItem(1);
		form.findViewById(R.id.timeSpinnerLayout).performClick();
		// Time item 1 on day(3) is taken at dealer 101, so the first submit fails and the user
		// still has no bookings; the same slot at dealer 102 then succeeds.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Demio model = new Demio();
		model.setId("3");
		form.findViewById(R.id.imageview_calc_top).performClick();
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("carType", model));
		Dealer dealer = new Dealer();
		dealer.setId("101");
		form.findViewById(R.id.dealerDemioSpinner).performClick();
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("dealer", dealer));
		type(form, R.id.mileEditText, "3000");
		type(form, R.id.nameEditText, "李娜");
		type(form, R.id.phoneEditText, "13912345678");
		form.findViewById(R.id.submit_button).performClick();
		until(() -> form.getString(R.string.booking_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!u.has("bookings"));
		dealer.setId("102");
		form.findViewById(R.id.dealerDemioSpinner).performClick();
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("dealer", dealer));
		form.findViewById(R.id.submit_button).performClick();
		until(() -> form.getString(R.string.booking_success).equals(ShadowToast.getTextOfLatestToast()));

		TextView time = (TextView) form.findViewById(R.id.timeSpinner);
		ArrayList<String> slots = new ArrayList<String>(Arrays.asList("00:00-01:00", "上午09:00-12:00", "20:00-21:00"));
		// For today only the slot whose text carries a name prefix is offered; two days ahead all
		// three slots are offered.
		form.showChoiceDialog(R.string.arrive_time, slots, time, day(0));
		assertArrayEquals(new CharSequence[] { "上午09:00-12:00" }, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		form.showChoiceDialog(R.string.arrive_time, slots, time, day(2));
		assertArrayEquals(slots.toArray(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
	}

	@Test
	public void ownersRecordsArePagedAndATappedRecordOpensItsBill() throws Exception {
		JSONObject u = owner("keeper", "1");
		Calendar c = Calendar.getInstance();
		// Record i is dated 20 * i days before a fixed 14:30 time, in seconds, with mileage 30000
		// - 1000 * i; only record 22 has an attention note.
		c.set(2026, 0, 10, 14, 30, 0);
		JSONArray records = new JSONArray();
		for (int i = 0; i < 25; i++) {
			records.put(new JSONObject().put("CarMaintenanceTime", c.getTimeInMillis() / 1000 - i * 86400L * 20)
					.put("DealerName", "北京西山汽车服务中心").put("CarMaintenanceAttention", i == 22 ? "更换刹车片" : "")
					.put("CarMaintenanceMileage", String.valueOf(30000 - i * 1000)));
		}
		u.put("maintains", records);
		MaintenanceActivity host = Robolectric.buildActivity(MaintenanceActivity.class).setup().get();
		assertEquals(host.getString(R.string.maintain_title), text(host, R.id.top_title_title));
		ServiceHistoryActivity history = (ServiceHistoryActivity) host.getLocalActivityManager().getActivity("entry");
		ListView lv = (ListView) history.findViewById(R.id.service_history_listview);
		// The first page shows 20 of the 25 records.
		until(() -> lv.getAdapter().getCount() == 20);

		// The list's scroll listener is read by reflection; reporting the last row as visible and
		// the scroll as idle loads the next page, which brings the count to 25.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(lv, "mOnScrollListener");
		scroll.onScroll(lv, 0, 20, 20);
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		until(() -> lv.getAdapter().getCount() == 25);
		// Record 22 has mileage 30000 - 22 * 1000 = 8000 and the attention note, so its bill shows
		// the attention row.
		lv.performItemClick(null, 22, 0);
		MaintainDetailActivity bill = Robolectric.buildActivity(MaintainDetailActivity.class,
				shadowOf(history).getNextStartedActivity()).setup().get();
		assertEquals("8000公里", text(bill, R.id.maintain_detail_mileage));
		// The time still ends in 14:30:00 because each record lies a whole number of days from
		// that time.
		assertTrue(text(bill, R.id.maintain_detail_time).endsWith(" 14:30:00"));
		assertEquals(View.VISIBLE, bill.findViewById(R.id.maintain_detail_att).getVisibility());
		assertEquals("更换刹车片", text(bill, R.id.maintain_detail_attcontent));
	}

	@Test
	public void anOwnerWithoutRecordsSeesTheEmptyPage() throws Exception {
		owner("newcomer", "1");
		MaintenanceActivity host = Robolectric.buildActivity(MaintenanceActivity.class).setup().get();
		Activity history = host.getLocalActivityManager().getActivity("entry");
		// With no records, the history page shows the nodata views.
		until(() -> history.findViewById(R.id.nodata_title) != null);
		assertNotNull(history.findViewById(R.id.nodata_content));
	}

	@Test
	public void recordsReplyWithoutADataKeyKeepsItsCode() {
		// A reply with its list under msg and no data key still yields code 1000 and one record.
		MaintainList records = new MaintainListParserImpl().parseData("{\"code\":1000,\"msg\":[{\"CarMaintenanceTime\":1700000000,"
				+ "\"DealerName\":\"北京4S店\",\"CarMaintenanceAttention\":\"更换机油\",\"CarMaintenanceMileage\":\"8000\"}]}");
		assertEquals(1000, records.getCode());
		assertEquals(1, records.getSize());
	}
}
