// Stand-in backend actions for the account screens: log in, register, quick register, verification codes,
// password recovery and change, and the owner-certification request.
package stubserver;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public final class AccountActions {

	/** Each server's issued codes by contact (phone or e-mail), for the tests to read as the user would. */
	private static final Map<StubServer, Map<String, String>> ISSUED = Collections.synchronizedMap(new WeakHashMap<StubServer, Map<String, String>>());
	private static final SecureRandom RANDOM = new SecureRandom();

	/** The last code this server sent to the contact, or null. */
	public static String lastCode(StubServer s, String contact) {
		return ISSUED.get(s).get(contact);
	}

	static void register(StubServer s) {
		Store store = s.store;
		Map<String, String> codes = new HashMap<String, String>();
		// Password recovery codes: code -> uid (member/getpasstwo carries the code alone).
		Map<String, String> resets = new HashMap<String, String>();
		ISSUED.put(s, codes);

		s.on("member/public_login", f -> login(store, store.userByName(f.get("username")), f.get("password")));
		s.on("member/mobile_login", f -> login(store, store.userByMobile(f.get("mobile")), f.get("password")));

		// typeId "1" sends the code by text message to a mobile number, "2" by e-mail.
		s.on("openapi/getcheck", f -> {
			String contact = f.get("contact");
			if ("1".equals(f.get("typeId")) ? !contact.matches("1[3-9]\\d{9}") : !contact.contains("@")) {
				return StubServer.fail(1001, "请输入正确的手机号或邮箱");
			}
			send(codes, contact);
			return StubServer.ok("验证码已发送，请查收");
		});

		s.on("member/reg", f -> {
			String contact = f.get("contact");
			if (!f.get("checkcode").equals(codes.get(contact))) {
				return StubServer.fail(1001, "验证码错误");
			}
			if (store.userByName(f.get("username")) != null) {
				return StubServer.fail(1001, "用户名已被注册");
			}
			if (byContact(store, contact) != null) {
				return StubServer.fail(1001, "该手机号或邮箱已被注册");
			}
			codes.remove(contact);
			boolean phone = "1".equals(f.get("checktype"));
			JSONObject u = store.createUser(f.get("username"), f.get("password"), phone ? contact : "", phone ? "" : contact);
			return StubServer.ok(store.render(u));
		});

		// The account is named after the mobile number.
		s.on("member/quick_auth", f -> {
			String mobile = f.get("mobile");
			if (!f.get("mobile_checkcode").equals(codes.get(mobile))) {
				return StubServer.fail(1001, "验证码错误");
			}
			if (store.userByMobile(mobile) != null || store.userByName(mobile) != null) {
				return StubServer.fail(1001, "该手机号已被注册");
			}
			codes.remove(mobile);
			return StubServer.ok(store.render(store.createUser(mobile, f.get("password"), mobile, "")));
		});

		// A certified owner: the name and VIN the certification was granted on. type "2" phone, "1" e-mail.
		s.on("member/carhostgetpass", f -> {
			for (JSONObject u : store.users.values()) {
				if ("1".equals(u.optString("isCarowner")) && u.optString("verifyName").equals(f.get("realname"))
						&& u.optString("verifyVin").equalsIgnoreCase(f.get("carid"))) {
					return sendReset(codes, resets, u, f.get("type"));
				}
			}
			return StubServer.fail(1001, "车主姓名与车架号不匹配");
		});

		s.on("member/usergetpass", f -> {
			JSONObject u = store.userByName(f.get("username"));
			if (u == null || !u.optString("1".equals(f.get("type")) ? "email" : "tel").equals(f.get("contact"))) {
				return StubServer.fail(1001, "用户名与绑定的手机号或邮箱不匹配");
			}
			return sendReset(codes, resets, u, f.get("type"));
		});

		s.on("member/getpasstwo", f -> {
			String uid = resets.get(f.get("checkcode"));
			if (uid == null) {
				return StubServer.fail(1001, "验证码错误");
			}
			if (!f.get("password").equals(f.get("repassword"))) {
				return StubServer.fail(1001, "两次密码不一致");
			}
			resets.remove(f.get("checkcode"));
			store.user(uid).put("password", f.get("password"));
			return StubServer.ok("密码已重置，请用新密码登录");
		});

		// The reply's data is the text the app shows.
		s.on("member/changePassword", f -> {
			JSONObject u = store.user(f.get("uid"));
			if (u == null) {
				return StubServer.fail(1404, "请重新登录");
			}
			if (!u.getString("password").equals(f.get("oldpassword"))) {
				return StubServer.fail(1001, "原密码错误");
			}
			if (!f.get("newpassword").equals(f.get("newpassword2"))) {
				return StubServer.fail(1001, "两次密码不一致");
			}
			u.put("password", f.get("newpassword"));
			return StubServer.ok("ok", "密码修改成功");
		});

		// Puts the account under review; the verdict comes later as a notice, judged on verifyName and verifyVin.
		s.on("member/ownerVerify", f -> {
			JSONObject u = store.user(f.get("uid"));
			if (u == null) {
				return StubServer.fail(1404, "请重新登录");
			}
			u.put("isCarowner", "2").put("verifyName", f.get("name")).put("verifyVin", f.get("vehicleFrameNu"));
			return StubServer.ok("认证信息已提交，请等待审核");
		});
	}

	private static String login(Store store, JSONObject u, String password) throws Exception {
		if (u == null || !u.getString("password").equals(password)) {
			return StubServer.fail(1001, "用户名或密码错误");
		}
		return StubServer.ok(store.render(u));
	}

	private static JSONObject byContact(Store store, String contact) {
		for (JSONObject u : store.users.values()) {
			if (contact.equals(u.optString("tel")) || contact.equals(u.optString("email"))) {
				return u;
			}
		}
		return null;
	}

	/** Sends a new random code to the contact, printed here as the text message or e-mail would reach the user. */
	private static String send(Map<String, String> codes, String contact) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		codes.put(contact, code);
		System.out.println("stub server: to " + contact + ": 您的验证码是 " + code);
		return code;
	}

	private static String sendReset(Map<String, String> codes, Map<String, String> resets, JSONObject u, String type) throws Exception {
		String contact = u.optString("1".equals(type) ? "email" : "tel");
		if (contact.isEmpty()) {
			return StubServer.fail(1001, "该账号未绑定此找回方式");
		}
		resets.put(send(codes, contact), u.getString("uid"));
		return StubServer.ok("验证码已发送");
	}
}
