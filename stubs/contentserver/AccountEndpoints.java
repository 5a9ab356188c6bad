// Part of the content-server stand-in (see ContentServer): accounts. Login (name and password, a
// mobile and password, or a third-party platform id), registration, the mobile codes that an SMS
// would bring (issued into the store's "sms_codes", checked against the latest one), password
// reset and mobile binding. Members live in the store's "users".
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.UUID;

class AccountEndpoints {

	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(ContentServer s) {
		// userInfo/m_plant (LoginBaseActivity & co.; UserJsonUtil.getSettingConfigList / getSettingList)
		s.on("/member/plat", r -> {
			JsonObject config = new JsonObject();
			for (JsonObject c : r.store.list("login_config")) {
				JsonObject o = c.deepCopy();
				o.remove("name");
				config.add(Store.str(c, "name"), o);
			}
			JsonArray plat = new JsonArray();
			r.store.list("login_platforms").forEach(plat::add);
			JsonObject o = new JsonObject();
			o.add("config", config);
			o.add("plat", plat);
			return o;
		});
		// userInfo/m_login: type m2o or shouji with a password; any other type is a platform sign-in
		s.on("/member/login", r -> {
			String type = r.param("type");
			String name = r.param("member_name");
			String pwd = r.param("password");
			if ("m2o".equals(type) || "shouji".equals(type)) {
				if (name.isEmpty() || pwd.isEmpty()) {
					return Store.error("NO_NAME_OR_PASSWORD", "用户名或密码不能为空");
				}
				JsonObject m = r.store.find("users", "member_name", name);
				if (m == null) {
					m = r.store.find("users", "mobile", name);
				}
				if (m == null || !pwd.equals(Store.str(m, "password"))) {
					return Store.error("PASSWORD_ERROR", "用户名或密码错误");
				}
				return reply(m);
			}
			String pid = r.param("platform_id");
			if (type.isEmpty() || pid.isEmpty()) {
				return Store.error("NO_PLATFORM_ID", "第三方账号信息不完整");
			}
			for (JsonObject m : r.store.list("users")) {
				if (type.equals(Store.str(m, "type")) && pid.equals(Store.str(m, "platform_id"))) {
					return reply(m);
				}
			}
			JsonObject m = newMember(r, type + "_" + pid, r.param("nick_name"), type);
			m.addProperty("platform_id", pid);
			m.addProperty("type_name", r.param("type_name"));
			m.addProperty("is_exist_password", "0");
			String avatar = r.param("avatar_url");
			int slash = avatar.lastIndexOf('/');
			if (slash > 0 && slash < avatar.length() - 1) {
				JsonObject pic = new JsonObject();
				pic.addProperty("host", avatar.substring(0, slash + 1));
				pic.addProperty("dir", "");
				pic.addProperty("filepath", "");
				pic.addProperty("filename", avatar.substring(slash + 1));
				m.add("avatar", pic);
			}
			return reply(m);
		});
		// userInfo/m_register: type m2o (name, password, email) or shouji (mobile, password, code)
		s.on("/member/register", r -> {
			String name = r.param("member_name");
			String pwd = r.param("password");
			if (name.isEmpty() || pwd.isEmpty()) {
				return Store.error("NO_NAME_OR_PASSWORD", "用户名或密码不能为空");
			}
			if ("shouji".equals(r.param("type"))) {
				if (!codeMatches(r.store, name, r.first("mobile_verifycode", "verifycode"))) {
					return Store.error("VERIFYCODE_ERROR", "验证码错误");
				}
				if (r.store.find("users", "mobile", name) != null) {
					return Store.error("MOBILE_EXISTS", "该手机号已注册");
				}
				JsonObject m = newMember(r, name, name, "shouji");
				m.addProperty("mobile", name);
				m.addProperty("password", pwd);
				return reply(m);
			}
			if (r.param("email").isEmpty()) {
				return Store.error("NO_EMAIL", "请输入邮箱");
			}
			if (r.store.find("users", "member_name", name) != null) {
				return Store.error("NAME_EXISTS", "用户名已存在");
			}
			JsonObject m = newMember(r, name, name, "m2o");
			m.addProperty("email", r.param("email"));
			m.addProperty("password", pwd);
			return reply(m);
		});
		// userInfo/m_check_mobile_bind (MobileCheckActivity reads "is_bind")
		s.on("/member/check_mobile", r -> {
			JsonObject o = new JsonObject();
			o.addProperty("is_bind", r.store.find("users", "mobile", r.param("tel")) == null ? "0" : "1");
			return array(o);
		});
		// userInfo/m_sendcode: a code for any well-formed mobile; m_sendcode_retrieve: only for a bound one
		s.on("/member/sendcode", r -> sendCode(r, false));
		s.on("/member/sendcode_retrieve", r -> sendCode(r, true));
		// userInfo/m_check_verifycode (MobileSendCodeActivity reads "result", "0" = wrong)
		s.on("/member/check_code", r -> {
			JsonObject o = new JsonObject();
			o.addProperty("result", codeMatches(r.store, r.param("mobile"), r.param("verifycode")) ? "1" : "0");
			return array(o);
		});
		// userInfo/m_reset_password and m_mobile_rebind_retrieve: a new password for the mobile's member
		s.on("/member/reset_password", r -> {
			String mobile = r.param("member_name");
			if (!codeMatches(r.store, mobile, r.first("verifycode", "mobile_verifycode"))) {
				return Store.error("VERIFYCODE_ERROR", "验证码错误");
			}
			JsonObject m = r.store.find("users", "mobile", mobile);
			if (m == null) {
				return Store.error("MOBILE_NOT_BIND", "该手机号未注册");
			}
			if (r.param("password").isEmpty()) {
				return Store.error("NO_PASSWORD", "密码不能为空");
			}
			m.addProperty("password", r.param("password"));
			m.addProperty("is_exist_password", "1");
			return reply(m);
		});
		// userInfo/m_bind: binds the mobile (platform_id) to the signed-in member, with a password if sent
		s.on("/member/bind", r -> bind(r, r.param("platform_id"), r.first("verifycode", "mobile_verifycode")));
		// userInfo/m_mobile_rebind: replaces the member's mobile
		s.on("/member/rebind", r -> bind(r, r.param("new_mobile"), r.param("verifycode")));
	}

	private static Object sendCode(Request r, boolean mustBeBound) {
		String mobile = r.param("mobile");
		if (!mobile.matches("1\\d{10}")) {
			return Store.error("MOBILE_ERROR", "手机号格式不正确");
		}
		if (mustBeBound && r.store.find("users", "mobile", mobile) == null) {
			return Store.error("MOBILE_NOT_BIND", "该手机号未注册");
		}
		JsonObject c = new JsonObject();
		c.addProperty("mobile", mobile);
		c.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
		c.addProperty("time", Store.now());
		r.store.add("sms_codes", c);
		JsonObject o = new JsonObject();
		o.addProperty("mobile", mobile);
		o.addProperty("status", "1");
		return array(o);
	}

	/** Whether the code is the latest one issued for the mobile. */
	private static boolean codeMatches(Store st, String mobile, String code) {
		String latest = "";
		for (JsonObject c : st.list("sms_codes")) {
			if (mobile.equals(Store.str(c, "mobile"))) {
				latest = Store.str(c, "code");
			}
		}
		return !latest.isEmpty() && latest.equals(code);
	}

	private static Object bind(Request r, String mobile, String code) {
		JsonObject m = r.member();
		if (m == null) {
			return Store.error("NO_ACCESS_TOKEN", "NO_ACCESS_TOKEN");
		}
		if (!codeMatches(r.store, mobile, code)) {
			return Store.error("VERIFYCODE_ERROR", "验证码错误");
		}
		JsonObject other = r.store.find("users", "mobile", mobile);
		if (other != null && other != m) {
			return Store.error("MOBILE_EXISTS", "该手机号已被绑定");
		}
		m.addProperty("mobile", mobile);
		if (!r.param("password").isEmpty()) {
			m.addProperty("password", r.param("password"));
			m.addProperty("is_exist_password", "1");
		}
		return reply(m);
	}

	/** A new member with the next member_id and a fresh access token, added to "users". */
	private static JsonObject newMember(Request r, String name, String nick, String type) {
		int max = 0;
		for (JsonObject u : r.store.list("users")) {
			max = Math.max(max, Store.num(Store.str(u, "member_id")));
		}
		JsonObject m = new JsonObject();
		m.addProperty("id", String.valueOf(max + 1));
		m.addProperty("member_id", String.valueOf(max + 1));
		m.addProperty("member_name", name);
		m.addProperty("nick_name", nick.isEmpty() ? name : nick);
		m.addProperty("type", type);
		m.addProperty("access_token", "token-" + UUID.randomUUID());
		m.addProperty("is_exist_password", "1");
		return r.store.add("users", m);
	}

	/** The member as the app reads it (UserJsonUtil.getSettingList): a one-item array, no password. */
	private static JsonArray reply(JsonObject m) {
		JsonObject out = m.deepCopy();
		out.remove("password");
		return array(out);
	}

	private static JsonArray array(JsonObject o) {
		JsonArray a = new JsonArray();
		a.add(o);
		return a;
	}
}
