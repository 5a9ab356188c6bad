// Part of the content-server stand-in (see ContentServer): the sign-up, card and apps modules. Sign-up
// events ("signups") with their form page and the members' sign-ups ("signup_entries"); the cards
// ("cards"), whose items name content items; the life-service groups ("apps"), whose entries name
// modules of the "modules" section.
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class CardsEndpoints {

	static void register(ContentServer s) {
		// signup list (SignUpFragment, tab 全部; SignUpJsonUtil.getRegisterData): &offset= &count=
		s.on("/signup/list", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject e : r.store.list("signups")) {
				out.add(event(r, e));
			}
			return Store.page(out, r.intParam("offset", 0), r.intParam("count", 20));
		});
		// signup feedback_list (tab 我的): &access_token= &offset= &count= — the member's sign-ups,
		// newest first, each with its event and its review state as "process".
		s.on("/signup/mine", r -> {
			JsonObject m = r.member();
			if (m == null) {
				return Store.error("NO_ACCESS_TOKEN", "请先登录");
			}
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject en : r.store.list("signup_entries")) {
				JsonObject e = r.store.find("signups", "id", Store.str(en, "signup_id"));
				if (e != null && Store.str(en, "member_id").equals(Store.str(m, "member_id"))) {
					JsonObject o = event(r, e);
					o.addProperty("id", Store.str(en, "id"));
					o.addProperty("process", Store.str(en, "process"));
					out.add(o);
				}
			}
			Collections.reverse(out);
			return Store.page(out, r.intParam("offset", 0), r.intParam("count", 20));
		});
		// An event's url (opened in the app's web view): the form, which asks the app for the member
		// (window.android.callUserInfo, answered through getUserInfo) and posts to /signup/submit.
		s.on("/signup/form", r -> {
			JsonObject e = r.store.find("signups", "id", r.param("id"));
			if (e == null) {
				return "<html><body>活动不存在</body></html>";
			}
			return "<html><head><title>" + Store.str(e, "title") + "</title></head><body><h1>" + Store.str(e, "title")
					+ "</h1><p>" + Store.str(e, "brief") + "</p><form method=\"post\" action=\"/signup/submit\">"
					+ "<input type=\"hidden\" name=\"id\" value=\"" + Store.str(e, "id") + "\"/>"
					+ "<input type=\"hidden\" name=\"access_token\" id=\"access_token\"/>"
					+ "<p>姓名 <input name=\"name\"/></p><p>手机 <input name=\"mobile\"/></p>"
					+ "<button type=\"submit\">提交报名</button></form><script>"
					+ "function getUserInfo(info){if(info&&info.userInfo){document.getElementById('access_token').value=info.userInfo.userTokenKey;}}"
					+ "if(window.android){window.android.callUserInfo();}</script></body></html>";
		});
		// The form's post: id, access_token, name, mobile. Stores the sign-up, unreviewed.
		s.on("/signup/submit", r -> {
			JsonObject e = r.store.find("signups", "id", r.param("id"));
			JsonObject m = r.member();
			String refused = e == null ? "活动不存在"
					: !"1".equals(Store.str(e, "status")) ? "报名已结束"
					: m == null && "1".equals(Store.str(e, "is_login")) ? "请先登录"
					: r.param("name").trim().isEmpty() || r.param("mobile").trim().isEmpty() ? "请填写姓名和手机"
					: null;
			if (refused == null && m != null) {
				for (JsonObject en : r.store.list("signup_entries")) {
					if (Store.str(en, "signup_id").equals(r.param("id")) && Store.str(en, "member_id").equals(Store.str(m, "member_id"))) {
						refused = "您已报名";
					}
				}
			}
			if (refused != null) {
				return "<html><body>" + refused + "</body></html>";
			}
			JsonObject en = new JsonObject();
			en.addProperty("signup_id", r.param("id"));
			en.addProperty("member_id", m == null ? "" : Store.str(m, "member_id"));
			en.addProperty("name", r.param("name").trim());
			en.addProperty("mobile", r.param("mobile").trim());
			en.addProperty("process", "0");
			en.addProperty("create_time", Store.now());
			r.store.add("signup_entries", en);
			return "<html><body>报名成功</body></html>";
		});

		// card card (CardFragment; CardJosnUtil.parseCard): the cards, each item naming a content item
		// ("content_id") given as the lists give it.
		s.on("/card/list", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject c : r.store.list("cards")) {
				JsonObject o = c.deepCopy();
				JsonArray items = new JsonArray();
				for (JsonElement el : c.getAsJsonArray("content")) {
					JsonObject it = el.getAsJsonObject();
					JsonObject named = NewsEndpoints.content(r.store, Store.str(it, "content_id"));
					JsonObject item = named == null ? it.deepCopy() : NewsEndpoints.listItem(r.store, named);
					for (String f : it.keySet()) {
						item.add(f, it.get(f));
					}
					item.addProperty("cardid", Store.str(c, "id"));
					items.add(item);
				}
				o.addProperty("contentnumber", String.valueOf(items.size()));
				o.add("content", items);
				out.add(o);
			}
			return out;
		});

		// apps app_list (AppsFragment; AppsModuleJsonUtil.getLifeModuleList): the groups, each entry
		// naming a module ("module_id") or a link ("url", a path of this server or a full URL).
		s.on("/apps/list", r -> {
			JsonArray groups = new JsonArray();
			for (JsonObject g : r.store.list("apps")) {
				JsonArray mods = new JsonArray();
				for (JsonElement el : g.getAsJsonArray("modules")) {
					JsonObject en = el.getAsJsonObject();
					JsonObject mod = r.store.find("modules", "module_id", Store.str(en, "module_id"));
					JsonObject o = new JsonObject();
					o.addProperty("id", Store.str(mod == null ? en : mod, "id"));
					o.addProperty("name", Store.str(en, "name").isEmpty() ? Store.str(mod, "name") : Store.str(en, "name"));
					o.addProperty("module_id", Store.str(en, "module_id"));
					o.addProperty("type", Store.str(mod, "type"));
					String url = Store.str(en, "url");
					o.addProperty("url", url.isEmpty() || url.startsWith("http") ? url : r.server.base() + url);
					if (en.has("icon")) {
						o.add("icon", en.get("icon"));
					}
					mods.add(o);
				}
				JsonObject o = new JsonObject();
				o.addProperty("name", Store.str(g, "name"));
				o.add("modules", mods);
				groups.add(o);
			}
			JsonObject out = new JsonObject();
			out.add("module", groups);
			return out;
		});
	}

	/** An event as the list gives it, its url the form page. */
	private static JsonObject event(Request r, JsonObject e) {
		JsonObject o = e.deepCopy();
		o.addProperty("url", r.server.base() + "signup/form?id=" + Store.str(e, "id"));
		return o;
	}
}
