package stubserver;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in server's actions for driving restrictions and traffic tickets: the restriction table per city and
 * weekday, the tickets kept per plate and engine number, and the provinces and cities with their query pages.
 */
final class TrafficActions {

	static void register(StubServer s) {
		try {
			add(s);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private static void add(StubServer s) throws JSONException {
		JSONObject seed = s.store.seed;
		JSONArray limitCities = seed.getJSONArray("limitCities");
		JSONArray provinces = seed.getJSONArray("wzProvinces");
		// The vehicles with their tickets, by plate.
		Map<String, JSONObject> vehicles = new HashMap<String, JSONObject>();
		JSONArray seedVehicles = seed.getJSONArray("vehicles");
		for (int i = 0; i < seedVehicles.length(); i++) {
			JSONObject v = new JSONObject(seedVehicles.getJSONObject(i).toString());
			vehicles.put(v.getString("plate"), v);
		}
		// The names of the cities that have a query page, by id.
		Map<String, String> pages = new HashMap<String, String>();
		for (int i = 0; i < provinces.length(); i++) {
			JSONArray cities = provinces.getJSONObject(i).getJSONArray("cities");
			for (int j = 0; j < cities.length(); j++) {
				pages.put(String.valueOf(cities.getJSONObject(j).getInt("id")), cities.getJSONObject(j).getString("name"));
			}
		}

		// The cities with restriction data, for a request that names its client.
		s.on("openapi/getxxcity", f -> {
			if (!f.containsKey("client_id")) {
				return StubServer.fail(1001, "缺少参数client_id");
			}
			JSONArray list = new JSONArray();
			for (int i = 0; i < limitCities.length(); i++) {
				JSONObject c = limitCities.getJSONObject(i);
				list.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name")));
			}
			return StubServer.ok(list);
		});

		// The week's table, index 0 = Sunday to 6 = Saturday: the restricted end digits of each weekday, [] for none.
		s.on("openapi/getdriverdate", f -> {
			for (int i = 0; i < limitCities.length(); i++) {
				JSONObject c = limitCities.getJSONObject(i);
				if (String.valueOf(c.getInt("id")).equals(f.get("cityid"))) {
					JSONObject week = c.getJSONObject("week");
					JSONArray date = new JSONArray();
					for (int day = 0; day < 7; day++) {
						date.put(week.optJSONArray(String.valueOf(day)) == null ? new JSONArray() : week.getJSONArray(String.valueOf(day)));
					}
					return StubServer.ok(new JSONObject().put("name", c.getString("name")).put("cityid", String.valueOf(c.getInt("id")))
							.put("date", date).put("note", c.getString("note")));
				}
			}
			return StubServer.fail(3404, "该城市暂无限行信息");
		});

		// The engine number must match, unless it is left out for a plate from outside Beijing.
		s.on("openapi/getche", f -> {
			String plate = f.getOrDefault("busLicense", "").toUpperCase();
			String engine = f.getOrDefault("engineLicense", "");
			JSONObject v = vehicles.get(plate);
			if (v == null) {
				return StubServer.fail(3404, "没有查到违章记录");
			}
			if ((!engine.isEmpty() || plate.startsWith("京")) && !engine.equalsIgnoreCase(v.getString("engine"))) {
				return StubServer.fail(1001, "车牌号与发动机号不符");
			}
			if (v.getJSONArray("tickets").length() == 0) {
				return StubServer.fail(3404, "没有查到违章记录");
			}
			return StubServer.ok(v.getJSONArray("tickets"));
		});

		s.on("openapi/getwzp", f -> {
			JSONArray list = new JSONArray();
			for (int i = 0; i < provinces.length(); i++) {
				JSONObject p = provinces.getJSONObject(i);
				list.put(new JSONObject().put("id", p.getInt("id")).put("name", p.getString("name")));
			}
			return StubServer.ok(list);
		});

		// The cities of a province, each with the address of its query page on this server.
		s.on("openapi/getcity", f -> {
			for (int i = 0; i < provinces.length(); i++) {
				JSONObject p = provinces.getJSONObject(i);
				if (String.valueOf(p.getInt("id")).equals(f.get("cityid"))) {
					JSONArray list = new JSONArray();
					JSONArray cities = p.getJSONArray("cities");
					for (int j = 0; j < cities.length(); j++) {
						JSONObject c = cities.getJSONObject(j);
						list.put(new JSONObject(c.toString()).put("weburl", s.url("/wz/" + c.getInt("id") + ".html")));
					}
					return StubServer.ok(list);
				}
			}
			return StubServer.fail(3404, "暂无数据");
		});

		// A city's query page: /wz/<city id>.html, a form that queries openapi/getche.
		s.raw("/wz/", ex -> {
			String id = ex.getRequestURI().getPath().replaceAll("^/wz/|\\.html$", "");
			String name = pages.get(id);
			byte[] body = (name == null ? "<html><body>404</body></html>"
					: "<html><head><meta charset=\"utf-8\"><title>" + name + "交通违法查询</title></head><body><h3>" + name
							+ "交通违法查询</h3><form method=\"post\" action=\"" + s.url("/v2/index.php/openapi/getche") + "\">"
							+ "车牌号<input name=\"busLicense\"> 发动机号<input name=\"engineLicense\"> <input type=\"submit\" value=\"查询\">"
							+ "</form></body></html>").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			ex.sendResponseHeaders(name == null ? 404 : 200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		});
	}
}
