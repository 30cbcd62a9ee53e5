/*
 * Tests the assistant screen, the route map to a dealer and the accident-scene records under
 * Robolectric. Location comes from fix, which sets the GPS last known location in the shadow
 * LocationManager. Screens are opened from the intents that earlier screens started, and the
 * shadow main looper is idled to run posted and delayed work. Records saved by SpotActivity are
 * read back with raw SQL through DatabaseHelper, each query opening and closing its own helper.
 * The route test also hands the screen a driving result built by hand through its search listener,
 * then checks the overlays, the map centre and the drawn pixels.
 */
package com.bh.cig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKRoutePlan;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.bh.cig.activity.*;
import com.bh.cig.common.RoutePlanOverlay;
import com.bh.cig.dbhelper.DatabaseHelper;
import com.bh.cig.entity.Personnel;
import com.bh.cig.entity.Record;
import com.bh.cig.entity.RecordCar;
import com.bh.cig.entity.RecordPhoto;
import com.bh.framework.utils.BitmapUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The assistant, the route to a dealer and the accident-scene records. */
public class AssistantTest extends ServerTestBase {

	/**
	 * Sets the GPS provider's last known location to lat, lon, so screens that read the last known
	 * location see this point.
	 */
	private static void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/**
	 * Takes the most recent started intent, or null if nothing was started.
	 */
	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * A null intent builds the activity with its default launch intent.
	 */
	private static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	@Test
	public void assistantDialsAfterConfirmFindsNearbyDealersAndOpensScreens() {
		AssistantActivity a = open(AssistantActivity.class, null);
		int[] ids = { R.id.assistant_call110_view, R.id.assistant_call119_view, R.id.assistant_call120_view, R.id.assistant_call122_view };
		String[] numbers = { "110", "119", "120", "122" };
		// Each emergency tile asks for confirmation first: nothing is started until the dialog is
		// confirmed, and then an ACTION_CALL to tel plus the number is queued.
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			assertNull(shadowOf(a).peekNextStartedActivity());
			confirm();
			Intent call = next(a);
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:" + numbers[i], call.getDataString());
		}

		// Without a fix it gives up after the fourth try.
		a.findViewById(R.id.assistant_nearby_view).performClick();
		// Idling the main looper for five seconds runs the delayed retries; with no last known
		// location none succeeds, the failure toast appears and nothing is started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("定位失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).peekNextStartedActivity());

		// With a location set, one idle is enough: the nearby dealers screen is started with
		// isNearby and the location's coordinates as extras.
		fix(39.915, 116.404);
		a.findViewById(R.id.assistant_nearby_view).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent nearby = next(a);
		assertEquals(DealersInquiresActivity.class.getName(), nearby.getComponent().getClassName());
		assertTrue(nearby.getBooleanExtra("isNearby", false));
		assertEquals(39.915, nearby.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(116.404, nearby.getDoubleExtra("longitude", 0), 1e-9);

		// The insurance and accident tiles open their screens directly, with no confirmation.
		a.findViewById(R.id.assistant_insurance_view).performClick();
		assertEquals(FinancingActivity.class.getName(), next(a).getComponent().getClassName());
		a.findViewById(R.id.assistant_accident_view).performClick();
		assertEquals(RecordSpotActivity.class.getName(), next(a).getComponent().getClassName());
	}

	/**
	 * GraphicsMode NATIVE makes Robolectric render real pixels, which the colour checks below
	 * need.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void routeRunsFromTheFixToTheDealerWithStartAndEndMarkers() {
		// The fix is south-east of the dealer: the view centres between the two.
		fix(39.85, 116.45);
		// The dealer comes in as the endLat and endLon extras; the start is the location set
		// above.
		Intent i = new Intent().putExtra("endLat", 39.9).putExtra("endLon", 116.4);
		RoutePlanActivity route = open(RoutePlanActivity.class, i);
		shadowOf(Looper.getMainLooper()).idle();
		MapView map = route.findViewById(R.id.routeMapView);
		List<Overlay> overlays = map.getOverlays();
		// Of the four overlays, index 1 is the route line, 2 the start marker and 3 the end
		// marker; index 0 is not inspected.
		assertEquals(4, overlays.size());
		assertTrue(overlays.get(1) instanceof RoutePlanOverlay);
		GeoPoint start = ((ItemizedOverlay<?>) overlays.get(2)).getItem(0).getPoint();
		GeoPoint end = ((ItemizedOverlay<?>) overlays.get(3)).getItem(0).getPoint();
		// GeoPoint holds degrees times one million, so 39.85 becomes 39850000; the centre is the
		// midpoint, (39.85 + 39.9) / 2 = 39.875 and (116.45 + 116.4) / 2 = 116.425.
		assertPoint(39850000, 116450000, start);
		assertPoint(39900000, 116400000, end);
		assertPoint(39875000, 116425000, map.getMapCenter());
		// What the user sees: the line through the middle, the start and end markers at their points.
		Bitmap seen = drawn(map);
		// The drawn bitmap is expected to be blue at the map centre, and to match each marker
		// icon's colour at that marker's point with an offset of -16.
		assertEquals(Color.BLUE, colourAt(seen, map, map.getMapCenter(), 0));
		assertEquals(colour(route, R.drawable.icon_nav_start), colourAt(seen, map, start, -16));
		assertEquals(colour(route, R.drawable.icon_nav_end), colourAt(seen, map, end, -16));

		// A route of a single step list, long enough to centre on its middle point (zoom under 12).
		ArrayList<ArrayList<GeoPoint>> steps = new ArrayList<ArrayList<GeoPoint>>();
		steps.add(new ArrayList<GeoPoint>(Arrays.asList(new GeoPoint(39900000, 116400000), new GeoPoint(35000000, 118000000),
				new GeoPoint(31200000, 121500000))));
		// MKRoutePlan and MKDrivingRouteResult are filled through their private routes and plans
		// lists by reflection, and the MKRoute through its ArrayList constructor.
		MKRoutePlan plan = new MKRoutePlan();
		ReflectionHelpers.<ArrayList<MKRoute>>getField(plan, "routes")
				.add(ReflectionHelpers.callConstructor(MKRoute.class, ClassParameter.from(ArrayList.class, steps)));
		MKDrivingRouteResult res = new MKDrivingRouteResult();
		ReflectionHelpers.<ArrayList<MKRoutePlan>>getField(res, "plans").add(plan);
		// The listener is read from the activity's mSearch field and called directly as if the
		// search had replied, with 0 as the second argument.
		MKSearchListener l = ReflectionHelpers.getField(ReflectionHelpers.getField(route, "mSearch"), "listener");
		l.onGetDrivingRouteResult(res, 0);
		// The new route and markers take the place of the last ones.
		assertEquals(4, overlays.size());
		// The end marker moves to the route's last point, 31.2 and 121.5; the zoom must fall below
		// 12 and the map must centre on the middle point, 35.0 and 118.0.
		assertPoint(31200000, 121500000, ((ItemizedOverlay<?>) overlays.get(3)).getItem(0).getPoint());
		assertTrue(map.getZoomLevel() < 12);
		assertPoint(35000000, 118000000, map.getMapCenter());
	}

	/**
	 * Reads the pixel at (12, 16) of the drawable's bitmap, the colour the drawn marker is
	 * compared with.
	 */
	private static int colour(Activity a, int drawable) {
		return ((BitmapDrawable) a.getResources().getDrawable(drawable)).getBitmap().getPixel(12, 16);
	}

	/**
	 * Compares coordinates in millionths of a degree exactly, with no tolerance.
	 */
	private static void assertPoint(int lat, int lon, GeoPoint p) {
		assertEquals(lat, p.getLatitudeE6());
		assertEquals(lon, p.getLongitudeE6());
	}

	@Test
	public void newRecordTakesTheFixRefusesABadPhoneAndIsSavedAndShown() {
		// The new record saves this location as its lat and lon in millionths of a degree: 39.915
		// becomes 39915000.
		fix(39.915, 116.404);
		RecordSpotActivity list = open(RecordSpotActivity.class, null);
		list.findViewById(R.id.create_record_view).performClick();
		SpotActivity spot = open(SpotActivity.class, next(list));
		shadowOf(Looper.getMainLooper()).idle();
		String date = text(spot.findViewById(R.id.spot_date_view));
		// The first rows of the personnel and cars layouts are filled in; the test expects a new
		// record to show one row in each.
		ViewGroup person = (ViewGroup) ((ViewGroup) spot.findViewById(R.id.spot_personnel_layout)).getChildAt(0);
		ViewGroup car = (ViewGroup) ((ViewGroup) spot.findViewById(R.id.spot_cars_layout)).getChildAt(0);
		((TextView) spot.findViewById(R.id.spot_address_eidt_view)).setText("长安街与王府井大街路口");
		((TextView) person.findViewById(R.id.name_edit_view)).setText("张伟");
		((TextView) person.findViewById(R.id.spot_phone_view)).setText("12345");
		// Picking a plate prefix opens AbbreviationActivity, and the returned cityName becomes the
		// prefix; the number is saved in upper case, so 沪 plus b67890 gives 沪B67890.
		car.findViewById(R.id.spot_short_button).performClick();
		Intent pick = next(spot);
		assertEquals(AbbreviationActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(spot).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("cityName", "沪"));
		((TextView) car.findViewById(R.id.spot_car_num_view)).setText("b67890");
		spot.findViewById(R.id.taking_button).performClick();
		Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// The camera result carries a 40 by 30 bitmap in the data extra.
		shadowOf(spot).receiveResult(next(spot), Activity.RESULT_OK, new Intent().putExtra("data", shot));
		// The add slot's row, reused for the photo, shows the photo's delete button.
		Gallery gallery = (Gallery) spot.findViewById(R.id.spot_photo_gallery);
		// The row built for position 1 is passed back as convertView for position 0, the photo, so
		// the test checks that a reused row shows the delete button.
		View reused = gallery.getAdapter().getView(0, gallery.getAdapter().getView(1, null, gallery), gallery);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.del_button).getVisibility());
		// A picture picked from a provider that gives no file path is copied into the app's data.
		Uri picked = Uri.parse("content://pictures.example/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		shot.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The content URI opens only through the stream registered with the shadow resolver, a PNG
		// of the same bitmap.
		shadowOf(spot.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		spot.findViewById(R.id.selected_button).performClick();
		shadowOf(spot).receiveResult(next(spot), Activity.RESULT_OK, new Intent().setData(picked));

		// The title bar acts as the save button; a five-digit phone is refused and no record row
		// is written.
		spot.findViewById(R.id.top_title_layout).performClick();
		assertEquals("电话格式不正确", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("record"));

		((TextView) person.findViewById(R.id.spot_phone_view)).setText("13912345678");
		spot.findViewById(R.id.top_title_layout).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count("record"));
		// SQLite's || joins columns so each check is a single string; group_concat joins both
		// photo paths, whose first nine characters are photodata for the camera shot and for the
		// copied pick alike.
		assertEquals("39915000,116404000", row("SELECT lat || ',' || lon FROM record"));
		assertEquals("沪B67890", row("SELECT car_num FROM record_car"));
		assertEquals("张伟 13912345678", row("SELECT name || ' ' || phone FROM personnel"));
		assertEquals("photodata,photodata", row("SELECT group_concat(substr(path, 1, 9)) FROM record_photo"));

		// After saving, SpotActivity starts the view screen, which shows the plate with two spaces
		// between the prefix letter and the digits, and both photos.
		SpotViewActivity view = open(SpotViewActivity.class, next(spot));
		assertEquals(date, text(view.findViewById(R.id.spot_date_view)));
		assertEquals("长安街与王府井大街路口", text(view.findViewById(R.id.spot_address_view)));
		assertEquals("沪B  67890", text(view.findViewById(R.id.spot_car_num_view)));
		assertEquals("13912345678", text(view.findViewById(R.id.spot_person_phone)));
		assertEquals(2, ((Gallery) view.findViewById(R.id.spot_photo_gallery)).getAdapter().getCount());
	}

	@Test
	public void editingARecordKeepsItsDateAndTime() {
		// The record is stored directly through addRecord4Tran with one car and one person, then
		// opened for viewing through the record extra.
		Record r = record("2020-05-01", "08:30", "三环辅路");
		RecordCar car = new RecordCar();
		car.setCarNum("京A12345");
		Personnel p = new Personnel();
		p.setName("李娜");
		p.setPhone("13800000000");
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		db.addRecord4Tran(r, Arrays.asList(car), new ArrayList<RecordPhoto>(), Arrays.asList(p));
		db.close();

		SpotViewActivity view = open(SpotViewActivity.class, new Intent().putExtra("record", r));
		// On the view screen the title bar opens the editor for the record.
		view.findViewById(R.id.top_title_layout).performClick();
		SpotActivity spot = open(SpotActivity.class, next(view));
		assertEquals("2020-05-01", text(spot.findViewById(R.id.spot_date_view)));
		((TextView) spot.findViewById(R.id.spot_phone_view)).setText("13900000000");
		// A new abbreviation for the stored car, its number untouched.
		spot.findViewById(R.id.spot_short_button).performClick();
		// Only the prefix changes: 沪 replaces 京, giving 沪A12345 while A12345 is kept.
		shadowOf(spot).receiveResult(next(spot), Activity.RESULT_OK, new Intent().putExtra("cityName", "沪"));
		spot.findViewById(R.id.top_title_layout).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2020-05-01 08:30", row("SELECT acc_date || ' ' || acc_time FROM record"));
		assertEquals("李娜 13900000000", row("SELECT name || ' ' || phone FROM personnel"));
		// Saving an edit leaves one row each in personnel and record_car, updated in place, and
		// keeps the stored date and time.
		assertEquals(1, count("personnel"));
		assertEquals(1, count("record_car"));
		assertEquals("沪A12345", row("SELECT car_num FROM record_car"));
	}

	@Test
	public void recordsAreListedNewestFirstAndTheSelectedOnesDeleted() {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		// Two records share 2022-01-01, so their order rests on the time: 18:00 before 10:00, then
		// the 2021 record, which gives 丙乙甲.
		for (Record r : Arrays.asList(record("2021-03-01", "09:00", "甲"), record("2022-01-01", "10:00", "乙"), record("2022-01-01", "18:00", "丙"))) {
			db.addRecord4Tran(r, new ArrayList<RecordCar>(), new ArrayList<RecordPhoto>(), new ArrayList<Personnel>());
		}
		db.close();
		RecordSpotActivity a = open(RecordSpotActivity.class, null);
		ListView lv = a.findViewById(R.id.record_listview);
		// populateItems makes the shadow list build its rows, so item clicks and adapter reads
		// work.
		shadowOf(lv).populateItems();
		assertEquals("丙乙甲", addresses(lv));

		// Menu item 1 enters selection mode and shows the title bar as the delete action.
		shadowOf(a).clickMenuItem(1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.top_title_layout).getVisibility());
		// Positions 0 and 2 select the newest and the oldest record, so the middle one is left
		// after the confirmed delete.
		shadowOf(lv).performItemClick(0);
		shadowOf(lv).performItemClick(2);
		a.findViewById(R.id.top_title_layout).performClick();
		confirm();
		assertEquals("乙", addresses(lv));
		assertEquals("乙", row("SELECT group_concat(address) FROM record"));
		assertFalse(a.findViewById(R.id.top_title_layout).isShown());
	}

	@Test
	public void aCropKeepsTheAskedRatio() {
		// A tall picture cropped to 1:2 keeps its width and gives up height.
		Bitmap crop = BitmapUtils.ImageCrop(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888), 0.5f);
		// Ratio 0.5 is width over height: a 100 by 400 image keeps width 100 and takes height 100
		// / 0.5 = 200.
		assertEquals(100, crop.getWidth());
		assertEquals(200, crop.getHeight());
	}

	/**
	 * Builds an unsaved record with only its date, time and address set.
	 */
	private static Record record(String date, String time, String address) {
		Record r = new Record();
		r.setAccDate(date);
		r.setAccTime(time);
		r.setAddress(address);
		return r;
	}

	/**
	 * Joins the address of each adapter item in list order.
	 */
	private static String addresses(ListView lv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			b.append(((Record) lv.getAdapter().getItem(i)).getAddress());
		}
		return b.toString();
	}

	/**
	 * Parses the single count(*) value that row returns.
	 */
	private static int count(String table) {
		return Integer.parseInt(row("SELECT count(*) FROM " + table));
	}

	/**
	 * Returns the first column of the first row; a query with no rows fails at getString. The try
	 * block closes the cursor before finally closes the helper.
	 */
	private static String row(String sql) {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		try (Cursor c = db.getReadableDatabase().rawQuery(sql, null)) {
			c.moveToFirst();
			return c.getString(0);
		} finally {
			db.close();
		}
	}
}
