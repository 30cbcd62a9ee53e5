// Stand-in backend actions for points and the exchange centre: an owner's points at each dealer, the gifts and
// services offered for 马力 (the user's "credit") with their stock, exchange orders that take credit and stock, and a
// user's orders and event prizes. Catalogue: seed-points.json.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PointActions {

	static void register(StubServer s) {
		Store store = s.store;
		// Each user's exchange orders, by uid.
		Map<String, JSONArray> orders = new HashMap<String, JSONArray>();

		s.on("service/getMemberPoints", f -> {
			JSONArray rows = mine(s, "memberpoints", f.get("uid"));
			return rows.length() == 0 ? StubServer.fail(3404, "暂无积分") : StubServer.ok(rows);
		});

		// typeid "0" lists every item, "3" the real gifts, "4" the services.
		s.on("openapi/getlist", f -> {
			JSONArray gifts = store.seed.getJSONArray("gifts");
			JSONArray list = new JSONArray();
			for (int i = 0; i < gifts.length(); i++) {
				JSONObject g = gifts.getJSONObject(i);
				if ("0".equals(f.get("typeid")) || g.getString("typeid").equals(f.get("typeid"))) {
					list.put(new JSONObject(g.toString()).put("imgurl", s.url(g.getString("imgurl"))));
				}
			}
			return page(list, f, "暂无数据");
		});

		s.on("exchange/orderinfo", f -> {
			JSONObject u = store.user(f.get("uid"));
			JSONObject g = null;
			JSONArray gifts = store.seed.getJSONArray("gifts");
			for (int i = 0; i < gifts.length(); i++) {
				if (gifts.getJSONObject(i).getString("id").equals(f.get("gid"))) {
					g = gifts.getJSONObject(i);
				}
			}
			int credit = g.getInt("credit");
			if (u.optInt("credit") < credit) {
				return StubServer.fail(4001, "您的马力数不足!");
			}
			if (g.getInt("count") < 1) {
				return StubServer.fail(4002, "该礼品已兑换完");
			}
			u.put("credit", u.optInt("credit") - credit);
			g.put("count", String.valueOf(g.getInt("count") - 1));
			JSONObject o = new JSONObject().put("id", g.getString("id")).put("imgurl", s.url(g.getString("imgurl")))
					.put("name", g.getString("name")).put("credit", g.getString("credit"))
					.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
					.put("realName", f.get("realName")).put("mobile", f.get("mobile")).put("dealer", f.get("dealer"))
					.put("address", f.get("address"));
			orders.computeIfAbsent(u.getString("uid"), k -> new JSONArray()).put(o);
			return StubServer.ok("兑换成功");
		});

		s.on("exchange/getmylist", f -> page(orders.getOrDefault(f.get("uid"), new JSONArray()), f, "暂无兑换记录"));

		s.on("exchange/getmyevent_goods", f -> page(mine(s, "eventprizes", f.get("uid")), f, "暂无获奖记录"));
	}

	/** The rows of a seed list that belong to the user, with image paths made addresses on the server. */
	private static JSONArray mine(StubServer s, String key, String uid) throws JSONException {
		JSONArray all = s.store.seed.getJSONArray(key);
		JSONArray rows = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject r = new JSONObject(all.getJSONObject(i).toString());
			if (r.getString("uid").equals(uid)) {
				rows.put(r.has("imgurl") ? r.put("imgurl", s.url(r.getString("imgurl"))) : r);
			}
		}
		return rows;
	}

	private static String page(JSONArray rows, Map<String, String> f, String none) throws JSONException {
		return StubServer.page(rows, f.get("pageIndex"), f.get("pageSize"), none);
	}
}
