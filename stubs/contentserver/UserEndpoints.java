// Part of the content-server stand-in (see ContentServer): the user centre. The signed-in member's
// check-in, points (credit/credit1, with their history in "credit_logs" and the level that
// "credit_levels" gives), messages, reminders, profile and avatar changes, and the invitation code
// and recommender he enters. Each member's own invitation code is YQ and his member_id in 4 digits.
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class UserEndpoints {

	static void register(ContentServer s) {
		// userInfo/m_membersign (UserSettingUtil.checkInBase; JsonUtil.getCheckInBean reads status, copywriting_credit)
		s.on("/member/sign", r -> {
			JsonObject m = r.member();
			if (m == null) {
				return Store.error("NO_ACCESS_TOKEN", "NO_ACCESS_TOKEN");
			}
			if (signedToday(r.store, m)) {
				return Store.error("ALREADY_SIGNED", "今天已经签过到了");
			}
			JsonObject sign = new JsonObject();
			sign.addProperty("member_id", Store.str(m, "member_id"));
			sign.addProperty("date", today());
			r.store.add("signs", sign);
			JsonObject rule = r.store.find("credit_rules", "action", "sign");
			int credit = Store.num(Store.str(rule, "credit"));
			addCredit(r.store, m, credit, Store.str(rule, "title"), Store.str(rule, "remark"));
			JsonObject o = new JsonObject();
			o.addProperty("status", "1");
			o.addProperty("copywriting_credit", "签到成功 积分+" + credit);
			return o;
		});
		// userInfo/system_message &offset= &count= (UserJsonUtil.getMessageList: id, title, send_time, content)
		s.on("/member/messages", r -> {
			JsonObject m = r.member();
			if (m == null) {
				return Store.error("NO_ACCESS_TOKEN", "NO_ACCESS_TOKEN");
			}
			List<JsonObject> mine = own(r.store, "messages", m);
			mine.sort((a, b) -> Long.compare(num(b, "send_time"), num(a, "send_time")));
			return Store.page(mine, r.intParam("offset", 0), r.intParam("count", 10));
		});
		// userInfo/m_credit_log &offset= &count= (UserJsonUtil.parseMyjiFen): the member's entries,
		// newest first, offset and count counting entries, grouped by day
		s.on("/member/credit_log", r -> {
			JsonObject m = r.member();
			if (m == null) {
				return Store.error("NO_ACCESS_TOKEN", "NO_ACCESS_TOKEN");
			}
			List<JsonObject> logs = own(r.store, "credit_logs", m);
			logs.sort((a, b) -> Store.str(b, "time").compareTo(Store.str(a, "time")));
			JsonArray days = new JsonArray();
			JsonObject day = null;
			for (com.google.gson.JsonElement e : Store.page(logs, r.intParam("offset", 0), r.intParam("count", 10))) {
				JsonObject log = e.getAsJsonObject();
				String date = Store.str(log, "time").split(" ")[0];
				if (day == null || !date.equals(Store.str(day, "dateline"))) {
					day = new JsonObject();
					day.addProperty("dateline", date);
					day.add("lists", new JsonArray());
					days.add(day);
				}
				JsonObject item = new JsonObject();
				item.addProperty("title", Store.str(log, "title"));
				item.addProperty("remark", Store.str(log, "remark"));
				item.addProperty("credit1", Store.str(log, "credit1"));
				item.addProperty("dateline", Store.str(log, "time"));
				day.getAsJsonArray("lists").add(item);
			}
			return days;
		});
		// userInfo/m_update_baseinfo: nick_name, email, brief (the phone), and password with old_password; the member as
		// UserJsonUtil.getSettingList reads him
		s.on("/member/update_baseinfo", r -> {
			JsonObject m = r.member();
			if (m == null) {
				return Store.error("NO_ACCESS_TOKEN", "NO_ACCESS_TOKEN");
			}
			if (r.param("nick_name").trim().isEmpty()) {
				return Store.error("NO_NICK_NAME", "昵称不能为空");
			}
			if (!r.param("password").isEmpty()) {
				if (!r.param("old_password").equals(Store.str(m, "password"))) {
					return Store.error("OLD_PASSWORD_ERROR", "原密码错误");
				}
				m.addProperty("password", r.param("password"));
			}
			m.addProperty("nick_name", r.param("nick_name").trim());
			m.addProperty("email", r.param("email"));
			m.addProperty("brief", r.param("brief"));
			return reply(r, m);
		});
		// userInfo/m_update_avatar: a multipart post of the picture as "avatar"; served under /upload/
		s.on("/member/update_avatar", r -> {
			JsonObject m = r.member();
			if (m == null) {
				return Store.error("NO_ACCESS_TOKEN", "NO_ACCESS_TOKEN");
			}
			if (r.param("avatar").isEmpty()) {
				return Store.error("NO_AVATAR", "请选择头像");
			}
			JsonObject pic = new JsonObject();
			pic.addProperty("dir", "upload/");
			pic.addProperty("filepath", "");
			pic.addProperty("filename", r.param("avatar"));
			m.add("avatar", pic);
			return reply(r, m);
		});
		// userInfo/rmenu (ConfigureUtils.parseModule reads "module": name, module_id, url)
		s.on("/member/menu", r -> {
			JsonArray list = new JsonArray();
			r.store.list("user_menu").forEach(list::add);
			JsonObject o = new JsonObject();
			o.add("module", list);
			return o;
		});
		// userInfo/invite_url (InvitePersonActivity reads the first item's content)
		s.on("/member/invite_rules", r -> {
			JsonArray a = new JsonArray();
			r.store.list("invite_rules").forEach(a::add);
			return a;
		});
		// baseset/inviterUserUrl (InvitePersonActivity reads [0].data.spreadcode): the code he entered
		s.on("/member/invite_code", r -> {
			JsonObject m = r.member();
			if (m == null) {
				return Store.error("NO_ACCESS_TOKEN", "NO_ACCESS_TOKEN");
			}
			JsonObject data = new JsonObject();
			data.addProperty("spreadcode", Store.str(m, "spreadcode"));
			JsonObject o = new JsonObject();
			o.add("data", data);
			JsonArray a = new JsonArray();
			a.add(o);
			return a;
		});
		// baseset/inviterUserUpdateUrl &spreadcode= (InvitePersonActivity reads copywriting): another
		// member's code, entered once
		s.on("/member/invite_update", r -> {
			JsonObject m = r.member();
			if (m == null) {
				return Store.error("NO_ACCESS_TOKEN", "NO_ACCESS_TOKEN");
			}
			if (!Store.str(m, "spreadcode").isEmpty()) {
				return Store.error("ALREADY_INVITED", "您已填写过邀请码");
			}
			String code = r.param("spreadcode").trim();
			JsonObject inviter = null;
			for (JsonObject u : r.store.list("users")) {
				if (inviteCode(u).equalsIgnoreCase(code)) {
					inviter = u;
				}
			}
			if (inviter == null) {
				return Store.error("NO_INVITER", "邀请码不存在");
			}
			if (inviter == m) {
				return Store.error("OWN_CODE", "不能填写自己的邀请码");
			}
			m.addProperty("spreadcode", inviteCode(inviter));
			JsonObject o = new JsonObject();
			o.addProperty("copywriting", "邀请人：" + Store.str(inviter, "nick_name"));
			return o;
		});
		// baseset/recommendUserUrl &mobile= (RecommendPersonActivity reads msg): the member who
		// recommended the app to him
		s.on("/member/recommend", r -> {
			JsonObject m = r.member();
			if (m == null) {
				return Store.error("NO_ACCESS_TOKEN", "请先登录");
			}
			JsonObject by = r.store.find("users", "mobile", r.param("mobile"));
			if (by == null) {
				return Store.error("NO_MEMBER", "该手机号不是会员");
			}
			if (by == m) {
				return Store.error("OWN_MOBILE", "不能推荐自己");
			}
			m.addProperty("recommend_mobile", r.param("mobile"));
			JsonObject o = new JsonObject();
			o.addProperty("msg", "推荐人：" + Store.str(by, "nick_name"));
			return o;
		});
	}

	/**
	 * Adds to a reply copy of the member what the centre shows beside his profile: whether he
	 * checked in today (isSign) and has a mobile (is_bind_mobile), his level (graname, digital,
	 * digitalname, nextgrade, nextgraderate: the share of the next level's points he has, empty at
	 * the top level) and the reminders (myData: title, mark, url, and total, his count of records
	 * in the section mark names).
	 */
	static void centre(Store st, JsonObject member, JsonObject out) {
		out.addProperty("isSign", signedToday(st, member) ? "1" : "0");
		out.addProperty("is_bind_mobile", Store.str(member, "mobile").isEmpty() ? "0" : "1");
		int credit = Store.num(Store.str(member.getAsJsonObject("credit"), "credit1"));
		List<JsonObject> levels = st.list("credit_levels");
		for (int i = 0; i < levels.size(); i++) {
			if (credit >= Store.num(Store.str(levels.get(i), "credit"))) {
				out.addProperty("graname", Store.str(levels.get(i), "name"));
				out.addProperty("digital", String.valueOf(i + 1));
				out.addProperty("digitalname", "LV" + (i + 1));
				JsonObject next = i + 1 < levels.size() ? levels.get(i + 1) : null;
				int need = next == null ? 0 : Store.num(Store.str(next, "credit"));
				out.addProperty("nextgrade", next == null ? "" : "再得" + (need - credit) + "积分升级为" + Store.str(next, "name"));
				out.addProperty("nextgraderate", next == null ? "" : String.valueOf((float) credit / need));
			}
		}
		JsonArray myData = new JsonArray();
		for (JsonObject rem : st.list("reminders")) {
			JsonObject o = rem.deepCopy();
			o.addProperty("total", String.valueOf(own(st, Store.str(rem, "mark"), member).size()));
			myData.add(o);
		}
		out.add("myData", myData);
	}

	/** His own invitation code. */
	static String inviteCode(JsonObject member) {
		return String.format("YQ%04d", Store.num(Store.str(member, "member_id")));
	}

	private static void addCredit(Store st, JsonObject m, int credit, String title, String remark) {
		JsonObject c = m.has("credit") ? m.getAsJsonObject("credit") : new JsonObject();
		c.addProperty("credit1", String.valueOf(Store.num(Store.str(c, "credit1")) + credit));
		m.add("credit", c);
		JsonObject log = new JsonObject();
		log.addProperty("member_id", Store.str(m, "member_id"));
		log.addProperty("title", title);
		log.addProperty("remark", remark);
		log.addProperty("credit1", (credit < 0 ? "" : "+") + credit);
		log.addProperty("time", Store.now());
		st.add("credit_logs", log);
	}

	private static boolean signedToday(Store st, JsonObject m) {
		for (JsonObject s : own(st, "signs", m)) {
			if (today().equals(Store.str(s, "date"))) {
				return true;
			}
		}
		return false;
	}

	private static List<JsonObject> own(Store st, String section, JsonObject m) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : st.list(section)) {
			if (Store.str(o, "member_id").equals(Store.str(m, "member_id"))) {
				out.add(o);
			}
		}
		return out;
	}

	private static String today() {
		return Store.now().split(" ")[0];
	}

	private static long num(JsonObject o, String field) {
		try {
			return Long.parseLong(Store.str(o, field));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The member as the app reads him, a one-item array without the password. */
	private static JsonArray reply(Request r, JsonObject m) {
		JsonObject out = m.deepCopy();
		out.remove("password");
		centre(r.store, m, out);
		JsonArray a = new JsonArray();
		a.add(out);
		return a;
	}
}
