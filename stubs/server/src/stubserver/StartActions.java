// Stand-in backend actions the app needs at start: the user refresh, the area list, the recommended
// apps and the device registration.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartActions {

	public static void register(StubServer s) {
		Store store = s.store;

		s.on("member/getUserinfo", f -> {
			JSONObject u = store.user(f.get("uid"));
			if (u == null) {
				return StubServer.fail(1404, "请重新登录");
			}
			return StubServer.ok(store.render(u));
		});

		// id "0" lists the provinces, any other id the cities of that province.
		s.on("dealer/getArea", f -> {
			JSONArray areas = store.seed.getJSONArray("areas");
			JSONArray list = new JSONArray();
			for (int i = 0; i < areas.length(); i++) {
				JSONObject p = areas.getJSONObject(i);
				if ("0".equals(f.get("id"))) {
					list.put(new JSONObject().put("id", p.getInt("id")).put("name", p.getString("name")));
				} else if (String.valueOf(p.getInt("id")).equals(f.get("id"))) {
					list = p.getJSONArray("cities");
				}
			}
			if (list.length() == 0) {
				return StubServer.fail(3404, "暂无数据");
			}
			return StubServer.ok(list);
		});

		// The seed's image and download paths become addresses on this server.
		s.on("openapi/applist", f -> {
			JSONArray apps = store.seed.getJSONArray("apps");
			JSONArray list = new JSONArray();
			for (int i = 0; i < apps.length(); i++) {
				JSONObject a = new JSONObject(apps.getJSONObject(i).toString());
				if (a.getString("typeid").equals(f.get("typeid"))) {
					a.put("imgurl", s.url(a.getString("imgurl"))).put("fileurl", s.url(a.getString("fileurl")));
					list.put(a);
				}
			}
			if (list.length() == 0) {
				return StubServer.fail(3404, "暂无推荐应用");
			}
			return StubServer.ok(list);
		});

		// Records the device type the user is logged in on. Never answers 1404: the app would log out.
		s.on("service/addiosid", f -> {
			JSONObject u = store.user(f.get("uid"));
			if (u != null) {
				u.put("iosid", f.get("iosid"));
			}
			return StubServer.ok("ok");
		});
	}
}
