// Stand-in backend actions for the event centre: the events from seed-events.json (all, by dealer city and the
// user's own), sign-ups and who signed up, each event's page, a user's messages (one per sign-up)
// and the forum page, which lists the events.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The stand-in server's actions for one area of the app; see StubServer. */
final class EventActions {

	static void register(StubServer s) {
		try {
			register(s, s.store.seed);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void register(StubServer s, JSONObject seed) throws Exception {
		// Newest first; the seed lists them oldest first.
		List<JSONObject> events = new ArrayList<JSONObject>();
		JSONArray seedEvents = seed.getJSONArray("events");
		for (int i = seedEvents.length() - 1; i >= 0; i--) {
			JSONObject e = new JSONObject(seedEvents.getJSONObject(i).toString());
			events.add(e.put("url", s.url("/index.php/event/view/" + e.getInt("tid"))));
		}
		// Sign-ups in the order made; verified "1" has passed review, "0" waits for it.
		List<JSONObject> signups = new ArrayList<JSONObject>();
		JSONArray seedSignups = seed.getJSONArray("eventSignups");
		for (int i = 0; i < seedSignups.length(); i++) {
			signups.add(new JSONObject(seedSignups.getJSONObject(i).toString()));
		}

		s.on("event/eventlist", f -> page(events, f.get("pageIndex"), f.get("pageSize")));

		s.on("event/jxseventlist", f -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject e : events) {
				if (String.valueOf(e.getInt("cityid")).equals(f.get("cityid"))) {
					list.add(e);
				}
			}
			return page(list, f.get("pageIndex"), f.get("pageSize"));
		});

		// The events the user signed up for, last sign-up first.
		s.on("event/meeventlist", f -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = signups.size() - 1; i >= 0; i--) {
				JSONObject u = signups.get(i);
				if (u.getString("uid").equals(f.get("uid"))) {
					JSONObject e = new JSONObject(event(events, u.getInt("tid")).toString());
					list.add(e.put("uid", Integer.parseInt(f.get("uid"))).put("starttimefrom", e.get("starttime"))
							.put("starttimeto", e.get("endtime")).put("lastpost", e.get("dateline")));
				}
			}
			return page(list, f.get("pageIndex"), f.get("pageSize"));
		});

		s.on("event/eventisadd", f -> signup(signups, f.get("uid"), f.get("tid")) == null ? StubServer.ok("")
				: StubServer.fail(3404, "已报名"));

		s.on("event/addevent", f -> {
			if (event(events, Integer.parseInt(f.get("tid"))) == null) {
				return StubServer.fail(3404, "活动不存在");
			}
			if (signup(signups, f.get("uid"), f.get("tid")) != null) {
				return StubServer.fail(1001, "您已报名该活动");
			}
			JSONObject u = new JSONObject();
			for (String key : new String[] { "tid", "uid", "username", "phone", "sex", "message" }) {
				u.put(key, f.get(key));
			}
			signups.add(u.put("verified", "0").put("dateline", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
			return StubServer.ok("报名成功，请等待审核");
		});

		s.on("event/eventmemberlist", f -> {
			if (event(events, Integer.parseInt(f.get("tid"))) == null) {
				return StubServer.fail(3404, "暂无数据");
			}
			JSONObject pass = new JSONObject().put("data", new JSONArray());
			JSONObject unpass = new JSONObject().put("data", new JSONArray());
			for (JSONObject u : signups) {
				if (u.get("tid").toString().equals(f.get("tid"))) {
					JSONObject m = new JSONObject().put("uid", Integer.parseInt(u.getString("uid"))).put("username", u.get("username"))
							.put("verified", u.get("verified")).put("payment", "0").put("message", u.get("message"))
							.put("dateline", u.get("dateline")).put("groupid", "10");
					("1".equals(u.getString("verified")) ? pass : unpass).getJSONArray("data").put(m);
				}
			}
			pass.put("count", String.valueOf(pass.getJSONArray("data").length()));
			unpass.put("count", String.valueOf(unpass.getJSONArray("data").length()));
			return StubServer.ok(new JSONObject().put("pass", pass).put("unpass", unpass));
		});

		// A message per sign-up, last first; its id is the event's, whose page the app opens for it.
		s.on("service/getevents", f -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = signups.size() - 1; i >= 0; i--) {
				JSONObject u = signups.get(i);
				if (u.getString("uid").equals(f.get("uid"))) {
					String subject = event(events, u.getInt("tid")).getString("subject");
					boolean passed = "1".equals(u.getString("verified"));
					list.add(new JSONObject().put("id", u.getInt("tid")).put("subject", (passed ? "报名已通过：" : "报名已提交：") + subject)
							.put("message", "您报名的活动「" + subject + "」" + (passed ? "已通过审核" : "正在审核"))
							.put("time", u.get("dateline")));
				}
			}
			return page(list, f.get("page"), f.get("pagesize"));
		});

		// The event's page: /index.php/event/view/{tid}.
		s.raw("/index.php/event/view/", ex -> {
			String path = ex.getRequestURI().getPath();
			JSONObject e = event(events, Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)));
			String html = e == null ? "<html><body>活动不存在</body></html>"
					: "<html><head><meta charset=\"utf-8\"><title>" + e.optString("subject") + "</title></head><body><h3>"
							+ e.optString("subject") + "</h3><p>" + e.optString("author") + "</p><p>时间：" + e.optString("starttime")
							+ " 至 " + e.optString("endtime") + "</p><p>地点：" + e.optString("place") + "</p><p>"
							+ e.optString("content") + "</p></body></html>";
			byte[] body = html.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			ex.sendResponseHeaders(e == null ? 404 : 200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});

		// The forum (ForumActivity, /index.php/forum): the events as its topics, each linking to its page.
		s.raw("/index.php/forum", ex -> {
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>车友论坛</title></head><body><h3>车友论坛</h3>");
			for (JSONObject e : events) {
				html.append("<p><a href=\"").append(e.optString("url")).append("\">").append(e.optString("subject")).append("</a></p>");
			}
			byte[] body = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
	}

	/** One page (from 1) of the list; past the end, code 3404. */
	private static String page(List<JSONObject> list, String index, String size) throws JSONException {
		return StubServer.page(new JSONArray(list), index, size, "暂无数据");
	}

	private static JSONObject event(List<JSONObject> events, int tid) {
		for (JSONObject e : events) {
			if (e.optInt("tid") == tid) {
				return e;
			}
		}
		return null;
	}

	private static JSONObject signup(List<JSONObject> signups, String uid, String tid) {
		for (JSONObject u : signups) {
			if (u.optString("uid").equals(uid) && u.optString("tid").equals(tid)) {
				return u;
			}
		}
		return null;
	}
}
