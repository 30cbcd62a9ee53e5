// Stand-in backend actions for car models, dealers, service bookings and maintenance records
// (catalogue in seed-cars.json and seed-dealers.json; bookings and records kept on the users).
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class DealerActions {

	/** How far from the user's position "nearby" dealers may be, in km. */
	private static final double NEARBY_KM = 50;

	static void register(StubServer s) {
		Store store = s.store;

		// Type "a" (booking) and "c" (cost calculator) list the same models.
		s.on("openapi/getcartypes", f -> {
			if (!"a".equals(f.get("type")) && !"c".equals(f.get("type"))) {
				return StubServer.fail(3404, "暂无车型");
			}
			JSONArray models = new JSONArray(store.seed.getJSONArray("cartypes").toString());
			for (int i = 0; i < models.length(); i++) {
				JSONObject m = models.getJSONObject(i);
				m.put("carimg", s.url(m.getString("carimg"))).put("circleimg", s.url(m.getString("circleimg")));
			}
			return StubServer.ok(models);
		});

		// The dealers of city "id", or with latitude/longitude those within NEARBY_KM, nearest first.
		s.on("dealer/getDealer", f -> {
			JSONArray dealers = store.seed.getJSONArray("dealers");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (int i = 0; i < dealers.length(); i++) {
				JSONObject d = dealers.getJSONObject(i);
				if (f.containsKey("latitude") ? km(f, d) <= NEARBY_KM : d.getString("cityid").equals(f.get("id"))) {
					found.add(d);
				}
			}
			if (found.isEmpty()) {
				return StubServer.fail(3404, "暂无经销商");
			}
			if (f.containsKey("latitude")) {
				found.sort((a, b) -> Double.compare(km(f, a), km(f, b)));
			}
			return StubServer.ok(new JSONArray(found));
		});

		// The service types, each with the dates that still have a free slot at some dealer (the app asks
		// without one) and its slots.
		s.on("dealer", f -> {
			JSONArray types = new JSONArray(store.seed.getJSONArray("servicetypes").toString());
			JSONArray dealers = store.seed.getJSONArray("dealers");
			for (int i = 0; i < types.length(); i++) {
				JSONObject t = types.getJSONObject(i);
				JSONArray days = new JSONArray();
				JSONArray hours = t.getJSONArray("hourstime");
				for (String day : dates(t)) {
					// Each dealer's slots in turn: j runs over dealers times slots.
					for (int j = 0; j < hours.length() * dealers.length(); j++) {
						String slot = hours.getJSONObject(j % hours.length()).getString("name");
						if (booked(store, t, dealers.getJSONObject(j / hours.length()).getString("uid"), day, slot) < t.getInt("capacity")) {
							days.put(day);
							break;
						}
					}
				}
				t.put("monthday", days).remove("capacity");
			}
			return StubServer.ok(types);
		});

		s.on("service/commitServiceOrder", f -> {
			JSONObject u = store.user(f.get("uid"));
			if (u == null) {
				return StubServer.fail(1404, "请重新登录");
			}
			JSONObject type = find(store.seed.getJSONArray("servicetypes"), "id", f.get("idtype"));
			if (type == null || find(store.seed.getJSONArray("dealers"), "uid", f.get("dealerid")) == null) {
				return StubServer.fail(1001, "请选择服务类型和经销商");
			}
			if (!dates(type).contains(f.get("ordertime")) || find(type.getJSONArray("hourstime"), "name", f.get("hourstime")) == null) {
				return StubServer.fail(1001, "该时段不可预约");
			}
			if (booked(store, type, f.get("dealerid"), f.get("ordertime"), f.get("hourstime")) >= type.getInt("capacity")) {
				return StubServer.fail(1001, "该时段已约满");
			}
			JSONObject b = new JSONObject();
			for (String key : new String[] { "dealerid", "idtype", "ordertime", "hourstime", "name", "tel", "carsna", "cartype", "mileage", "connet", "dateline" }) {
				b.put(key, f.get(key));
			}
			if (!u.has("bookings")) {
				u.put("bookings", new JSONArray());
			}
			u.getJSONArray("bookings").put(b);
			return StubServer.ok("预约成功");
		});

		// The user's records, newest first, pageSize a page: the user's "maintains", else the seed's for that uid.
		s.on("service/maintainCosts", f -> {
			JSONObject u = store.user(f.get("uid"));
			if (u == null) {
				return StubServer.fail(1404, "请重新登录");
			}
			JSONArray all = u.has("maintains") ? u.getJSONArray("maintains") : store.seed.getJSONObject("maintains").optJSONArray(f.get("uid"));
			return StubServer.page(all == null ? new JSONArray() : all, f.get("pageIndex"), f.get("pageSize"), "暂无记录");
		});
	}

	/** The days a service type can be booked: "days" dates from tomorrow on, as yyyy-MM-dd. */
	private static List<String> dates(JSONObject type) throws Exception {
		List<String> list = new ArrayList<String>();
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < type.getInt("days"); i++) {
			c.add(Calendar.DAY_OF_MONTH, 1);
			list.add(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
		}
		return list;
	}

	/** How many bookings all users hold at this dealer for this service type, day and slot. */
	private static int booked(Store store, JSONObject type, String dealer, String day, String slot) throws Exception {
		int n = 0;
		for (JSONObject u : store.users.values()) {
			JSONArray list = u.optJSONArray("bookings");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject b = list.getJSONObject(i);
				if (b.getString("dealerid").equals(dealer) && b.getString("idtype").equals(type.getString("id")) && b.getString("ordertime").equals(day)
						&& b.getString("hourstime").equals(slot)) {
					n++;
				}
			}
		}
		return n;
	}

	private static JSONObject find(JSONArray list, String key, String value) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString(key).equals(value)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/** Great-circle distance in km from the request's latitude/longitude to the dealer's "lat,lng" (none: infinite). */
	private static double km(java.util.Map<String, String> f, JSONObject d) {
		String[] p = d.optString("googlemap").split(",");
		if (p.length < 2) {
			return Double.POSITIVE_INFINITY;
		}
		double lat1 = Math.toRadians(Double.parseDouble(f.get("latitude"))), lat2 = Math.toRadians(Double.parseDouble(p[0]));
		double dLng = Math.toRadians(Double.parseDouble(p[1]) - Double.parseDouble(f.get("longitude")));
		double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(a));
	}
}
