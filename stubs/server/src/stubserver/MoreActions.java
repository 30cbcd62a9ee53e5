package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** The stand-in server's actions for the More tab: version check, push settings and the owner-certification verdict. */
final class MoreActions {

	/** setpush's typeid (1 limit line, 2 insurance, 3 to 6 the others) to the user key getUserinfo sends. */
	private static final String[] PUSH_KEYS = { null, "xianxingset", "tixingset", "eventset_3", "eventset_4", "eventset_5", "eventset_6" };

	static void register(StubServer s) {
		Store store = s.store;

		// The newest version in the seed.
		s.on("openapi/version", f -> {
			JSONArray versions = store.seed.getJSONArray("versions");
			JSONObject newest = versions.getJSONObject(0);
			for (int i = 1; i < versions.length(); i++) {
				if (versions.getJSONObject(i).getInt("versionCode") > newest.getInt("versionCode")) {
					newest = versions.getJSONObject(i);
				}
			}
			return StubServer.ok(new JSONObject(newest.toString()).put("url", s.url(newest.getString("url"))));
		});

		// type "21" lists the insurance reminder's time slots, "22" the limit line's.
		s.on("service/getpushtime", f -> {
			if (store.user(f.get("uid")) == null) {
				return StubServer.fail(1404, "请重新登录");
			}
			JSONArray slots = store.seed.getJSONObject("pushtimes").optJSONArray(f.get("type"));
			if (slots == null) {
				return StubServer.fail(3404, "暂无数据");
			}
			return StubServer.ok(slots);
		});

		// set 1 turns the reminder on, 2 off; the limit line and insurance reminders keep the chosen time slot.
		s.on("service/setpush", f -> {
			JSONObject u = store.user(f.get("uid"));
			if (u == null) {
				return StubServer.fail(1404, "请重新登录");
			}
			int type = Integer.parseInt(f.get("typeid"));
			u.put(PUSH_KEYS[type], Integer.parseInt(f.get("set")));
			if (type <= 2) {
				u.put("pushtime_" + type, f.get("time"));
			}
			return StubServer.ok("设置成功");
		});

		// The notice poll: a certification under review (member/ownerVerify) is decided first, against the
		// seed's cars, and its verdict joins the notices. verifyName and verifyVin stay
		// (the verified owner's password reset checks them).
		s.on("service/getnotice", f -> {
			JSONObject u = store.user(f.get("uid"));
			if (u == null) {
				return StubServer.fail(1404, "请重新登录");
			}
			if ("2".equals(u.optString("isCarowner")) && u.has("verifyVin")) {
				boolean known = false;
				JSONArray cars = store.seed.getJSONArray("cars");
				for (int i = 0; i < cars.length(); i++) {
					JSONObject car = cars.getJSONObject(i);
					known |= car.getString("name").equals(u.getString("verifyName"))
							&& car.getString("vin").equalsIgnoreCase(u.getString("verifyVin"));
				}
				u.put("isCarowner", known ? "1" : "3");
				if (known) {
					store.notice(u.getString("uid"), "恭喜您成功通过车主认证", "您的车主认证已审核通过，现在可以享受车主专属服务了。");
				} else {
					store.notice(u.getString("uid"), "车主认证失败", "您填写的姓名与车架号不匹配，请核对后重新提交认证。");
				}
			}
			return StubServer.ok(store.takeNotices(u.getString("uid")));
		});
	}
}
