/*
 * Drives the dealer and car-model screens under Robolectric against the test server that
 * ServerTestBase provides. Each test builds an activity, waits with until for its asynchronous
 * load to fill a list, then checks rows, clicks and the intents or results that follow. Tabs
 * hosted by DealersInquiresActivity are reached through its LocalActivityManager by the ids
 * "entry" and "map". A picker's result is handed back with receiveResult, as the framework would
 * do on return. The last two tests call the parsers and the list adapter directly, with no
 * activity flow.
 */
package com.bh.cig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.bh.cig.activity.CarTypeConciseAcitvity;
import com.bh.cig.activity.CarTypeItemActivity;
import com.bh.cig.activity.DealerMapActivity;
import com.bh.cig.activity.DealersInquiresActivity;
import com.bh.cig.activity.SelectCityActivity;
import com.bh.cig.adapter.DealerEntryAdapter;
import com.bh.cig.entity.CarType;
import com.bh.cig.entity.City;
import com.bh.cig.entity.Dealer;
import com.bh.cig.entity.Demio;
import com.bh.cig.parserimpl.CityParserImpl;
import com.bh.cig.parserimpl.DealersParserImpl;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

public class DealerTest extends ServerTestBase {

	/**
	 * Contant.currentCity is static and outlives a test, so it is cleared after every test,
	 * whether it passed or failed, to keep a picked city from leaking into the next one.
	 */
	@After
	public void forgetCity() {
		Contant.currentCity = null;
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/**
	 * Builds a fresh row through the adapter and reads the text of the child with the given id.
	 * Passing null means no recycled view is used, so this works even though the ListView has
	 * never laid out its rows.
	 */
	private static String name(ListView lv, int position, int id) {
		View row = lv.getAdapter().getView(position, null, lv);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void partsPickerFetchesAndSavesModelsThenASubModelGoesBackToTheCaller() throws Exception {
		// resId is an opaque value from the caller; the picker must hand it back unchanged in its
		// result, which is checked as 7 at the end.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), CarTypeConciseAcitvity.class).putExtra("resId", 7);
		CarTypeConciseAcitvity models = Robolectric.buildActivity(CarTypeConciseAcitvity.class, start).setup().get();
		ListView lv = list(models, R.id.listview_car_type_concise);
		// The models arrive asynchronously, so the test waits for all three rows; by then the
		// reply has also been saved to car_type.json.
		until(() -> lv.getAdapter().getCount() == 3);
		assertTrue(Utils.isFileData("car_type.json"));
		View row = lv.getAdapter().getView(2, null, lv);
		assertEquals("SUV", ((TextView) row.findViewById(R.id.car_name_view)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.imageview_arrow_left).getVisibility());
		ImageView picture = (ImageView) row.findViewById(R.id.imageview_car_type);
		// The row's picture loads separately from its text, so the test waits until the drawable
		// is a bitmap 120 pixels wide instead of reading it at once.
		until(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 120);

		// The click must start the sub-model screen for a result, since the chosen sub-model comes
		// back through the models screen's result handling.
		lv.performItemClick(row, 2, 0);
		ShadowActivity shadow = shadowOf(models);
		Intent next = shadow.getNextStartedActivityForResult().intent;
		assertEquals(CarTypeItemActivity.class.getName(), next.getComponent().getClassName());
		// The recorded intent is replayed to build the real sub-model screen, which takes its
		// title from the picked model.
		CarTypeItemActivity items = Robolectric.buildActivity(CarTypeItemActivity.class, next).setup().get();
		assertEquals("SUV", ((TextView) items.findViewById(R.id.top_title_title)).getText().toString());
		ListView itemList = list(items, R.id.listview_car_type_concise);
		assertEquals("2.5L 四驱旗舰型", name(itemList, 1, R.id.car_name_view));
		// Clicking a sub-model sets the item screen's result; that intent is then fed back to the
		// models screen.
		itemList.performItemClick(null, 1, 0);
		Intent picked = shadowOf(items).getResultIntent();

		// RESULT_OK makes the models screen finish and forward the sub-model as carItem, the model
		// of row 2 (id "3") as carType, and the original resId.
		shadow.receiveResult(next, Activity.RESULT_OK, picked);
		assertTrue(models.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("2.5L 四驱旗舰型", ((CarType) shadow.getResultIntent().getSerializableExtra("carItem")).getCname());
		assertEquals("3", ((Demio) shadow.getResultIntent().getSerializableExtra("carType")).getId());
		assertEquals(7, shadow.getResultIntent().getIntExtra("resId", 0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void dealersOfTheCityInListAndMapThenAnotherCityReloads() throws Exception {
		// Without an isNearby extra the host starts in city mode and shows 北京 in its title action.
		DealersInquiresActivity host = Robolectric.buildActivity(DealersInquiresActivity.class).setup().get();
		assertEquals("北京", ((TextView) host.findViewById(R.id.top_title_action)).getText().toString());
		// The list tab and its adapter are created asynchronously, so both must exist before any
		// row is read.
		until(() -> host.getLocalActivityManager().getActivity("entry") != null
				&& list(host.getLocalActivityManager().getActivity("entry"), R.id.dealerListView).getAdapter() != null);
		ListView lv = list(host.getLocalActivityManager().getActivity("entry"), R.id.dealerListView);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("北京亦庄汽车维修站", name(lv, 0, R.id.dealerNameView));

		// Switching to the map tab: its first overlay holds two markers while the list has three
		// rows.
		host.findViewById(R.id.mapTextView).performClick();
		DealerMapActivity map = (DealerMapActivity) host.getLocalActivityManager().getActivity("map");
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		ItemizedOverlay<?> markers = (ItemizedOverlay<?>) mapView.getOverlays().get(0);
		assertEquals(2, markers.size());
		View pop = map.findViewById(R.id.dealerName);
		// The pop-up's parent stays hidden until a marker is tapped.
		assertEquals(View.GONE, ((View) pop.getParent()).getVisibility());
		// A tapped dealer's marker is drawn at the map's centre, its name above it.
		int marker = ((BitmapDrawable) map.getResources().getDrawable(R.drawable.iconmarka)).getBitmap().getPixel(12, 16);
		// Runs pending main-looper work so the map has settled before it is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		// Markers are tapped from index 1 down to 0, so the pop-up's final text comes from item 0.
		// Each tap must be consumed, meaning onTap returns true.
		for (int i = 1; i >= 0; i--) {
			assertTrue(markers.onTap(markers.getItem(i).getPoint(), mapView));
			assertEquals(marker, colourAt(drawn(mapView), mapView, markers.getItem(i).getPoint(), -16));
		}
		assertEquals(View.VISIBLE, ((View) pop.getParent()).getVisibility());
		assertEquals("北京西山汽车服务中心", ((TextView) pop).getText().toString());

		// Tapping the title layout starts the city picker for a result.
		host.findViewById(R.id.top_title_layout).performClick();
		ShadowActivity shadow = shadowOf(host);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		SelectCityActivity cities = Robolectric.buildActivity(SelectCityActivity.class, pick).setup().get();
		ListView cityList = list(cities, R.id.cityListView);
		// The picker first shows 31 entries; clicking index 2 (上海) replaces them with a single
		// child, which is then picked.
		until(() -> cityList.getAdapter() != null && cityList.getAdapter().getCount() == 31);
		assertEquals("上海", name(cityList, 2, R.id.cityNameView));
		cityList.performItemClick(null, 2, 0);
		until(() -> cityList.getAdapter().getCount() == 1);
		cityList.performItemClick(null, 0, 0);
		// The picker's result is passed back by hand, after which the host shows the new city and
		// reloads its tabs.
		shadow.receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		assertEquals("上海", ((TextView) host.findViewById(R.id.top_title_action)).getText().toString());

		// The map tab is recreated for the new city, so the test waits for an activity other than
		// the old map instead of reusing it.
		until(() -> host.getLocalActivityManager().getActivity("map") != map);
		MapView shanghai = (MapView) host.getLocalActivityManager().getActivity("map").findViewById(R.id.bmapView);
		assertEquals(2, ((ItemizedOverlay<?>) shanghai.getOverlays().get(0)).size());
		// Back on the list tab, the Shanghai dealers must appear in the order asserted.
		host.findViewById(R.id.entryTextView).performClick();
		ListView reloaded = list(host.getLocalActivityManager().getActivity("entry"), R.id.dealerListView);
		assertEquals("上海虹桥汽车服务中心", name(reloaded, 0, R.id.dealerNameView));
		assertEquals("上海浦东汽车销售服务有限公司", name(reloaded, 1, R.id.dealerNameView));
	}

	@Test
	public void nearbyModeListsTheDealersNearThePointAndHidesTheCity() throws Exception {
		// isNearby with a point switches the host to nearby mode: the title becomes near_jxs and
		// the city selector is hidden.
		Intent near = new Intent(RuntimeEnvironment.getApplication(), DealersInquiresActivity.class)
				.putExtra("isNearby", true).putExtra("latitude", 31.2).putExtra("longitude", 121.45);
		DealersInquiresActivity host = Robolectric.buildActivity(DealersInquiresActivity.class, near).setup().get();
		assertEquals(host.getString(R.string.near_jxs), ((TextView) host.findViewById(R.id.top_title_title)).getText().toString());
		assertEquals(View.GONE, ((LinearLayout) host.findViewById(R.id.top_title_layout)).getVisibility());
		until(() -> list(host.getLocalActivityManager().getActivity("entry"), R.id.dealerListView).getAdapter() != null);
		ListView lv = list(host.getLocalActivityManager().getActivity("entry"), R.id.dealerListView);
		assertEquals(2, lv.getAdapter().getCount());

		// Copies the nearby intent and moves only the point to where no dealer is near, so the
		// entry tab shows its empty view instead of a list.
		Intent far = new Intent(near).putExtra("latitude", 45.75).putExtra("longitude", 126.63);
		DealersInquiresActivity none = Robolectric.buildActivity(DealersInquiresActivity.class, far).setup().get();
		until(() -> none.getLocalActivityManager().getActivity("entry") != null);
		Activity entry = none.getLocalActivityManager().getActivity("entry");
		assertEquals(View.VISIBLE, entry.findViewById(R.id.dealerNoListView).getVisibility());
	}

	@Test
	public void citiesAndDealersParseFromRepliesWithoutADataKey() {
		// The array sits under msg rather than a data key, and the reply's code 1000 is copied
		// onto each parsed city.
		List<City> cities = new CityParserImpl().parseDataArray("{\"code\":1000,\"msg\":[{\"id\":1001,\"name\":\"北京\"},"
				+ "{\"id\":1002,\"name\":\"上海\"}]}", 0);
		assertEquals(2, cities.size());
		assertEquals("上海", cities.get(1).getCityName());
		assertEquals(1000, cities.get(1).getCode());
		List<Dealer> dealers = new DealersParserImpl().parseDataArray("{\"code\":1000,\"msg\":[{\"uid\":\"7\",\"companyname\":\"北京4S店\"}]}");
		assertEquals(1, dealers.size());
		assertEquals("北京4S店", dealers.get(0).getName());
	}

	@Test
	public void dealerListKeepsEveryDealerLoggedInOrOutAndGivesEachRowAView() throws Exception {
		// A plain Activity is enough here, because the adapter is tested on a list that the test
		// creates itself.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ListView lv = new ListView(a);
		// Sorted while logged out; the parser's failure entry (code -10001) still gets a row.
		ArrayList<Dealer> dealers = dealers("7", "9");
		Dealer failed = new Dealer();
		failed.setCode(-10001);
		dealers.add(failed);
		// The failed entry makes a third row; its view must still be built without error.
		lv.setAdapter(new DealerEntryAdapter(a, dealers, true));
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("9", name(lv, 1, R.id.dealerNameView));
		assertNotNull(lv.getAdapter().getView(2, null, lv));

		// After login, data given later through setData replaces the empty list passed to the
		// constructor.
		loggedIn("li");
		DealerEntryAdapter unsorted = new DealerEntryAdapter(a, new ArrayList<Dealer>(), false);
		unsorted.setData(dealers("7", "9"));
		assertEquals(2, unsorted.getCount());
	}

	/**
	 * Each dealer uses its id as its name and carries code 1000, the value the parsed replies
	 * carry, so a row's name reads back as the id.
	 */
	private static ArrayList<Dealer> dealers(String... ids) {
		ArrayList<Dealer> list = new ArrayList<Dealer>();
		for (String id : ids) {
			Dealer d = new Dealer();
			d.setId(id);
			d.setName(id);
			d.setCode(1000);
			list.add(d);
		}
		return list;
	}
}
