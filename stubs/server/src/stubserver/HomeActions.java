package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in server's actions for the Home and Center tabs: the daily sign-in, the points, the owner's
 * car data, the friends (a user's "friends" key: their uids) with the messages between two friends, and
 * the device sign-out. The seed's "friends" gives users (by name) friends, created as users if missing.
 */
final class HomeActions {

	static void register(StubServer s) {
		Store store = s.store;
		// The messages between two users ({"from": name, "time", "text"}), by their two uids in order.
		Map<String, JSONArray> messages = new HashMap<String, JSONArray>();
		try {
			JSONObject seeded = store.seed.getJSONObject("friends");
			for (Iterator<String> k = seeded.keys(); k.hasNext();) {
				String name = k.next();
				JSONObject u = store.userByName(name);
				JSONArray list = seeded.getJSONArray(name);
				for (int i = 0; i < list.length(); i++) {
					JSONObject f = list.getJSONObject(i);
					JSONObject friend = store.userByName(f.getString("userName"));
					if (friend == null) {
						friend = store.createUser(f.getString("userName"), f.getString("password"), f.getString("tel"),
								f.getString("email"));
						friend.put("sinhtml", f.getString("sinhtml"));
					}
					befriend(u, friend.getString("uid"));
					befriend(friend, u.getString("uid"));
					messages.put(pair(u.getString("uid"), friend.getString("uid")), f.getJSONArray("messages"));
				}
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}

		// One sign-in a day: records the mood text and the day, and adds the 50 points the app promises.
		s.on("member/sign", f -> {
			JSONObject u = store.user(f.get("uid"));
			if (u == null) {
				return StubServer.fail(1404, "请重新登录");
			}
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			if (today.equals(u.getString("sinhtmldate"))) {
				return StubServer.fail(1001, "您今天已经签到过了，明天再来吧");
			}
			u.put("sinhtml", f.get("title")).put("sinhtmldate", today).put("credit", u.getInt("credit") + 50);
			return StubServer.ok("签到成功，获得50马力");
		});

		s.on("member/getcredit", f -> {
			JSONObject u = store.user(f.get("uid"));
			if (u == null) {
				return StubServer.fail(1404, "请重新登录");
			}
			return StubServer.ok(new JSONObject().put("credit", u.getInt("credit")));
		});

		// cartype is a car model id (the seed's cartypes "bid"); "" leaves the model unchanged.
		s.on("service/updatecaruser", f -> {
			JSONObject u = store.user(f.get("uid"));
			if (u == null) {
				return StubServer.fail(1404, "请重新登录");
			}
			if (!f.get("cartype").isEmpty()) {
				JSONArray types = store.seed.getJSONArray("cartypes");
				String name = null;
				for (int i = 0; i < types.length(); i++) {
					if (types.getJSONObject(i).getString("bid").equals(f.get("cartype"))) {
						name = types.getJSONObject(i).getString("bname");
					}
				}
				if (name == null) {
					return StubServer.fail(3404, "没有这个车型");
				}
				u.put("carType", name);
			}
			u.put("tel", f.get("tel")).put("carNumbers", f.get("carnum"));
			return StubServer.ok("车主信息已更新");
		});

		// Each friend with the friend's mood.
		s.on("member/myimlist", f -> {
			JSONObject u = store.user(f.get("uid"));
			if (u == null) {
				return StubServer.fail(1404, "请重新登录");
			}
			JSONArray ids = u.optJSONArray("friends");
			JSONArray list = new JSONArray();
			for (int i = 0; ids != null && i < ids.length(); i++) {
				JSONObject friend = store.user(ids.getString(i));
				list.put(new JSONObject().put("uid", friend.getString("uid")).put("username", friend.getString("userName"))
						.put("imgurl", friend.optString("userimg")).put("message", friend.getString("sinhtml"))
						.put("touid", u.getString("uid")));
			}
			if (list.length() == 0) {
				return StubServer.fail(3404, "暂无好友");
			}
			return StubServer.ok(list);
		});

		// The messages between the user and a friend, as a page.
		s.on("member/pmview", f -> {
			JSONObject u = store.user(f.get("uid"));
			if (u == null) {
				return StubServer.fail(1404, "请重新登录");
			}
			JSONArray ids = u.optJSONArray("friends");
			boolean friends = false;
			for (int i = 0; ids != null && i < ids.length(); i++) {
				friends |= ids.getString(i).equals(f.get("touid"));
			}
			if (!friends) {
				return StubServer.fail(3404, "对方不是您的好友");
			}
			JSONArray list = messages.getOrDefault(pair(u.getString("uid"), f.get("touid")), new JSONArray());
			StringBuilder html = new StringBuilder("<html><body><h3>与" + store.user(f.get("touid")).getString("userName")
					+ "的消息</h3>");
			for (int i = 0; i < list.length(); i++) {
				JSONObject m = list.getJSONObject(i);
				html.append("<p><b>" + m.getString("from") + "</b> " + m.getString("time") + "<br/>" + m.getString("text") + "</p>");
			}
			if (list.length() == 0) {
				html.append("<p>暂无消息</p>");
			}
			return StubServer.ok(html.append("</body></html>").toString());
		});

		// Forgets the device the user was logged in on (service/addiosid). Never answers 1404: the app
		// logs out only on 1000.
		s.on("service/outiosid", f -> {
			JSONObject u = store.user(f.get("uid"));
			if (u != null) {
				u.remove("iosid");
			}
			return StubServer.ok("ok");
		});
	}

	/** Adds uid to the user's friends. */
	private static void befriend(JSONObject u, String uid) throws JSONException {
		if (!u.has("friends")) {
			u.put("friends", new JSONArray());
		}
		u.getJSONArray("friends").put(uid);
	}

	private static String pair(String uid1, String uid2) {
		return uid1.compareTo(uid2) < 0 ? uid1 + ":" + uid2 : uid2 + ":" + uid1;
	}
}
