// In-memory state of the stand-in for the app's backend server: the users, a notice queue per user and
// the seed catalogue read from stubs/server/seed.json (relative to the working directory, the project root).
package stubserver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {

	/** The keys of a user that the app's user parser reads (login, register and user-info replies). */
	private static final String[] USER_KEYS = { "uid", "userName", "carType", "isCarowner", "email", "tel", "groupid",
			"carNumbers", "xianxingset", "tixingset", "eventset_3", "eventset_4", "eventset_5", "eventset_6", "token",
			"sinhtml", "sinhtmldate", "userimg" };

	/** The seed catalogue; each area reads its own top-level key. */
	public final JSONObject seed;
	/** Users by uid. A user is a JSONObject holding the USER_KEYS plus password, credit and what areas add. */
	public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private final Map<String, List<JSONObject>> notices = new LinkedHashMap<String, List<JSONObject>>();
	private int nextUid = 1;

	public Store() {
		try {
			seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), "UTF-8"));
			// Each area may keep its catalogue in a seed-<area>.json of its own; its top-level keys join the seed.
			File[] more = new File("stubs/server").listFiles((dir, name) -> name.startsWith("seed-") && name.endsWith(".json"));
			for (File f : more) {
				JSONObject part = new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
				for (java.util.Iterator<String> k = part.keys(); k.hasNext();) {
					String key = k.next();
					seed.put(key, part.get(key));
				}
			}
			JSONArray seedUsers = seed.getJSONArray("users");
			for (int i = 0; i < seedUsers.length(); i++) {
				add(new JSONObject(seedUsers.getJSONObject(i).toString()));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Creates a user who is not a verified car owner, with no credit and every reminder off. */
	public JSONObject createUser(String name, String password, String tel, String email) throws JSONException {
		JSONObject u = new JSONObject();
		u.put("userName", name).put("password", password).put("tel", tel).put("email", email);
		return add(u);
	}

	private JSONObject add(JSONObject u) throws JSONException {
		if (!u.has("uid")) {
			u.put("uid", String.valueOf(nextUid));
		}
		nextUid = Math.max(nextUid, Integer.parseInt(u.getString("uid")) + 1);
		String[] blank = { "tel", "email", "carType", "carNumbers", "sinhtml", "sinhtmldate" };
		for (String key : blank) {
			if (!u.has(key)) {
				u.put(key, "");
			}
		}
		String[] off = { "xianxingset", "tixingset", "eventset_3", "eventset_4", "eventset_5", "eventset_6" };
		for (String key : off) {
			if (!u.has(key)) {
				u.put(key, 2);
			}
		}
		if (!u.has("isCarowner")) {
			u.put("isCarowner", "4");
		}
		if (!u.has("credit")) {
			u.put("credit", 0);
		}
		if (!u.has("token")) {
			u.put("token", UUID.randomUUID().toString().replace("-", ""));
		}
		users.put(u.getString("uid"), u);
		return u;
	}

	/** The user with this uid, or null. */
	public JSONObject user(String uid) {
		return uid == null ? null : users.get(uid);
	}

	public JSONObject userByName(String name) {
		return find("userName", name);
	}

	public JSONObject userByMobile(String tel) {
		return find("tel", tel);
	}

	private JSONObject find(String key, String value) {
		for (JSONObject u : users.values()) {
			if (u.optString(key).equals(value)) {
				return u;
			}
		}
		return null;
	}

	/** The user as the app's user parser reads it (the "msg" of login, register and user-info replies). */
	public JSONObject render(JSONObject u) throws JSONException {
		JSONObject r = new JSONObject();
		for (String key : USER_KEYS) {
			if (u.has(key)) {
				r.put(key, u.get(key));
			}
		}
		return r;
	}

	/** Queues a notice for the user; service/getnotice sends it once. */
	public void notice(String uid, String title, String content) throws JSONException {
		JSONObject n = new JSONObject();
		n.put("title", title).put("content", content).put("pushTime", System.currentTimeMillis()).put("uid", uid);
		notices.computeIfAbsent(uid, k -> new ArrayList<JSONObject>()).add(n);
	}

	/** The user's queued notices, removed from the queue. */
	public JSONArray takeNotices(String uid) {
		JSONArray a = new JSONArray();
		List<JSONObject> list = notices.remove(uid);
		if (list != null) {
			for (JSONObject n : list) {
				a.put(n);
			}
		}
		return a;
	}
}
