// Stand-in backend actions for upkeep costs, part prices and insurance records: the cost calculator, the parts
// search (the parts backend's own path, outside index.php) and the user's insurance policies.
package stubserver;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The stand-in server's actions for one area of the app; see StubServer. */
final class CostActions {

	static void register(StubServer s) {
		Store store = s.store;

		// The seed's policies belong to the seed users; each user keeps them under "insurance".
		try {
			JSONObject policies = store.seed.getJSONObject("insurance");
			for (Iterator<String> k = policies.keys(); k.hasNext();) {
				String uid = k.next();
				store.user(uid).put("insurance", new JSONArray(policies.getJSONArray(uid).toString()));
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}

		// Every interval up to the longest item cycle: the items due at that mileage, parts price from the table,
		// labour as hours times the hourly rate, and the total per mileage.
		s.on("service/calculator", f -> {
			if (store.user(f.get("uid")) == null) {
				return StubServer.fail(1404, "请重新登录");
			}
			JSONObject upkeep = store.seed.getJSONObject("upkeep");
			JSONObject model = upkeep.getJSONObject("models").optJSONObject(f.get("cartype"));
			if (model == null) {
				return StubServer.fail(3404, "暂无该车型的保养数据");
			}
			int interval = model.getInt("interval");
			JSONArray items = model.getJSONArray("items");
			int cycle = interval;
			for (int i = 0; i < items.length(); i++) {
				cycle = Math.max(cycle, items.getJSONObject(i).getInt("every"));
			}
			JSONArray rows = new JSONArray();
			JSONArray totals = new JSONArray();
			for (int km = interval; km <= cycle; km += interval) {
				double total = 0;
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);
					if (km % item.getInt("every") == 0) {
						double labour = item.getDouble("hours") * upkeep.getDouble("labourRate");
						rows.put(new JSONObject().put("mname", item.getString("mname")).put("instr", km + "公里")
								.put("aprice", money(item.getDouble("aprice"))).put("shopprice", money(labour)));
						total += item.getDouble("aprice") + labour;
					}
				}
				totals.put(new JSONObject().put("instr", km + "公里").put("price", money(total)));
			}
			return StubServer.ok(new JSONObject().put("mileage", String.valueOf(interval)).put("cinfonewarr", rows)
					.put("totalprice", totals));
		});

		// brand is the model's name and cartype the sub-model's (empty for all); name and number match in part.
		s.on("/inteface/API_GetPart.ashx", f -> {
			String bid = null;
			String cid = null;
			JSONArray models = store.seed.getJSONArray("cartypes");
			for (int i = 0; i < models.length(); i++) {
				if (models.getJSONObject(i).getString("bname").equals(f.get("brand"))) {
					bid = models.getJSONObject(i).getString("bid");
					JSONArray subs = models.getJSONObject(i).getJSONArray("cartype");
					for (int j = 0; j < subs.length(); j++) {
						if (subs.getJSONObject(j).getString("cname").equals(f.get("cartype"))) {
							cid = subs.getJSONObject(j).getString("cid");
						}
					}
				}
			}
			JSONArray parts = store.seed.getJSONArray("parts");
			JSONArray found = new JSONArray();
			for (int i = 0; i < parts.length(); i++) {
				JSONObject p = parts.getJSONObject(i);
				if (p.getString("bid").equals(bid) && (cid == null || fits(p, cid))
						&& p.getString("name").contains(f.getOrDefault("sparename", ""))
						&& p.getString("num").toLowerCase().contains(f.getOrDefault("sparecode", "").toLowerCase())) {
					found.put(new JSONObject().put("num", p.getString("num")).put("name", p.getString("name"))
							.put("price", String.format(Locale.ROOT, "%.4f", p.getDouble("price"))));
				}
			}
			return StubServer.page(found, f.get("pageNum"), f.get("itemNum"), "您查询的备件不存在");
		});

		s.on("service/getInsurance", f -> {
			JSONObject u = store.user(f.get("uid"));
			if (u == null) {
				return StubServer.fail(1404, "请重新登录");
			}
			JSONArray list = u.optJSONArray("insurance");
			if (list == null || list.length() == 0) {
				return StubServer.fail(3404, "暂无保险记录");
			}
			return StubServer.ok(list);
		});
	}

	/** A part without "cids" fits every sub-model of its model. */
	private static boolean fits(JSONObject part, String cid) throws JSONException {
		JSONArray cids = part.optJSONArray("cids");
		for (int i = 0; cids != null && i < cids.length(); i++) {
			if (cids.getString(i).equals(cid)) {
				return true;
			}
		}
		return cids == null;
	}

	private static String money(double yuan) {
		return String.format(Locale.ROOT, "%.2f", yuan);
	}
}
